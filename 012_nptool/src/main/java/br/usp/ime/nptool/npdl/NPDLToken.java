package br.usp.ime.nptool.npdl;

/**
 * <p>Classe que define e implementa a estrutura de um Token.</p>
 * <p><em>NPDLToken</em> define e implementa a estrutura de um token: o lexema e o símbolo
 * correspondente da sintaxe NPDL.</p>
 * @see NPDLSyntax
 *
 */
public class NPDLToken {
	private String lexeme;
	private short symbol;
	private boolean treated;

	/**
	 * An empty token: no text, NO_CMD_SYMBOL code, and not treated.
	 */
	protected NPDLToken() {
		this.lexeme = "";
		this.symbol = NPDLSyntax.NO_CMD_SYMBOL;
		this.treated = false;
	}

	/**
	 * treated is not assigned here, so it keeps the Java default of false, as in the empty
	 * constructor.
	 */
	protected NPDLToken(String lexeme, short symbol) {
		this.lexeme = lexeme;
		this.symbol = symbol;
	}

	protected String getLexeme() {
		return this.lexeme;
	}

	protected short getSymbol() {
		return this.symbol;
	}

	protected void setLexeme(String lexeme) {
		this.lexeme = lexeme;
	}

	protected void setSymbol(short symbol) {
		this.symbol = symbol;
	}

	protected void setTreated(boolean treated) {
		this.treated = treated;
	}

	protected boolean isTreated() {
		return this.treated;
	}
}
