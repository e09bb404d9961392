/*
 * Immutable integer value whose operations are marked with XBAMethod selectors. Arithmetic returns
 * a new XBAInteger and comparisons return the shared XBABool values. Each operation casts its
 * argument to XBAInteger, so a non-integer argument throws ClassCastException.
 */
package br.usp.ime.mac499.xba.runtime;

import br.usp.ime.mac499.xba.transformer.XBAClass;
import br.usp.ime.mac499.xba.transformer.XBAMethod;

@XBAClass(name="XBAInteger")
public class XBAInteger extends XBAObject {
	public final int value;
	
	public XBAInteger(int value) {
		this.value = value;
	}

	@XBAMethod(selectors="new:")
	public static XBAObject constructor(XBAObject unit) {
		return new XBAInteger(0);
	}
	
	@XBAMethod(selectors="+")
	public XBAObject add(XBAObject that) {
		// Uses Java int arithmetic, so results wrap on overflow.
		return new XBAInteger(value + ((XBAInteger)that).value);
	}
	
	@XBAMethod(selectors="-")
	public XBAObject sub(XBAObject that) {
		return new XBAInteger(value - ((XBAInteger)that).value);
	}
	
	@XBAMethod(selectors="*")
	public XBAObject mult(XBAObject that) {
		return new XBAInteger(value * ((XBAInteger)that).value);
	}
	
	@XBAMethod(selectors="/")
	public XBAObject div(XBAObject that) {
		// Truncates toward zero: -7 / 2 gives -3; a zero divisor throws ArithmeticException.
		return new XBAInteger(value / ((XBAInteger)that).value);
	}
	
	@XBAMethod(selectors="%")
	public XBAObject rem(XBAObject that) {
		// The sign follows the dividend: -7 % 2 gives -1; a zero divisor throws
		// ArithmeticException.
		return new XBAInteger(value % ((XBAInteger)that).value);
	}
	
	@XBAMethod(selectors="to-string")
    public XBAObject toString(XBAObject unit) {
        return new XBAString(Integer.toString(value));
    }
	
	@XBAMethod(selectors=">=")
	public XBAObject geq(XBAObject that) {
		return XBABool.fromBool(value >= ((XBAInteger)that).value);
	}
	
    @XBAMethod(selectors="<=")
    public XBAObject leq(XBAObject that) {
		return XBABool.fromBool(value <= ((XBAInteger)that).value);
	}
    
    @XBAMethod(selectors=">")
    public XBAObject gt(XBAObject that) {
		return XBABool.fromBool(value > ((XBAInteger)that).value);
	}
    
    @XBAMethod(selectors="<")
    public XBAObject lt(XBAObject that) {
		return XBABool.fromBool(value < ((XBAInteger)that).value);
	}
    
    @XBAMethod(selectors="=")
    public XBAObject eq(XBAObject that) {
		return XBABool.fromBool(value == ((XBAInteger)that).value);
	}
    
    @XBAMethod(selectors="<>")
    public XBAObject neq(XBAObject that) {
		return XBABool.fromBool(value != ((XBAInteger)that).value);
	}
}
