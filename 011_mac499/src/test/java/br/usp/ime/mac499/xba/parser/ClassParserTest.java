/*
 * Parses fixture programs under progs/incomplete/class through XBAFullParser and its XBAClass
 * production, then checks the resulting tree. The fixture paths are relative to the working
 * directory. Each test expects an ASTModule root whose first child is the ASTClass, and it
 * compares that class's name. Some tests also check how many fields, methods and exports the class
 * holds. Every test builds its own parser, so no state passes between them.
 */
package br.usp.ime.mac499.xba.parser;

import br.usp.ime.mac499.xba.ast.ASTClass;
import br.usp.ime.mac499.xba.ast.ASTModule;
import br.usp.ime.mac499.xba.ast.Node;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClassParserTest
{

    /**
     * The checked exceptions come from opening the fixture (encoding or missing file) and from
     * parsing.
     */
    @Test
    public void canParseSimpleClassOnlyWithMembers()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        final XBAFullParser parser =
                new XBAFullParser(
                        "progs/incomplete/class/simple-class-with-members-only");

        // The XBAClass production returns the module wrapper, not the class node itself.
        final Node node = parser.XBAClass();

        assertTrue(node instanceof ASTModule);
        // If child 0 is some other node type, this cast throws ClassCastException instead of
        // failing an assertion.
        final ASTClass c = (ASTClass) node.jjtGetChild(0);
        assertEquals("Simple", c.name());
        // The counts come from the ASTClass accessors; a class with only members must report three
        // fields and empty method and export lists.
        assertEquals(3, c.fields().size());
        assertEquals(0, c.methods().size());
        assertEquals(0, c.exports().size());
    }

    @Test
    public void canParseSimpleClassOnlyWithMethods()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        final XBAFullParser parser =
                new XBAFullParser(
                        "progs/incomplete/class/simple-class-with-methods-only");

        // Only the name is checked here, so method parsing is exercised only as far as not
        // throwing.
        final Node node = parser.XBAClass();

        assertTrue(node instanceof ASTModule);
        final ASTClass c = (ASTClass) node.jjtGetChild(0);
        assertEquals("Simple", c.name());
    }

    @Test
    public void canParseSimpleClass() throws UnsupportedEncodingException,
            FileNotFoundException, ParseException
    {
        final XBAFullParser parser =
                new XBAFullParser("progs/incomplete/class/simple-class");

        final Node node = parser.XBAClass();

        assertTrue(node instanceof ASTModule);
        final ASTClass c = (ASTClass) node.jjtGetChild(0);
        assertEquals("Simple", c.name());
    }

    @Test
    public void canParseSimpleClass2() throws UnsupportedEncodingException,
            FileNotFoundException, ParseException
    {
        final XBAFullParser parser =
                new XBAFullParser("progs/incomplete/class/printer");

        final Node node = parser.XBAClass();

        assertTrue(node instanceof ASTModule);
        final ASTClass c = (ASTClass) node.jjtGetChild(0);
        assertEquals("Printer", c.name());
    }

    @Test
    public void canParseHelloWorld() throws UnsupportedEncodingException,
            FileNotFoundException, ParseException
    {
        final XBAFullParser parser =
                new XBAFullParser("progs/incomplete/class/helloworld");

        final Node node = parser.XBAClass();

        assertTrue(node instanceof ASTModule);
        final ASTClass c = (ASTClass) node.jjtGetChild(0);
        assertEquals("Hello", c.name());
    }

    @Test
    public void canParseMdc() throws UnsupportedEncodingException,
            FileNotFoundException, ParseException
    {
        final XBAFullParser parser =
                new XBAFullParser("progs/incomplete/class/mdc");

        final Node node = parser.XBAClass();

        assertTrue(node instanceof ASTModule);
        final ASTClass c = (ASTClass) node.jjtGetChild(0);
        assertEquals("Mdc", c.name());
        // The Mdc fixture must yield no fields, exactly one method and exactly one export.
        assertEquals(0, c.fields().size());
        assertEquals(1, c.methods().size());
        assertEquals(1, c.exports().size());
    }

    @Test
    public void canParseVector() throws UnsupportedEncodingException,
            FileNotFoundException, ParseException
    {
        final XBAFullParser parser =
                new XBAFullParser("progs/incomplete/class/vector");

        // Like most tests here, this one passes on a parse that does not throw and the expected
        // class name.
        final Node node = parser.XBAClass();

        assertTrue(node instanceof ASTModule);
        final ASTClass c = (ASTClass) node.jjtGetChild(0);
        assertEquals("Vector", c.name());
    }
}
