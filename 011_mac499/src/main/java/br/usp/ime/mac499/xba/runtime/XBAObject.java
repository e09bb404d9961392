/*
 * Base of all runtime values. A message is resolved by reading a static XBAFunction field named
 * after the selector on the receiver's class and applying it to the receiver, which yields a
 * function awaiting the remaining arguments. constructorOf and defaultInstanceOf read other
 * conventionally named static fields. The class also supplies the method types used for these
 * handles.
 */
package br.usp.ime.mac499.xba.runtime;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;

public class XBAObject {
    public XBAFunction method(String selector) {
        return method(selector, MethodHandles.lookup());
    }

    public XBAFunction method(String selector, MethodHandles.Lookup lookup) {
        XBAFunction function = null;
        
        try {
            // The cast to XBAFunction must match the field type, since invokeExact checks the
            // call's symbolic type.
            MethodHandle mh = lookup.findStaticGetter(getClass(), selector, XBAFunction.class);
            
            function = (XBAFunction)mh.invokeExact();
            // Binds this object as the receiver, the function's first parameter.
            function = (XBAFunction)function.apply(this);
        } catch(NoSuchFieldException e) {
            throw new MessageNotUnderstood(this.getClass(), selector);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        
        return function;
    }

    public static XBAFunction constructorOf(Class<XBAObject> classz) {
        try {
            MethodHandle mh = MethodHandles.lookup().findStaticGetter(classz, "$constructor", XBAFunction.class);
            return (XBAFunction)mh.invokeExact();
        } catch(NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        } catch(Throwable e) {
            e.printStackTrace();
        }
        
        // Throws when the field cannot be read.
        throw new RuntimeException("NO FIELD");
    }
    
    public static XBAObject defaultInstanceOf(Class<XBAObject> classz, String instance) {
        try {
            // Field names carry a $$ prefix, so instance print reads XBAPrinter.$$print; the field
            // must be declared as XBAObject.
            MethodHandle mh = MethodHandles.lookup().findStaticGetter(classz, "$$" + instance, XBAObject.class);
            return (XBAObject)mh.invokeExact();
        } catch(NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        } catch(Throwable e) {
            e.printStackTrace();
        }
        
        throw new RuntimeException("NO FIELD");
    }

    public static class MessageNotUnderstood extends RuntimeException {
        private static final long serialVersionUID = 2729239965781301610L;

        public MessageNotUnderstood(Class<?> classz, String selector) {
            super("Message: " + selector + " not understood in class " + classz);
        }
    }
    
    public static MethodType rraType(int numberOfArguments) {
        return rraType(numberOfArguments, XBAObject.class);
    }
    
    /**
     * Builds numberOfArguments parameters of argType returning XBAObject; rraType(2) is
     * (XBAObject, XBAObject)XBAObject.
     */
    public static MethodType rraType(int numberOfArguments, Class<XBAObject> argType) {
        Class[] args = new Class[numberOfArguments];
        Arrays.fill(args, argType);
        return MethodType.methodType(XBAObject.class, args);
    }
    
    public static MethodType rraType = MethodType.methodType(XBAObject.class, XBAObject.class);
    public static MethodType rraRawType = MethodType.methodType(XBAObject.class, XBAObject.class, XBAObject.class);
}
