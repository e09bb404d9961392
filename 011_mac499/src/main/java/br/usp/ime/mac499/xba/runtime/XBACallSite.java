/*
 * Bootstrap for invokedynamic message sends that take a receiver and one argument. Each call site
 * is bound to oneArgCallHandler, which looks up the selector on the receiver at call time and
 * applies the returned function to the argument. The site's type is always (XBAObject,
 * XBAObject)XBAObject, whatever methodType the bootstrap receives.
 */
package br.usp.ime.mac499.xba.runtime;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;

public class XBACallSite extends MutableCallSite {
	private final String selector;
	private final MethodHandles.Lookup lookup;
	
	private static MethodHandle oneArgCallHandler;

	static {
	    MethodHandles.Lookup lookup = MethodHandles.lookup();
	    
        try {
            // findVirtual adds the call site as a leading parameter; bindTo in bootstrap removes
            // it again, leaving exactly the call site's type.
            oneArgCallHandler = lookup.findVirtual(XBACallSite.class, "oneArgCallHandler", XBAObject.rraRawType);
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        }
        
	}
	
	public XBACallSite(String selector, MethodHandles.Lookup lookup) {
		super(XBAObject.rraRawType);
		this.selector = selector;
		this.lookup = lookup;
	}
	
	/**
	 * The lookup belongs to the class holding the call, so later selector lookups run with that
	 * class's access.
	 */
	public static CallSite bootstrap(MethodHandles.Lookup lookup, String selector, MethodType methodType) {
		XBACallSite callSite = new XBACallSite(selector, lookup);

		MethodHandle binded = oneArgCallHandler.bindTo(callSite);
		
		callSite.setTarget(binded);
		
		return callSite;
	}
	
	/**
	 * The method is looked up again on every call. MessageNotUnderstood propagates; any other
	 * failure is rethrown, wrapped in a RuntimeException if it is checked.
	 */
	public XBAObject oneArgCallHandler(XBAObject receiver, XBAObject argument) {
	    try {
            XBAFunction function = receiver.method(selector, this.lookup);
            return function.apply(argument);            
        } catch (XBAObject.MessageNotUnderstood e) {
            throw e;
        } catch (Throwable e) {
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            if (e instanceof Error) throw (Error) e;
            throw new RuntimeException(e);
        }
	}
}
