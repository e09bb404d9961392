/*
 * Compiles sample XBA programs from the progs directory into .class files at the root of the test
 * classpath. Each test passes when parsing and code generation finish without throwing; the output
 * class is not loaded or run here.
 */
package br.usp.ime.mac499.xba.codegen;

import br.usp.ime.mac499.xba.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.junit.Test;

/**
 * Testa geração de código da máquina virtual.
 */
public class CodeGenTest {
	
	/* Diretório raiz do classpath, onde os .class gerados são escritos */
	private static String binPath;
	static {
		// The context loader's resource "" is the classpath root directory, so the generated
		// classes end up where that loader can find them.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader(); 
	    URL url = classLoader.getResource(""); 
		File file;
		try {
			// Converting through a URI turns escaped characters in the URL into a plain file path.
			file = new File(url.toURI());
			binPath = file.toString();
		} catch (URISyntaxException e) {
			// If conversion fails, binPath stays null and only the stack trace is printed.
			e.printStackTrace();
		}
	}
	
	@Test
	public void generateCode() throws ParseException, IOException{
		XBAClassCompiler compiler = new XBAClassCompiler();
		// The program lives under progs/incomplete, unlike the later tests, which use
		// progs/complete.
		compiler.compile("progs/incomplete/class/simple-class", binPath+"/Simple.class");
	}
	
	@Test
	public void generateCodeHello() throws ParseException, IOException{
		XBAClassCompiler compiler = new XBAClassCompiler();
		compiler.compile("progs/complete/hello", binPath+"/Hello.class");
	}
	
	@Test
	public void generateCodeMdc() throws ParseException, IOException{
		XBAClassCompiler compiler = new XBAClassCompiler();
		compiler.compile("progs/complete/mdc", binPath+"/Mdc.class");
	}
	
	@Test
	public void generateCodeVector() throws ParseException, IOException{
		XBAClassCompiler compiler = new XBAClassCompiler();
		compiler.compile("progs/complete/vector", binPath+"/Vector.class");
	}
	
	@Test
	public void generateCodeTestMdc() throws ParseException, IOException{
		XBAClassCompiler compiler = new XBAClassCompiler();
		compiler.compile("progs/complete/testmdc", binPath+"/TestMdc.class");
	}
	
	@Test
	public void generateCodeTestVector() throws ParseException, IOException{
		XBAClassCompiler compiler = new XBAClassCompiler();
		compiler.compile("progs/complete/testvector", binPath+"/TestVector.class");
	}
	
	@Test
	public void generateCodeTestBigger() throws ParseException, IOException{
		XBAClassCompiler compiler = new XBAClassCompiler();
		compiler.compile("progs/complete/testbigger", binPath+"/TestBigger.class");
	}
	

}
