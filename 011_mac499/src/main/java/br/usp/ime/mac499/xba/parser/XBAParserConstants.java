/*
 * Token-kind numbers and their printable images for the XBA lexer, in the usual JavaCC shape: each
 * kind constant indexes tokenImage, and DEFAULT names the lexer's lexical state.
 */
package br.usp.ime.mac499.xba.parser;

public interface XBAParserConstants
{
    /**
     * Kinds 1 to 3 have no named constant; they are the space, carriage-return and tab tokens
     * whose images appear in tokenImage.
     */
    int EOF = 0;
    int NEW_LINE = 4;
    int BEGIN_BLOCK = 5;
    int END_BLOCK = 6;
    int END_STATEMENT = 7;
    int VAR = 8;
    int CLASS = 9;
    int MEMBER = 10;
    int METHOD = 11;
    int LET = 12;
    int IN = 13;
    int IF = 14;
    int ELSE = 15;
    int THEN = 16;
    int TRUE = 17;
    int FALSE = 18;
    int SELF = 19;
    int EXPORT = 20;
    int IMPORT = 21;
    int FROM = 22;
    int INTEGER_LITERAL = 23;
    int DIGIT = 24;
    int STRING_LITERAL = 25;
    int ID = 26;
    int LETTER = 27;
    int ID_SEPARATOR = 28;
    int ID_SLICE = 29;
    int BINARY_SELECTOR = 30;
    int UNARY_SELECTOR = 31;
    int OP_SELECTOR = 32;
    int QUALIFIED_ID = 33;
    int MAPS_TO = 34;
    int ASSIGN = 35;
    int BEGIN_EXPR = 36;
    int END_EXPR = 37;
    int COMMA = 38;
    int OP_EQ = 39;
    int OP_CMP = 40;
    int OP_ADD = 41;
    int OP_MULT = 42;
    int OTHER = 43;

    /**
     * A lexical state number, not a token kind, so it can share the value 0 with EOF.
     */
    int DEFAULT = 0;

    /**
     * Indexed by kind, so entry order must match the constants above; for example MEMBER is 10 and
     * tokenImage[10] is the quoted "field". Quoted entries are literal spellings, and
     * angle-bracketed ones name pattern tokens.
     */
    String[] tokenImage =
    {
      "<EOF>",
      "\" \"",
      "\"\\r\"",
      "\"\\t\"",
      "<NEW_LINE>",
      "<BEGIN_BLOCK>",
      "<END_BLOCK>",
      "<END_STATEMENT>",
      "\"var\"",
      "\"class\"",
      "\"field\"",
      "\"method\"",
      "\"let\"",
      "\"in\"",
      "\"if\"",
      "<ELSE>",
      "\"then\"",
      "\"true\"",
      "\"false\"",
      "\"self\"",
      "\"export\"",
      "\"import\"",
      "\"from\"",
      "<INTEGER_LITERAL>",
      "<DIGIT>",
      "<STRING_LITERAL>",
      "<ID>",
      "<LETTER>",
      "\"-\"",
      "<ID_SLICE>",
      "<BINARY_SELECTOR>",
      "<UNARY_SELECTOR>",
      "<OP_SELECTOR>",
      "<QUALIFIED_ID>",
      "\"\\u2192\"",
      "\"\\u2190\"",
      "\"(\"",
      "\")\"",
      "\",\"",
      "<OP_EQ>",
      "<OP_CMP>",
      "<OP_ADD>",
      "<OP_MULT>",
      "<OTHER>",
    };
}
