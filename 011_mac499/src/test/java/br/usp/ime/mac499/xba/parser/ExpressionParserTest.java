/*
 * Runs the XBAExpression production of XBAFullParser over fixture files under
 * progs/incomplete/statement and checks the shape of the tree it builds. Each result is an
 * ASTModule whose first child is the parsed expression. The tests assert that child's node class
 * and, for messages, its selector, receiver and argument. Assignments and the then and else forms
 * come out as binary messages, while if, let and function application get their own node types.
 */
package br.usp.ime.mac499.xba.parser;

import br.usp.ime.mac499.xba.ast.ASTBinaryMessage;
import br.usp.ime.mac499.xba.ast.ASTBlock;
import br.usp.ime.mac499.xba.ast.ASTFunctionApplication;
import br.usp.ime.mac499.xba.ast.ASTIdentifier;
import br.usp.ime.mac499.xba.ast.ASTIf;
import br.usp.ime.mac499.xba.ast.ASTInteger;
import br.usp.ime.mac499.xba.ast.ASTLet;
import br.usp.ime.mac499.xba.ast.ASTModule;
import br.usp.ime.mac499.xba.ast.ASTUnaryMessage;
import br.usp.ime.mac499.xba.ast.SimpleNode;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpressionParserTest
{

    /**
     * Reassigned at the start of every test; JUnit 4 creates a fresh instance for each test
     * method, so no parser carries over between tests.
     */
    XBAFullParser xbaParser;

    @Test
    public void canParseSimpleExpression()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser(
                        "progs/incomplete/statement/simple-expression");

        // As with classes, the expression production returns a module wrapper, and the expression
        // itself is child 0.
        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        assertTrue(node.jjtGetChild(0) instanceof ASTInteger);
        // value() of the integer node must equal 26, the number the fixture must hold.
        assertEquals(26, ((ASTInteger) node.jjtGetChild(0)).value());
    }

    @Test
    public void canParseSimpleMessage()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser("progs/incomplete/statement/simple-message");

        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        // A message with a plain operand also parses to ASTBinaryMessage; its parts are not
        // checked here.
        assertTrue(node.jjtGetChild(0) instanceof ASTBinaryMessage);
    }

    @Test
    public void canParseSimpleMessageWithBlockOperand()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser(
                        "progs/incomplete/statement/simple-message-with-block");

        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        assertTrue(node.jjtGetChild(0) instanceof ASTBinaryMessage);
        final ASTBinaryMessage binMsg =
                (ASTBinaryMessage) node.jjtGetChild(0);
        // The block operand becomes the argument of a binary message whose selector is the string
        // then.
        assertEquals("then", binMsg.selector());
        assertTrue(binMsg.receiver() instanceof ASTIdentifier);
        assertTrue(binMsg.argument() instanceof ASTBlock);
    }

    @Test
    public void canParseSimpleMessageWithManyBlocks()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser(
                        "progs/incomplete/statement/simple-message-with-many-blocks");

        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        assertTrue(node.jjtGetChild(0) instanceof ASTBinaryMessage);
        // The outer node is the else message, and the then message sits inside it as receiver, so
        // the chain groups from the left: (receiver then block) else block.
        final ASTBinaryMessage elseMsg =
                (ASTBinaryMessage) node.jjtGetChild(0);
        assertEquals("else", elseMsg.selector());
        assertTrue(elseMsg.argument() instanceof ASTBlock);
        assertTrue(elseMsg.receiver() instanceof ASTBinaryMessage);
        final ASTBinaryMessage thenMsg =
                (ASTBinaryMessage) elseMsg.receiver();
        assertEquals("then", thenMsg.selector());
        // Both then and else take ASTBlock arguments; the receiver of the then message is not
        // checked here.
        assertTrue(thenMsg.argument() instanceof ASTBlock);
    }

    @Test
    public void canParseSimpleAssignment()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser(
                        "progs/incomplete/statement/simple-assignment");

        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        // An assignment is not a node of its own: it parses to a binary message with the
        // identifier as receiver and the assigned value as argument.
        assertTrue(node.jjtGetChild(0) instanceof ASTBinaryMessage);
        final ASTBinaryMessage assignment =
                (ASTBinaryMessage) node.jjtGetChild(0);
        assertTrue(assignment.receiver() instanceof ASTIdentifier);
        assertTrue(assignment.argument() instanceof ASTInteger);

        final ASTInteger number = (ASTInteger) assignment.argument();
        // For this fixture the assigned integer must be 5.
        assertEquals(5, number.value());
    }

    @Test
    public void canParseAssignmentWithExpression()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser(
                        "progs/incomplete/statement/assignment-with-expression");

        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        // Only the top node type is checked, so the shape of the assigned expression is left open.
        assertTrue(node.jjtGetChild(0) instanceof ASTBinaryMessage);
    }

    @Test
    public void canParseIfSimpleExpression()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser(
                        "progs/incomplete/statement/if-expression-simple");

        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        // Unlike then and else written as messages, an if expression gets its own ASTIf node, with
        // or without a block body, as the next test shows.
        assertTrue(node.jjtGetChild(0) instanceof ASTIf);
    }

    @Test
    public void canParseIfBlockExpression()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser(
                        "progs/incomplete/statement/if-expression-with-block");

        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        assertTrue(node.jjtGetChild(0) instanceof ASTIf);
    }

    @Test
    public void canParseUnaryMessage()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser("progs/incomplete/statement/unary-message");

        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        // A unary message becomes an ASTUnaryMessage; its selector and receiver are not checked.
        assertTrue(node.jjtGetChild(0) instanceof ASTUnaryMessage);
    }

    @Test
    public void canParseSimpleLetExpression()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser(
                        "progs/incomplete/statement/let-expression-simple");

        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        // Let expressions become ASTLet nodes in both the simple form and the block form below.
        assertTrue(node.jjtGetChild(0) instanceof ASTLet);
    }

    @Test
    public void canParseLetExpressionWithBlock()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser(
                        "progs/incomplete/statement/let-expression-with-block");

        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        assertTrue(node.jjtGetChild(0) instanceof ASTLet);
    }

    @Test
    public void canParseFunctionApplication()
            throws UnsupportedEncodingException, FileNotFoundException,
            ParseException
    {
        xbaParser =
                new XBAFullParser(
                        "progs/incomplete/statement/function-application");

        final SimpleNode node = xbaParser.XBAExpression();

        assertTrue(node instanceof ASTModule);
        // Function application has its own node, ASTFunctionApplication, distinct from message
        // sends.
        assertTrue(node.jjtGetChild(0) instanceof ASTFunctionApplication);
    }
}
