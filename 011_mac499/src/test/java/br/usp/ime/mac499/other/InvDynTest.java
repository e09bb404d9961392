/*
 * Test that uses ASM to emit a Java 7 class, TestClass, into the runtime package directory on the
 * test classpath. The class gets a constructor that calls Object's and a static main that builds
 * an XBAObject and sends "foo" through an invokedynamic instruction linked by
 * XBACallSite.bootstrap.
 */
package br.usp.ime.mac499.other;

import br.usp.ime.mac499.xba.runtime.XBAObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import static org.objectweb.asm.Opcodes.*;

public class InvDynTest {
	
	@Test
	public void gen() throws IOException{
		// COMPUTE_MAXS makes ASM compute the stack and local sizes, so the arguments given to
		// visitMaxs are not used.
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		cw.visit(Opcodes.V1_7, Opcodes.ACC_PUBLIC, "br/usp/ime/mac499/xba/runtime/TestClass", null, "java/lang/Object", null);
		MethodVisitor mvCons = cw.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
		mvCons.visitCode();
		mvCons.visitVarInsn(Opcodes.ALOAD, 0);
		mvCons.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V");
		mvCons.visitInsn(Opcodes.RETURN);
		mvCons.visitMaxs(1,1);
		mvCons.visitEnd();
		
		MethodVisitor mv = cw.visitMethod(ACC_PUBLIC+ACC_STATIC, "main", "([Ljava/lang/String;)V", null, null);
		mv.visitTypeInsn(NEW, "br/usp/ime/mac499/xba/runtime/XBAObject");
		// The two DUPs leave three references; the constructor call consumes one, which leaves two
		// on the stack for the steps that follow.
		mv.visitInsn(DUP);
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "br/usp/ime/mac499/xba/runtime/XBAObject", "<init>", "()V");
		
		// The bootstrap takes the standard lookup, name and call-site type, which is why the
		// static argument array is empty.
		Handle bootstrap = new Handle(Opcodes.H_INVOKESTATIC, 
				"br/usp/ime/mac499/xba/runtime/XBACallSite", "bootstrap", 
				"(Ljava/lang/invoke/MethodHandles$Lookup;Ljava/lang/String;Ljava/lang/invoke/MethodType;)Ljava/lang/invoke/CallSite;");
	
		mv.visitInvokeDynamicInsn("foo", XBAObject.rraRawType.toMethodDescriptorString(), bootstrap, new Object[]{});
	
		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(-1,-1);
		mv.visitEnd();
		
		cw.visitEnd();
		
		byte[] classBytes = cw.toByteArray();
		
		URL url = getClass().getClassLoader().getResource("");
		// getResource("") gives the classpath root directory, and mkdirs creates the package
		// folders before the write.
		String out = url.getPath() + "/br/usp/ime/mac499/xba/runtime/TestClass.class";
		new java.io.File(out).getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		fos.write(classBytes);
		fos.close();
	}
}
