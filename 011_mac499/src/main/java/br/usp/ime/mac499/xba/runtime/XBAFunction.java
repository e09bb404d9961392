/*
 * Curried function value: a method handle paired with one selector per parameter. apply binds
 * arguments one at a time, returning a smaller XBAFunction until one parameter is left, and then
 * invokes the handle. The factory methods build these from static or instance methods, adding a
 * receiver selector for instance ones.
 */
package br.usp.ime.mac499.xba.runtime;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;

public class XBAFunction extends XBAObject {
	private final MethodHandle mh;
	public final String[] selectors;
	
	public XBAFunction(MethodHandle mh, String[] selectors) {
		if(mh.type().parameterCount() != selectors.length) {
			throw new IllegalArgumentException();
		}
		
		this.mh = mh;
		this.selectors = selectors;
	}
	
	@Override
	public XBAFunction method(String selector, MethodHandles.Lookup lookup) {
	    // A function answers only the selector of its next parameter, returning itself so the
	    // caller's apply supplies that argument.
	    if(!selectors[0].equals(selector)) {
	        throw new MessageNotUnderstood(this.getClass(), selector);
	    }
	    
		return this;
	}

	public XBAObject apply(XBAObject obj) throws Throwable {
        // invokeExact requires the remaining handle type to be exactly (XBAObject)XBAObject.
        // Example: add with selectors [xbaobj, +]: apply(receiver) binds it, giving a
        // one-parameter function with [+], and apply(argument) then runs add.
        if(mh.type().parameterCount() == 1) {
            return (XBAObject)mh.invokeExact(obj);
        } else {
            return new XBAFunction(mh.bindTo(obj), tail(selectors));
        }
	}
	
	private String[] tail(String[] array) {
		return Arrays.copyOfRange(array, 1, array.length);
	}
	
	public static XBAFunction makeXBAFunctionOf(Class classz, String method, String[] selectors, String typeString) {
		// Parses a JVM method descriptor, resolving class names with the system class loader.
		MethodType type = MethodType.fromMethodDescriptorString(typeString, ClassLoader.getSystemClassLoader());
		return makeXBAFunctionOf(classz, method, selectors, type, false);
	}
	
	public static XBAFunction makeXBAFunctionOf(Class classz, String method, String[] selectors) {
		return makeXBAFunctionOf(classz, method, selectors, rraType(selectors.length), false);
	}
	
	public static XBAFunction makeXBAFunctionOfStatic(Class classz, String method, String[] selectors) {
        return makeXBAFunctionOf(classz, method, selectors, rraType(selectors.length), true);
    }
	
	public static XBAFunction makeXBAFunctionOfStatic(Class classz, String method, String[] selectors, String typeString) {
		MethodType type = MethodType.fromMethodDescriptorString(typeString, ClassLoader.getSystemClassLoader());
		return makeXBAFunctionOf(classz, method, selectors, type, true);
	}
	
	public static XBAFunction makeXBAFunctionOf(Class classz, String method, String[] selectors, MethodType type, boolean isStatic) {
		MethodHandle mh;
		
		try {
			mh = isStatic ? 
					 MethodHandles.lookup().findStatic(classz, method, type):
					 MethodHandles.lookup().findVirtual(classz, method, type);
			
			if(!isStatic) {
				// The receiver becomes the handle's first parameter, so a placeholder selector
				// keeps the counts equal: [+] becomes [xbaobj, +].
				selectors = insertFirstSelector(selectors);
			}
			
			return new XBAFunction(mh, selectors);
			
		} catch(NoSuchMethodException | IllegalAccessException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
	}

	private static String[] insertFirstSelector(String[] selectors) {
		String[] ret = new String[selectors.length+1];
		
		ret[0] = "xbaobj";
		for(int i = 0; i < selectors.length; i++) {
			ret[i+1] = selectors[i];
		}
		
		return ret;
	}
	
	/**
	 * Passes all arguments at once; unlike invokeExact in apply, invokeWithArguments converts
	 * argument types as needed.
	 */
	public XBAObject applyArgs(XBAObject... args) throws Throwable {
        if(mh.type().parameterCount() != args.length) {
            throw new IllegalArgumentException();
        }
        
	    return (XBAObject)mh.invokeWithArguments((Object[])args);
	}
}
