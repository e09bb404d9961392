package br.usp.ime.mac499.xba.main;

import br.usp.ime.mac499.xba.ast.ASTClass;
import br.usp.ime.mac499.xba.ast.ASTModule;
import br.usp.ime.mac499.xba.codegen.XBAClassCompiler;
import br.usp.ime.mac499.xba.parser.ParseException;
import br.usp.ime.mac499.xba.parser.TokenMgrError;
import br.usp.ime.mac499.xba.parser.XBAFullParser;
import br.usp.ime.mac499.xba.runtime.Launcher;
import br.usp.ime.mac499.xba.runtime.XBAObject;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class Main
{

    /**
     * "compile FILE [DIR]" compiles the XBA module FILE to DIR/Name.class, Name being the class it
     * defines (DIR defaults to the current folder). "run DIR Name" loads class Name from DIR and
     * starts it as runtime.Launcher does.
     */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Throwable
    {
        if (args.length >= 2 && args[0].equals("compile")) {
            String className;
            try {
                ASTModule module = new XBAFullParser(args[1]).XBAModule();
                className = ((ASTClass) module.jjtGetChild(0)).name();
            } catch (ParseException | TokenMgrError | RuntimeException e) {
                // Syntax errors (and the preprocessor's indentation errors) write no class file.
                System.err.println(args[1] + ": " + e.getMessage());
                System.exit(1);
                return;
            }
            File dir = new File(args.length > 2 ? args[2] : ".");
            dir.mkdirs();
            File out = new File(dir, className + ".class");
            new XBAClassCompiler().compile(args[1], out.getPath());
            System.out.println("Compiled " + args[1] + " to " + out);
        } else if (args.length >= 3 && args[0].equals("run")) {
            ClassLoader loader = new URLClassLoader(new URL[] { new File(args[1]).toURI().toURL() },
                    Main.class.getClassLoader());
            // Initialized on loading, so the class's static fields such as "$constructor" are set.
            Class<XBAObject> entryClass = (Class<XBAObject>) Class.forName(args[2], true, loader);
            new Launcher().launchWithoutArgs(entryClass);
        } else {
            System.err.println("Usage: Main compile FILE.xba [DIR]  |  Main run DIR ClassName");
        }
    }

}
