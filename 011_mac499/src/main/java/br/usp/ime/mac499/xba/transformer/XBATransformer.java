/*
 * Adds a public static XBAFunction field for each @XBAMethod method of an @XBAClass, working on
 * class-file bytes with two ASM passes. main hands the bytes of each .class file under a folder to
 * transform. The first pass only collects the class annotation, the field names and the annotated
 * methods. The second pass copies the class through a ClassWriter, puts the field setup at the
 * start of the static initializer (or creates one) and appends the field declarations. Both passes
 * and initializeFields use the same Published list, so the field declared and the field stored
 * always share a fieldName().
 */
package br.usp.ime.mac499.xba.transformer;

import br.usp.ime.mac499.xba.codegen.XBACodeGen;
import br.usp.ime.mac499.xba.runtime.XBAFunction;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Rewrites the compiled runtime classes (run on the build's class folder after compilation): for
 * each method of an @XBAClass carrying @XBAMethod(selectors = "sel:..."), it adds the static field
 * XBAObject.method() looks up, "public static XBAFunction sel" (named by XBACodeGen.jvmName), set
 * in the static initializer to
 * XBAFunction.makeXBAFunctionOf(Static)(TheClass, "method", "sel:...".split(":")), as XBACodeGen
 * does for compiled XBA methods. A class that has the fields already is left as it is.
 */
public class XBATransformer {
	/**
	 * Descriptor form (L...;) of each annotation, matching the desc string ASM gives
	 * visitAnnotation; CLASS retention keeps these annotations in the class file but hides them
	 * from reflection, so they are read from the bytes.
	 */
	private static final String XBA_CLASS = "L" + XBACodeGen.iname(XBAClass.class) + ";";
	private static final String XBA_METHOD = "L" + XBACodeGen.iname(XBAMethod.class) + ";";

	public static void main(String[] args) throws IOException {
		// Files.walk recurses into subfolders and must be closed, hence the try; args[0] is the
		// class folder.
		try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				// A null result leaves the file untouched instead of rewriting it.
				byte[] transformed = transform(Files.readAllBytes(file));
				if (transformed != null)
					Files.write(file, transformed);
			}
		}
	}

	/** A method to publish: its name, whether it is static, and its selectors descriptor. */
	private static class Published {
		String method, selectors;
		boolean isStatic;

		/**
		 * Only the first keyword names the field: "at:put:" splits to [at, put] and gives
		 * jvmName("at"), while "+" gives jvmName("+").
		 */
		String fieldName() {
			return XBACodeGen.jvmName(selectors.split(":")[0]);
		}
	}

	/**
	 * Returns the class with the selector fields added, or null if it is no @XBAClass or has them.
	 */
	public static byte[] transform(byte[] classBytes) {
		// One-element arrays let the anonymous visitors set these flags, since they can capture
		// only effectively final locals.
		final boolean[] isXBAClass = { false };
		final List<Published> published = new ArrayList<Published>();
		final Set<String> fields = new HashSet<String>();
		ClassReader reader = new ClassReader(classBytes);
		reader.accept(new ClassVisitor(Opcodes.ASM9) {
			@Override
			public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
				isXBAClass[0] |= desc.equals(XBA_CLASS);
				return null;
			}

			@Override
			public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
				// Every field name counts, whatever its type or access, so any field with the same
				// name blocks adding one.
				fields.add(name);
				return null;
			}

			@Override
			public MethodVisitor visitMethod(final int access, final String name, String desc, String signature,
					String[] exceptions) {
				return new MethodVisitor(Opcodes.ASM9) {
					@Override
					public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
						if (!annotation.equals(XBA_METHOD))
							return null;
						return new AnnotationVisitor(Opcodes.ASM9) {
							@Override
							public void visit(String key, Object value) {
								Published p = new Published();
								p.method = name;
								p.selectors = (String) value;
								p.isStatic = (access & Opcodes.ACC_STATIC) != 0;
								published.add(p);
							}
						};
					}
				};
			}
		}, ClassReader.SKIP_CODE);

		// Dropping entries whose field exists makes a second run over already transformed classes
		// return null.
		published.removeIf(p -> fields.contains(p.fieldName()));
		if (!isXBAClass[0] || published.isEmpty())
			return null;

		final String className = reader.getClassName();
		final boolean[] hasClinit = { false };
		// Building the writer from the reader lets untouched methods be copied as they are;
		// COMPUTE_MAXS recomputes stack and local sizes for the extended initializer.
		ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
		reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature,
					String[] exceptions) {
				MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
				if (!name.equals("<clinit>"))
					return mv;
				hasClinit[0] = true;
				return new MethodVisitor(Opcodes.ASM9, mv) {
					@Override
					public void visitCode() {
						super.visitCode();
						initializeFields(mv, className, published);
					}
				};
			}

			@Override
			public void visitEnd() {
				for (Published p : published)
					super.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, p.fieldName(),
							XBACodeGen.desc(XBAFunction.class), null, null).visitEnd();
				if (!hasClinit[0]) {
					MethodVisitor mv = super.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
					mv.visitCode();
					initializeFields(mv, className, published);
					mv.visitInsn(Opcodes.RETURN);
					// The -1 values are ignored because COMPUTE_MAXS computes them.
					mv.visitMaxs(-1, -1);
					mv.visitEnd();
				}
				super.visitEnd();
			}
		}, 0);
		return writer.toByteArray();
	}

	/**
	 * For each entry it pushes the class constant, the method name, and the selectors passed
	 * through jvmName at transform time. It splits them on ':' when the class initializes, which
	 * leaves Class, String and String[] on the stack for the factory. It then stores the returned
	 * XBAFunction into the field declared in visitEnd.
	 */
	private static void initializeFields(MethodVisitor mv, String className, List<Published> published) {
		for (Published p : published) {
			mv.visitLdcInsn(org.objectweb.asm.Type.getObjectType(className));
			mv.visitLdcInsn(p.method);
			mv.visitLdcInsn(XBACodeGen.jvmName(p.selectors));
			mv.visitLdcInsn(":");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, XBACodeGen.iname(String.class), "split",
					XBACodeGen.methodDesc(String[].class, String.class), false);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, XBACodeGen.iname(XBAFunction.class),
					p.isStatic ? "makeXBAFunctionOfStatic" : "makeXBAFunctionOf",
					XBACodeGen.methodDesc(XBAFunction.class, Class.class, String.class, String[].class), false);
			mv.visitFieldInsn(Opcodes.PUTSTATIC, className, p.fieldName(), XBACodeGen.desc(XBAFunction.class));
		}
	}
}
