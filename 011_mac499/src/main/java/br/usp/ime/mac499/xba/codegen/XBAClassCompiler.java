package br.usp.ime.mac499.xba.codegen;

import br.usp.ime.mac499.xba.ast.ASTModule;
import br.usp.ime.mac499.xba.parser.ParseException;
import br.usp.ime.mac499.xba.parser.XBAFullParser;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compila módulos XBA em código Java (.class)
 */
public class XBAClassCompiler {
	
	/**
	 * One generator is reused across compile calls. It keeps binding scopes and per-class state,
	 * so calls on one compiler must not overlap.
	 */
	XBACodeGen codeGen = new XBACodeGen();

	/**
	 * Compila o arquivo XBA 'inFileName' e escreve o .class resultante em 'outFileName'.
	 *
	 * @param inFileName arquivo XBA de entrada
	 * @param outFileName .class resultante
	 * @throws IOException
	 * @throws ParseException
	 */
	public void compile(String inFileName, String outFileName) throws IOException, ParseException {
		XBAFullParser xbaFullParser = new XBAFullParser(inFileName);
		ASTModule node = xbaFullParser.XBAModule();
		byte[] classBytes = codeGen.generateCode(node);
		FileOutputStream fos = new FileOutputStream(outFileName);
		try {
			fos.write(classBytes);
		} finally {
			fos.close();
		}
	}

}
