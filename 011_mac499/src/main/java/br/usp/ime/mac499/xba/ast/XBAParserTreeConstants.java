/*
 * Node kind ids for the parse tree; each id equals the index of its display name in jjtNodeName.
 */
package br.usp.ime.mac499.xba.ast;

public interface XBAParserTreeConstants
{
  /**
   * A new kind needs both a new id and its name at the matching position.
   */
  public int JJTMODULE = 0;
  public int JJTCLASS = 1;
  public int JJTEXPORTSTATEMENT = 2;
  public int JJTFIELDDEFINITION = 3;
  public int JJTMETHODDEFINITION = 4;
  public int JJTBLOCK = 5;
  public int JJTLET = 6;
  public int JJTVOID = 7;
  public int JJTASSIGNMENT = 8;
  public int JJTBINARYMESSAGE = 9;
  public int JJTFUNCTIONAPPLICATION = 10;
  public int JJTIDENTIFIER = 11;
  public int JJTUNARYMESSAGE = 12;
  public int JJTSELF = 13;
  public int JJTBOOLEANLITERAL = 14;
  public int JJTIF = 15;
  public int JJTLAMBDA = 16;
  public int JJTINTEGER = 17;
  public int JJTSTRING = 18;

  /**
   * Indexed by the ids above, so the 19 names must stay in the same order; for example
   * jjtNodeName[JJTLET] is "Let".
   */
  public String[] jjtNodeName = {
    "Module",
    "Class",
    "ExportStatement",
    "FieldDefinition",
    "MethodDefinition",
    "Block",
    "Let",
    "void",
    "Assignment",
    "BinaryMessage",
    "FunctionApplication",
    "Identifier",
    "UnaryMessage",
    "Self",
    "BooleanLiteral",
    "If",
    "Lambda",
    "Integer",
    "String",
  };
}
