/*
 * Compiles an XBA module syntax tree into one JVM class with the ASM ClassWriter. The generic
 * process(Node) dispatches each node to the overload for its runtime class, and each overload
 * emits instructions into the method on top of the mvs stack. Scoped name bindings in bm decide
 * how identifiers load and store. Every expression leaves exactly one XBAObject on the operand
 * stack. The static initializer stays open for the whole class, collecting code that fills the
 * public static XBAFunction fields for methods and the constructor, and the "$$" fields for
 * exports. Messages and applications become invokedynamic sites that share one bootstrap method.
 */
package br.usp.ime.mac499.xba.codegen;

import br.usp.ime.mac499.xba.ast.ASTAssignment;
import br.usp.ime.mac499.xba.ast.ASTBinaryMessage;
import br.usp.ime.mac499.xba.ast.ASTBlock;
import br.usp.ime.mac499.xba.ast.ASTBooleanLiteral;
import br.usp.ime.mac499.xba.ast.ASTClass;
import br.usp.ime.mac499.xba.ast.ASTExportStatement;
import br.usp.ime.mac499.xba.ast.ASTFieldDefinition;
import br.usp.ime.mac499.xba.ast.ASTFunctionApplication;
import br.usp.ime.mac499.xba.ast.ASTIdentifier;
import br.usp.ime.mac499.xba.ast.ASTIf;
import br.usp.ime.mac499.xba.ast.ASTInteger;
import br.usp.ime.mac499.xba.ast.ASTLambda;
import br.usp.ime.mac499.xba.ast.ASTLet;
import br.usp.ime.mac499.xba.ast.ASTMethodDefinition;
import br.usp.ime.mac499.xba.ast.ASTModule;
import br.usp.ime.mac499.xba.ast.ASTSelf;
import br.usp.ime.mac499.xba.ast.ASTString;
import br.usp.ime.mac499.xba.ast.ASTUnaryMessage;
import br.usp.ime.mac499.xba.ast.Node;
import br.usp.ime.mac499.xba.runtime.XBABool;
import br.usp.ime.mac499.xba.runtime.XBAFunction;
import br.usp.ime.mac499.xba.runtime.XBAInteger;
import br.usp.ime.mac499.xba.runtime.XBAObject;
import br.usp.ime.mac499.xba.runtime.XBAString;
import br.usp.ime.mac499.xba.runtime.XBAUnit;
import br.usp.ime.mac499.xba.types.Type;
import br.usp.ime.mac499.xba.types.inference.TypeInferer;
import br.usp.ime.mac499.xba.util.BindingsManager;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Stack;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class XBACodeGen {
	/**
	 * Bootstrap for every invokedynamic site emitted here; the selector name becomes the call-site
	 * name, and the descriptor is always XBAObject.rraRawType.
	 */
	private static final Handle bootstrap;
	static {
		bootstrap = new Handle(Opcodes.H_INVOKESTATIC, "br/usp/ime/mac499/xba/runtime/XBACallSite", "bootstrap",
				"(Ljava/lang/invoke/MethodHandles$Lookup;Ljava/lang/String;Ljava/lang/invoke/MethodType;)Ljava/lang/invoke/CallSite;");
	}
	
	/**
	 * Dotted or slashed name of the class being generated; it is set by process(ASTClass) before
	 * any member is emitted.
	 */
	private String className;
	private ClassWriter cw;
	/**
	 * Methods under construction, innermost on top; a lambda body pushes its own method while the
	 * enclosing one stays open beneath it.
	 */
	private Stack<MethodVisitor> mvs = new Stack<>();
	/**
	 * The <clinit> visitor, open from initializeStaticConstructor until finalizeStaticConstructor;
	 * method, constructor and export code appends to it in that order.
	 */
	private MethodVisitor mvStatic;
	
	/**
	 * Shares its bindings with the type inferer below, so both see the same scopes.
	 */
	private BindingsManager<BindedIdentifier> bm = new BindingsManager<>();
	private TypeInferer ti = new TypeInferer(bm);
	
	/**
	 * Next free local slot in the current method; lambdas capture slots 0 to this value minus one.
	 */
	private int nLocalsVars;
	/** Number of lambda bodies generated so far, naming the next "lambda$N" method. */
	private int nLambdas;
	
	/**
	 * For example, "a.b.C" becomes "a/b/C".
	 */
	private String internalClassName(){ return className.replaceAll("\\.", "\\/"); }
	private String classTypeDescriptor(){ return "L"+internalClassName()+";"; }
	
	/**
	 * Resets the slot counter, so a caller that starts a method inside another must restore the
	 * outer count itself.
	 */
	private void startNewMethod(int access, String name, String desc) {
		MethodVisitor mv = cw.visitMethod(access, name, desc, null, null);
		mv.visitCode();
		mvs.push(mv);
		nLocalsVars = 0;
	}
	
	/**
	 * Returns whatever is on top of the stack; maxs of -1 are accepted because COMPUTE_FRAMES
	 * makes ASM compute the real sizes.
	 */
	private void endCurrMethod(){
		currMethod().visitInsn(Opcodes.ARETURN);
		MethodVisitor mv = mvs.pop();
		mv.visitMaxs(-1, -1);
		mv.visitEnd();
	}
	
	private MethodVisitor currMethod(){
		return mvs.peek();
	}
	
	public byte[] generateCode(Node node){
		cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
			// Where branches join, ASM would load both types to merge them, but the class being
			// written can't be loaded yet; every value here is an XBAObject.
			@Override
			protected String getCommonSuperClass(String type1, String type2) {
				return iname(XBAObject.class);
			}
		};
		// Every overload writes into cw, so each call builds exactly one class from a fresh
		// writer.
		process(node);
		return cw.toByteArray();
	}

	public Type process(ASTModule module) {
		//Processa assinaturas
		bm.addNewScope();
		// Each imported class is bound by its simple name to a loader of its constructor.
		for(String className : module.classImports()){
			String soloClassName = soloClassName(className);
			bm.addBinding(soloClassName, new ClassId(className, ti.typeOfClassId(className)));
		}
		// Instance imports bind a name that loads the class's default instance and cannot be
		// assigned.
		for(ASTModule.InstanceInfo instanceImport : module.instanceImports()){
			bm.addBinding(instanceImport.instanceName, new DefaultInstanceIdentifier(instanceImport.className, instanceImport.instanceName,
					null));
		}
		
		// Children are compiled in this scope, so they see the imports.
		processChildren(module);
		
		bm.exitCurrScope();
		return null;
	}
	
	/**
	 * For example, "a/b/C" gives "C"; a name without '/' gives lastIndexOf -1, which starts the
	 * substring at 0 and returns the whole name.
	 */
	private String soloClassName(String fullClassName) {
		return fullClassName.substring(fullClassName.lastIndexOf('/')+1);
	}

	public Type process(ASTClass classz) {
		cw.visit(Opcodes.V1_7,
				Opcodes.ACC_PUBLIC,
				classz.name(), null,
				iname(XBAObject.class),
				null);
		// Must be set before the static initializer and members are emitted, because they all
		// derive the owner name from it.
		className = classz.name();
		// Opened first so methods, the constructor and exports can append their initialization
		// code to it.
		initializeStaticConstructor();
		//Processa assinaturas
		bm.addNewScope();
		bm.addBinding(soloClassName(classz.name()), new ClassId(classz.name(), null));
		//Adiciona campos, construtores e o construtor padrão
		addFields(classz);
		addConstructor(classz);
		//Processa métodos
		for(ASTMethodDefinition method : classz.methods())
			process(method);
		//Processa inicializações e exportações
		for(ASTExportStatement export : classz.exports())
			processExport(export);
		
		// Closed only after every export has appended its PUTSTATIC.
		finalizeStaticConstructor();
		cw.visitEnd();
		
		bm.exitCurrScope();
		return null;
	}
	
	/**
	 * Trata uma declaração de exportação de um elemento da classe: cria um campo
	 * estático público "$$id" e o inicializa no construtor estático.
	 */
	protected void processExport(ASTExportStatement export) {
		
		// For example, export id "main" gives the field "$$main".
		String fieldName = "$$"+export.id();
		cw.visitField(Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC,
				fieldName, desc(XBAObject.class),
				null, null)
				.visitEnd();
		// Making <clinit> the current method sends the initializer's code there; with zero locals,
		// a lambda in it captures nothing.
		mvs.push(mvStatic);
		nLocalsVars = 0;
		process(export.inicializedTo());
		mvs.pop();
		// The value left by the initializer is stored into the export field.
		mvStatic.visitFieldInsn(Opcodes.PUTSTATIC, internalClassName(), fieldName, desc(XBAObject.class));
	}

	private void addConstructor(ASTClass classz) {
		// 1) Gera o construtor padrão: public ClassName(){ super(); }
		addDefaultConstructor();
		// 2) Gera o construtor estático "nome:"
		String constructorName = classz.methodName();
		String descriptor = classz.selectorsDescriptor();
		MethodType consType = XBAObject.rraType(classz.numberOfParameters());
		startNewMethod(Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC, constructorName, consType.toMethodDescriptorString());
		//Stores the parameters
		currMethod().visitVarInsn(Opcodes.ALOAD, 0);
		// The first argument arrives in slot 0, which is needed for $this, so it moves to slot n.
		// With n=2, parameter 0 ends in slot 2, parameter 1 stays in slot 1, and the new object
		// takes slot 0.
		currMethod().visitVarInsn(Opcodes.ASTORE, classz.numberOfParameters());
		bm.addNewScope();
		for(int k = 1;k < classz.numberOfParameters();++k)
			bm.addBinding(classz.parameter(k), new LocalIdentifier(k, ti.typeOfMethodArgument(classz, k)));
		bm.addBinding(classz.parameter(0), 
				new LocalIdentifier(classz.numberOfParameters(), ti.typeOfMethodArgument(classz, 0)));
		//Construtor interno: ClassName $this = new ClassName();
		currMethod().visitTypeInsn(Opcodes.NEW, internalClassName());
		currMethod().visitInsn(Opcodes.DUP);
		currMethod().visitMethodInsn(Opcodes.INVOKESPECIAL, internalClassName(), "<init>", "()V");
		// From here on, slot 0 holds the new instance, which FieldVariable loads and stores rely
		// on.
		currMethod().visitVarInsn(Opcodes.ASTORE, 0);
		//Inicializa variáveis de instância
		nLocalsVars = classz.numberOfParameters()+1;
		for(ASTFieldDefinition fieldDef : classz.fields()){
			process(fieldDef.initializedTo());
			// Each initializer runs in declaration order, so a later initializer can read a field
			// an earlier one set.
			BindedIdentifier fieldVar = new FieldVariable("$field$"+fieldDef.name(), internalClassName(), null);
			fieldVar.generateStore(this);
		}
		//Chama inicialização final
		if(classz.hasInitMethod()){
			// Sends "init" to the new object with XBAUnit.instance as its argument; the result is
			// popped, so the constructor still returns $this.
			currMethod().visitVarInsn(Opcodes.ALOAD, 0);
			currMethod().visitFieldInsn(Opcodes.GETSTATIC, iname(XBAUnit.class), "instance", desc(XBAUnit.class));
			currMethod().visitInvokeDynamicInsn("init", XBAObject.rraRawType.toMethodDescriptorString(), bootstrap);
			currMethod().visitInsn(Opcodes.POP);
		}
		//Retorna $this
		currMethod().visitVarInsn(Opcodes.ALOAD, 0);
		endCurrMethod();
		bm.exitCurrScope();
		// The XBAFunction for the static constructor method is left on the <clinit> stack and
		// stored in "$constructor".
		pushXBAFunctionOf(constructorName, descriptor, true);
		cw.visitField(Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC, "$constructor", desc(XBAFunction.class), null, null).visitEnd();
		mvStatic.visitFieldInsn(Opcodes.PUTSTATIC, internalClassName(), "$constructor", desc(XBAFunction.class));
	}

	private void addDefaultConstructor() {
		MethodVisitor mvCons = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
		mvCons.visitCode();
		mvCons.visitVarInsn(Opcodes.ALOAD, 0);
		mvCons.visitMethodInsn(Opcodes.INVOKESPECIAL, iname(XBAObject.class), "<init>", "()V");
		mvCons.visitInsn(Opcodes.RETURN);
		mvCons.visitMaxs(1, 1);
		mvCons.visitEnd();
	}
	
	private void finalizeStaticConstructor(){
		mvStatic.visitInsn(Opcodes.RETURN);
		mvStatic.visitMaxs(-1, -1);
		mvStatic.visitEnd();
	}

	private void initializeStaticConstructor() {
		mvStatic = cw.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
		mvStatic.visitCode();
		mvStatic.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/invoke/MethodHandles",
				"lookup", "()Ljava/lang/invoke/MethodHandles$Lookup;");
	}

	private void addFields(ASTClass classz) {
		for (ASTFieldDefinition field : classz.fields()) {
			String fieldName = field.name();
			cw.visitField(Opcodes.ACC_PRIVATE, "$field$"+fieldName, desc(XBAObject.class),
					null, null).visitEnd();
			bm.addBinding(fieldName,
					new FieldVariable("$field$"+fieldName, internalClassName(), ti.typeOfField(field)));
		}
	}

	public Type process(ASTMethodDefinition method) {
		// Instance method: slot 0 is the receiver and parameters occupy slots 1 to n.
		MethodType methodType = XBAObject.rraType(method.numberOfParameters());
		String descriptor = methodType.toMethodDescriptorString();
		startNewMethod(Opcodes.ACC_PUBLIC, jvmName(method.methodName()), descriptor);
		bm.addNewScope();
		for(int k = 0;k < method.numberOfParameters();++k){
			bm.addBinding(method.parameter(k), new LocalIdentifier(k+1, ti.typeOfMethodArgument(method, k)));
		}
		// The next let binding gets slot n+1.
		nLocalsVars = method.numberOfParameters()+1;
		process(method.body());
		currMethod().visitInsn(Opcodes.ARETURN);
		endCurrMethod();
		bm.exitCurrScope();
		// Campo estático com o XBAFunction do método, inicializado no construtor estático
		cw.visitField(Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC,
				jvmName(method.selector(0)), desc(XBAFunction.class),
				null, null)
		.visitEnd();
		// The resulting XBAFunction is stored in a static field named after the method's first
		// selector.
		pushXBAFunctionOf(jvmName(method.methodName()), jvmName(method.selectorsDescriptor()), false);
		mvStatic.visitFieldInsn(Opcodes.PUTSTATIC, internalClassName(), jvmName(method.selector(0)), desc(XBAFunction.class));
		return null;
	}
	
	/**
	 * The name a selector has in class files (call sites, fields, methods): the JVM forbids '<',
	 * '>' and '/' in method names and '/' in field names, so "<=" becomes "\u2039=".
	 */
	public static String jvmName(String selector){
		return selector.replace('<', '\u2039').replace('>', '\u203A').replace('/', '\u2215');
	}
	
	public static String iname(Class<?> classz){ return org.objectweb.asm.Type.getInternalName(classz); }
	public static String desc(Class<?> classz){ return org.objectweb.asm.Type.getDescriptor(classz); }
	/**
	 * For example, methodDesc(String[].class, String.class) yields
	 * "(Ljava/lang/String;)[Ljava/lang/String;".
	 */
	public static String methodDesc(Class<?> returnT, Class<?>...args){
		org.objectweb.asm.Type[] argTypes = new org.objectweb.asm.Type[args.length];
		for(int k = 0;k < args.length;++k)
			argTypes[k] = org.objectweb.asm.Type.getType(args[k]);
		return org.objectweb.asm.Type.getMethodDescriptor(org.objectweb.asm.Type.getType(returnT), argTypes);
	}
	
	/**
	 * Emits into <clinit> a call to the chosen XBAFunction factory with this class, the method
	 * name and the selector parts, leaving the function on the stack for the caller's PUTSTATIC.
	 */
	private void pushXBAFunctionOf(String methodName, String selectorDescriptor, boolean isStatic){
		String make = isStatic ? "makeXBAFunctionOfStatic" : "makeXBAFunctionOf";
		mvStatic.visitLdcInsn(org.objectweb.asm.Type.getType(classTypeDescriptor()));
		mvStatic.visitLdcInsn(methodName);
		mvStatic.visitLdcInsn(selectorDescriptor);
		mvStatic.visitLdcInsn(":");
		// String.split drops trailing empty strings, so a descriptor such as "at:put:" gives
		// {"at","put"}.
		mvStatic.visitMethodInsn(Opcodes.INVOKEVIRTUAL, iname(String.class), "split",
				methodDesc(String[].class, String.class));
		mvStatic.visitMethodInsn(Opcodes.INVOKESTATIC, iname(XBAFunction.class), make,
				methodDesc(XBAFunction.class, Class.class, String.class, String[].class));
	}
	
	protected Type process(ASTBinaryMessage message) {
		// Receiver, then argument, matching the two-argument call-site shape.
		process(message.receiver());
		process(message.argument());
		currMethod().visitInvokeDynamicInsn(jvmName(message.selector()), XBAObject.rraRawType.toMethodDescriptorString(), 
				bootstrap);
		return null;
	}

	protected Type process(ASTBlock body) {
		Iterator<Node> it = body.expressions().iterator();
		// Every expression but the last is popped, so the block leaves one value; an empty block
		// pushes nothing.
		while(it.hasNext()){
			process(it.next());
			if(it.hasNext())
				currMethod().visitInsn(Opcodes.POP);
		}
		return null;
	}

	protected Type process(ASTBooleanLiteral bool) {
		// XBABool exposes the two truth values as static fields T and F.
		String value = bool.value() ? "T" : "F";
		currMethod().visitFieldInsn(Opcodes.GETSTATIC, XBACodeGen.iname(XBABool.class),
				value, XBACodeGen.desc(XBAObject.class));
		return null;
	}

	protected Type process(ASTFunctionApplication funapp) {
		process(funapp.receiver());
		process(funapp.argument());
		currMethod().visitInvokeDynamicInsn("apply", XBAObject.rraRawType.toMethodDescriptorString(), 
				bootstrap);
		return null;
	}

	protected Type process(ASTIdentifier id) {
		// The binding decides the instructions, whether a local slot, a field, a class constructor
		// or a default instance.
		if(bm.lookup(id.name()) == null)
			throw new RuntimeException("Identificador "+id.name()+" está sem binding");
		bm.lookup(id.name()).generateLoad(this);
		return null;
	}

	protected Type process(ASTIf ite) {
		Label ifTrue = new Label();
		Label end = new Label();
		
		process(ite.condition());
		// Only a reference equal to XBABool.T takes the then branch; any other value, including F,
		// runs the else branch.
		currMethod().visitFieldInsn(Opcodes.GETSTATIC, XBACodeGen.iname(XBABool.class),
				"T", XBACodeGen.desc(XBAObject.class));
		currMethod().visitJumpInsn(Opcodes.IF_ACMPEQ, ifTrue);
		process(ite.elseExpression());
		currMethod().visitJumpInsn(Opcodes.GOTO, end);
		currMethod().visitLabel(ifTrue);
		process(ite.thenExpression());
		currMethod().visitLabel(end);
		return null;
	}

	protected Type process(ASTInteger integer) {
		// Builds new XBAInteger(value) with the shortest constant push.
		currMethod().visitTypeInsn(Opcodes.NEW, iname(XBAInteger.class));
		currMethod().visitInsn(Opcodes.DUP);
		pushInteger(currMethod(), integer.value());
		currMethod().visitMethodInsn(Opcodes.INVOKESPECIAL, XBACodeGen.iname(XBAInteger.class),
				"<init>", "(I)V");
		return null;
	}

	/**
	 * The body becomes a static method "lambda$N" whose first parameters repeat the current
	 * method's local slots (slot 0, self, as this class), so the bindings in scope keep their slot
	 * numbers; the bound name takes the next slot. The value is an XBAFunction answering "apply",
	 * that method with the current locals inserted.
	 */
	protected Type process(ASTLambda lambda) {
		// The current slot count before the body is compiled; these slots become the leading
		// lambda parameters.
		int nCaptured = nLocalsVars;
		String name = "lambda$" + (nLambdas++);
		org.objectweb.asm.Type[] params = new org.objectweb.asm.Type[nCaptured + 1];
		Arrays.fill(params, org.objectweb.asm.Type.getType(XBAObject.class));
		// Slot 0 is typed as this class, so self keeps its type inside the body.
		if (nCaptured > 0)
			params[0] = org.objectweb.asm.Type.getType(classTypeDescriptor());
		// With 2 captured slots the descriptor is (LClass;LXBAObject;LXBAObject;)LXBAObject;, and
		// the last parameter is the bound name.
		String desc = org.objectweb.asm.Type.getMethodDescriptor(params[nCaptured], params);
		startNewMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, name, desc);
		bm.addNewScope();
		bm.addBinding(lambda.boundID().image, new LocalIdentifier(nCaptured, ti.typeOfLocalVariable()));
		nLocalsVars = nCaptured + 1;
		process(lambda.jjtGetChild(0));
		endCurrMethod();
		bm.exitCurrScope();
		// startNewMethod reset the counter, so the enclosing method's count is restored here.
		nLocalsVars = nCaptured;

		MethodVisitor mv = currMethod();
		mv.visitTypeInsn(Opcodes.NEW, iname(XBAFunction.class));
		mv.visitInsn(Opcodes.DUP);
		// A MethodHandle constant for the static lambda method is pushed, then its captured values
		// are bound from position 0.
		mv.visitLdcInsn(new Handle(Opcodes.H_INVOKESTATIC, internalClassName(), name, desc, false));
		pushInteger(mv, 0);
		pushInteger(mv, nCaptured);
		mv.visitTypeInsn(Opcodes.ANEWARRAY, iname(Object.class));
		// Copies each captured slot into the Object[] given to insertArguments.
		for (int k = 0; k < nCaptured; ++k) {
			mv.visitInsn(Opcodes.DUP);
			pushInteger(mv, k);
			mv.visitVarInsn(Opcodes.ALOAD, k);
			mv.visitInsn(Opcodes.AASTORE);
		}
		// The resulting handle takes only the bound name, which "apply" supplies.
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, iname(MethodHandles.class), "insertArguments",
				methodDesc(MethodHandle.class, MethodHandle.class, int.class, Object[].class), false);
		pushInteger(mv, 1);
		mv.visitTypeInsn(Opcodes.ANEWARRAY, iname(String.class));
		mv.visitInsn(Opcodes.DUP);
		pushInteger(mv, 0);
		mv.visitLdcInsn("apply");
		mv.visitInsn(Opcodes.AASTORE);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, iname(XBAFunction.class), "<init>",
				methodDesc(void.class, MethodHandle.class, String[].class), false);
		return null;
	}

	protected Type process(ASTLet let) {
		bm.addNewScope();
		// Each bound expression is compiled before its own name is bound, so it sees earlier
		// bindings of the let but not its own.
		for(int k = 0;k < let.numberOfBindings();++k){
			process(let.boundExpression(k));
			// Each binding takes a fresh slot; the counter is not decreased when the scope exits.
			LocalIdentifier lvar = new LocalIdentifier(nLocalsVars++, ti.typeOfLocalVariable());
			bm.addBinding(let.idBinding(k), lvar);
			lvar.generateStore(this);
		}
		process(let.bodyExpression());
		bm.exitCurrScope();
		return null;
	}
	
	protected Type process(ASTSelf self) {
		// Slot 0 holds the receiver in instance methods, the new object in the static constructor
		// and the captured self in lambdas.
		new LocalIdentifier(0, null).generateLoad(this);
		return null;
	}
	
	protected Type process(ASTString str) {
		currMethod().visitTypeInsn(Opcodes.NEW, iname(XBAString.class));
		currMethod().visitInsn(Opcodes.DUP);
		currMethod().visitLdcInsn(str.value());
		currMethod().visitMethodInsn(Opcodes.INVOKESPECIAL, XBACodeGen.iname(XBAString.class),
				"<init>", XBACodeGen.methodDesc(void.class, String.class));
		return null;
	}
	
	protected Type process(ASTUnaryMessage message) {
		process(message.receiver());
		// XBAUnit.instance fills the argument position, so unary sends use the same two-argument
		// call shape as binary ones.
		currMethod().visitFieldInsn(Opcodes.GETSTATIC, XBAUnit.class.getName().replaceAll("\\.", "/"), "instance",
				XBACodeGen.desc(XBAUnit.class));
		currMethod().visitInvokeDynamicInsn(message.selector(), XBAObject.rraRawType.toMethodDescriptorString(), 
				bootstrap);
		return null;
	}

	//Processa cada filho do nó, na ordem
	public void processChildren(Node node) {
		// Each child leaves its value on the stack; nothing here pops them.
		for(int k = 0;k < node.jjtGetNumChildren();++k)
			process(node.jjtGetChild(k));
	}
	
	//Despacha para o process(...) específico do tipo concreto do nó
	public org.objectweb.asm.Type process(Node node){
		// The overload is looked up by the node's exact runtime class and a Type return. A node
		// class without an exactly matching overload is not dispatched. Failures are rethrown,
		// so generation stops.
		MethodType mtype = MethodType.methodType(Type.class, node.getClass());
		try {
			MethodHandle mh = MethodHandles.lookup()
					.findVirtual(XBACodeGen.class, "process", mtype);
			// Every overload returns null, which passes this cast.
			return (org.objectweb.asm.Type)mh.invokeWithArguments(this, node);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
	
	public Type process(ASTAssignment assignment) {
		process(assignment.rvalue());
		// The assigned value is also the assignment's value, as every expression leaves one.
		currMethod().visitInsn(Opcodes.DUP);
		// The binding emits the store, which consumes the duplicated value.
		bm.lookup(assignment.id()).generateStore(this);
		return null;
	}
	
	/**
	 * Binding to a local variable slot of the current method.
	 */
	private static class LocalIdentifier extends BindedIdentifier{
		int varNumber;
		public LocalIdentifier(int varNumber, Type type){ 
			super(type);
			this.varNumber = varNumber; 
		}
		
		public void generateLoad(XBACodeGen codeGen){
			codeGen.currMethod().visitVarInsn(Opcodes.ALOAD, varNumber);
		}
		
		public void generateStore(XBACodeGen codeGen){
			codeGen.currMethod().visitVarInsn(Opcodes.ASTORE, varNumber);
		}
	}
	
	/**
	 * Binding for an imported default instance, loaded through XBAObject.defaultInstanceOf with
	 * the class and the instance name.
	 */
	private static class DefaultInstanceIdentifier extends BindedIdentifier{
		String descriptor;
		String instanceName;
		
		public DefaultInstanceIdentifier(String className, String instanceName, Type type){
			super(type);
			descriptor = "L"+className+";";
			this.instanceName = instanceName;
		}
		
		@Override
		public void generateLoad(XBACodeGen codeGen) {
			codeGen.currMethod().visitTypeInsn(Opcodes.NEW, org.objectweb.asm.Type.getType(descriptor).getInternalName());
			codeGen.currMethod().visitInsn(Opcodes.POP);
			codeGen.currMethod().visitLdcInsn(org.objectweb.asm.Type.getType(descriptor));
			codeGen.currMethod().visitLdcInsn(instanceName);
			codeGen.currMethod().visitMethodInsn(Opcodes.INVOKESTATIC, XBACodeGen.iname(XBAObject.class),
					"defaultInstanceOf", XBACodeGen.methodDesc(XBAObject.class, Class.class, String.class));
		}

		@Override
		public void generateStore(XBACodeGen codeGen) {
			// A default instance name cannot be assigned; generation stops here.
			throw new RuntimeException("Should not be called");
		}
	}
	
	/**
	 * Binding for a class name; loading it yields its constructor as an XBAFunction through
	 * XBAObject.constructorOf.
	 */
	private static class ClassId extends BindedIdentifier{
		String descriptor;
		
		public ClassId(String className, Type type){
			super(type);
			descriptor = "L"+className+";";
		}
		
		@Override
		public void generateLoad(XBACodeGen codeGen) {
			codeGen.currMethod().visitTypeInsn(Opcodes.NEW, org.objectweb.asm.Type.getType(descriptor).getInternalName());
			codeGen.currMethod().visitInsn(Opcodes.POP);
			codeGen.currMethod().visitLdcInsn(org.objectweb.asm.Type.getType(descriptor));
			codeGen.currMethod().visitMethodInsn(Opcodes.INVOKESTATIC, XBACodeGen.iname(XBAObject.class),
					"constructorOf", XBACodeGen.methodDesc(XBAFunction.class, Class.class));
		}

		@Override
		public void generateStore(XBACodeGen codeGen) {
			throw new RuntimeException("Should not be called");
		}
	}
	
	/**
	 * Binding to an instance field of the object in slot 0.
	 */
	private static class FieldVariable extends BindedIdentifier {
		String name;
		String className;
		public FieldVariable(String name, String className, Type type){
			super(type);
			this.name = name;
			this.className = className;
		}

		@Override
		public void generateLoad(XBACodeGen codeGen) {
			codeGen.currMethod().visitVarInsn(Opcodes.ALOAD, 0);
			codeGen.currMethod().visitFieldInsn(Opcodes.GETFIELD, className, name, XBACodeGen.desc(XBAObject.class));
		}

		@Override
		public void generateStore(XBACodeGen codeGen) {
			// The value is already on the stack, so after loading the object, SWAP puts them in
			// the order [object, value] that PUTFIELD needs.
			codeGen.currMethod().visitVarInsn(Opcodes.ALOAD, 0);
			codeGen.currMethod().visitInsn(Opcodes.SWAP);
			codeGen.currMethod().visitFieldInsn(Opcodes.PUTFIELD, className, name, XBACodeGen.desc(XBAObject.class));
		}
	}

	/**
	 * Picks the shortest encoding: 3 gives ICONST_3, 100 and -1 give BIPUSH, 1000 gives SIPUSH,
	 * and 100000 gives LDC.
	 */
	private void pushInteger(MethodVisitor mv, int n){
		if(0 <= n && n <= 5) // ICONST_
			mv.visitInsn(Opcodes.ICONST_0+n);
		else if(Byte.MIN_VALUE <= n && n <= Byte.MAX_VALUE) // BIPUSH
			mv.visitIntInsn(Opcodes.BIPUSH, n);
		else if(Short.MIN_VALUE <= n && n <= Short.MAX_VALUE) 
			mv.visitIntInsn(Opcodes.SIPUSH, n);
		else // LDC (indexa na constant pool, coisa mais pesada e lenta)
			mv.visitLdcInsn(n);
	}
	
}
