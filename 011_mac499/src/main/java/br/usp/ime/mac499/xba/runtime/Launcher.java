/*
 * Command-line entry point that loads a compiled class by name through this class loader and
 * forces its static initialization. It then starts the class by applying the function in its
 * $constructor field to the unit value. launchWithArgs instead applies that constructor to several
 * arguments at once through applyArgs.
 */
package br.usp.ime.mac499.xba.runtime;

public class Launcher extends ClassLoader {
	public static void main(String args[]) throws Throwable {
		Launcher launcher = new Launcher();
		
		if(args.length < 1) {
			System.err.println("Expected classname");
			return;
		}

		Class<XBAObject> entryClass = launcher.loadXBAClass(args[0]);

		if(args.length == 1) {
			launcher.launchWithoutArgs(entryClass);
		} else {
		    throw new RuntimeException("Rodar com argumentos ainda não foi implementado: falta fazer typechecking do construtor da classe com as strings passadas por parametro");
		}
	}
	
	public void launchWithoutArgs(Class<XBAObject> xbaClass) throws Throwable {
		XBAFunction constructor = XBAObject.constructorOf(xbaClass);
		
		constructor.apply(XBAUnit.instance);
	}
	
	public void launchWithArgs(Class<XBAObject> xbaClass, XBAObject[] args) throws Throwable {
        XBAFunction constructor = XBAObject.constructorOf(xbaClass);
		
        constructor.applyArgs(args);
	}
	
	/**
	 * Skips args[0], the class name, and wraps each remaining argument as an XBAString; a single
	 * argument gives an empty array.
	 */
	public static XBAObject[] stringCast(String args[]) {
		XBAObject[] ret = new XBAObject[args.length-1];
		
		for(int i = 1; i < args.length; i++) {
			ret[i-1] = new XBAString(args[i]);
		}
		
		return ret;
	}

	public Class<XBAObject> loadXBAClass(String className) throws ClassNotFoundException {
		Class<XBAObject> classz = (Class<XBAObject>)loadClass(className, true);
		// Static initializers must have run so that fields such as $constructor are set before
		// constructorOf reads them.
		Class.forName(classz.getName(), true, this); // force class initialization
		return classz;
	}
}
