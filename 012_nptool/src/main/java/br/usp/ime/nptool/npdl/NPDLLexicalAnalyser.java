package br.usp.ime.nptool.npdl;

import br.usp.ime.nptool.exceptions.InvalidNPDLCommandException;
import br.usp.ime.nptool.exceptions.NPDLEosException;
import br.usp.ime.nptool.exceptions.NPDLLexicalException;

/**
 * Scans one NPDL statement one character at a time, with one character of lookahead. The current
 * character is held as a one-character String at index posActualCharacter. reachEndOfStatement
 * becomes true once an attempt to move past the last character fails, meaning the current
 * character has already been consumed.
 */
public class NPDLLexicalAnalyser {	
	private String statement;	
	private int posActualCharacter;
	private String character;
	private NPDLToken token;
	boolean reachEndOfStatement;
	
	protected NPDLLexicalAnalyser(String statement){
		// A null statement is scanned as empty: the first read below fails, the flag is set, and
		// nextToken returns null straight away.
		this.statement = statement == null ? "" : statement;
		this.character = "";
	    this.posActualCharacter = -1;
	    this.token = null;
	    reachEndOfStatement = false;
		try {
			this.readCharacter();
		}catch (NPDLEosException e) {
			reachEndOfStatement = true;
		}
	}
	
	/**
	 * True while on the last character, and also at -1 for an empty statement; e.g. for length 3
	 * it is true at index 2.
	 */
	private boolean isEndOfStatement(){		
		return (this.posActualCharacter >= this.statement.length()-1);
	}
	
	/**
	 * Failing to advance leaves character unchanged and sets reachEndOfStatement. The token
	 * readers catch this, so a token ending at the last character is still returned and the next
	 * nextToken call yields null.
	 */
	private void readCharacter() throws NPDLEosException {
		if(this.isEndOfStatement()) {
			reachEndOfStatement = true;
			throw new NPDLEosException();	
		}
		this.posActualCharacter++;
		this.character = this.statement.substring(this.posActualCharacter, this.posActualCharacter + 1);
	}	
	
	/**
	 * Peeks without moving; unlike readCharacter it does not set reachEndOfStatement when it
	 * throws.
	 */
	private String nextCharacter()throws NPDLEosException{
		if(this.isEndOfStatement()) throw new NPDLEosException();
		return this.statement.substring(this.posActualCharacter + 1, this.posActualCharacter + 2);
	}
	
	/**
	 * Skips spaces, newlines, block comments and "--" line comments, leaving character on the
	 * first significant character. Only an unterminated block comment is an error; a line comment
	 * may run to the end.
	 */
	private void skipCommentsAndBlanks() throws NPDLLexicalException{
		boolean commentOpened = false;
		try{//enquanto encontrar comentario, blank lines, begin comment line ou begin close line
			while(
					this.character.compareTo(" ") == 0 || 
					this.character.compareTo("\n") == 0 || 
					(this.character.compareTo("/") == 0 && this.nextCharacter().compareTo("*") == 0) || 
					(this.character.compareTo("-") == 0 && this.nextCharacter().compareTo("-") == 0)
				){
				if(this.character.compareTo("/") == 0){//se encontrar caractere ínicio de bloco de comentario				
					commentOpened = true;
					this.readCharacter();
					this.readCharacter();
					while(
							(this.character.compareTo("*") != 0) || 
							(this.nextCharacter().compareTo("/") != 0)) this.readCharacter();
					this.readCharacter();
					// Cleared before the read below, because a comment closing on the last
					// character makes that read hit the end, which must not count as unclosed.
					commentOpened = false;
				}
				if(this.character.compareTo("-") == 0){//se encontrar caracter de inicio de linha de comentário
					this.readCharacter();
					this.readCharacter();
					while(this.character.compareTo("\n") != 0) this.readCharacter();
				}
				// Moves past the closing "/", the newline ending a line comment, or a blank.
				this.readCharacter();
			}
		}catch(NPDLEosException e){
			if(commentOpened) throw new NPDLLexicalException("Comment block wasn't closed.");			
		}		
	}
	
	protected String getStatement() {
		return statement;
	}

	protected NPDLToken getToken() {
		return this.token;
	}
	
	/**
	 * Returns the next token, or null once the statement is used up; in that case getToken keeps
	 * the last token read. Identifiers must start with a letter, and a digit starts an integer.
	 */
	protected NPDLToken nextToken() 
	throws InvalidNPDLCommandException, NPDLLexicalException{
		NPDLToken token = new NPDLToken("",NPDLSyntax.NO_CMD_SYMBOL);
		/**
		 * Begin of reading token
		 */
		this.skipCommentsAndBlanks();
		
		if(reachEndOfStatement) return null;
		
		if((this.character.compareTo("A") >= 0 && this.character.compareTo("Z") <= 0) || 
		   (this.character.compareTo("a") >= 0 && this.character.compareTo("z") <= 0)) token = this.readIdentiferOrReservedWord();
		
		else if((this.character.compareTo("0") >= 0 && this.character.compareTo("9") <= 0)) token = this.readIntegerNumber();
		
		else if(this.character.compareTo(NPDLSyntax.PUNCTUATION_DOUBLE_QUOTE) == 0) token = this.readDoubleQuotedIdentifer();
		
		else if(this.character.compareTo(NPDLSyntax.PUNCTUATION_QUOTE) == 0) token = this.readStringValue();
		
		else if(this.character.compareTo("(") == 0 || this.character.compareTo(")") == 0 || this.character.compareTo(";") == 0) token = this.readPunctuation();
		
		else if(this.character.compareTo(NPDLSyntax.OPERATOR_ATTRIBUTION) == 0) token = this.readAttribution();
		
		else if(this.character.compareTo(NPDLSyntax.DEADLOCK) == 0){
			token = new NPDLToken();
			token.setSymbol(NPDLSyntax.DEADLOCK_SYMBOL);
			token.setLexeme(this.character);
			// Hitting the end here only records that the statement is finished.
			try { this.readCharacter(); } catch (NPDLEosException e) { }
		}
		
		else token = this.readOperator();	
		/**
		 * End of reading token
		 */
		this.token = token;
		return token;		
	}
	
	/**
	 * Letters, digits and "_" after an initial letter. The lexeme keeps its original case; only
	 * the uppercased copy is compared with the reserved words.
	 */
	private NPDLToken readIdentiferOrReservedWord(){
		String lexeme = this.character;
		NPDLToken token = new NPDLToken();		
		try{//enquanto encontrar letras e digitos
			this.readCharacter();
			while(
					(this.character.compareToIgnoreCase("a") >= 0 && this.character.compareToIgnoreCase("z") <= 0) || 
					(this.character.compareTo("0") >= 0 && this.character.compareTo("9") <= 0) || 
					(this.character.compareTo("_") == 0)
				){
				lexeme += this.character;
				this.readCharacter();
			}
		}catch(NPDLEosException e){/*do nothing*/}
		token.setLexeme(lexeme);
		String verifReservedWord = lexeme.toUpperCase();		
		if(verifReservedWord.compareTo(NPDLSyntax.CMD_ADDITION) == 0) token.setSymbol(NPDLSyntax.CMD_ADDITION_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.CMD_ATTRIBUTION) == 0) token.setSymbol(NPDLSyntax.CMD_ATTRIBUTION_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.CMD_CREATION) == 0) token.setSymbol(NPDLSyntax.CMD_CREATION_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.CMD_REMOVAL) == 0) token.setSymbol(NPDLSyntax.CMD_REMOVAL_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.CMD_SELECTION) == 0) token.setSymbol(NPDLSyntax.CMD_SELECTION_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET) == 0) token.setSymbol(NPDLSyntax.TARGET_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET_ACTION) == 0) token.setSymbol(NPDLSyntax.TARGET_ACTION_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET_RULE) == 0) token.setSymbol(NPDLSyntax.TARGET_RULE_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET_FUNCTION) == 0) token.setSymbol(NPDLSyntax.TARGET_FUNCTION_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET_ACTIONS) == 0) token.setSymbol(NPDLSyntax.TARGET_ACTIONS_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET_RULES) == 0) token.setSymbol(NPDLSyntax.TARGET_RULES_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET_FUNCTIONS) == 0) token.setSymbol(NPDLSyntax.TARGET_FUNCTIONS_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET_EXECUTION_CALL) == 0) token.setSymbol(NPDLSyntax.TARGET_EXECUTION_CALL_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET_NAVIGATION_PLAN) == 0) token.setSymbol(NPDLSyntax.TARGET_NAVIGATION_PLAN_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET_PROCESS) == 0) token.setSymbol(NPDLSyntax.TARGET_PROCESS_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET_PROCESSES) == 0) token.setSymbol(NPDLSyntax.TARGET_PROCESSES_SYMBOL);
		else if(verifReservedWord.compareTo(NPDLSyntax.TARGET_SERVICE_DESCRIPTION) == 0) token.setSymbol(NPDLSyntax.TARGET_SERVICE_DESCRIPTION_SYMBOL);
		else token.setSymbol(NPDLSyntax.IDENTIFIER_SYMBOL);
		return token;				
	}
	
	private NPDLToken readDoubleQuotedIdentifer(){
		String lexeme = "";
		try{//enquanto nao encontrar a aspa dupla de fechamento ("" vale como aspa literal)
			this.readCharacter();
			// A doubled quote inside a double-quoted identifier stands for one quote: "a""b" gives
			// a"b. The peek runs only when the current character is a quote.
			while(this.character.compareTo("\"") != 0 || this.nextCharacter().compareTo("\"") == 0){
				if(this.character.compareTo("\"") == 0) this.readCharacter();
				lexeme += this.character;
				this.readCharacter();
			}
			// Steps past the closing quote, so that it does not open the next token.
			this.readCharacter();
		}catch(NPDLEosException e){/*do nothing*/}
		return new NPDLToken(lexeme,NPDLSyntax.IDENTIFIER_SYMBOL);
	}
	
	private NPDLToken readStringValue() throws NPDLLexicalException{
		String lexeme = "";	
		try{			
			this.readCharacter();
			// In a string value a doubled quote stays doubled in the lexeme: 'it''s' gives it''s.
			while(this.character.compareTo("'") != 0 || this.nextCharacter().compareTo("'") == 0){
				if(this.character.compareTo("'") == 0){
					lexeme += this.character;
					this.readCharacter();						
					lexeme += this.character;						
				}else{
					lexeme += this.character;
				}				
				this.readCharacter();
			}
			// Steps past the closing quote, so that it does not open the next token.
			this.readCharacter();
		}catch(NPDLEosException e){
			
			// Reaching the end is accepted only when the current character is a quote; otherwise
			// the string was not closed.
			if(this.character.compareTo("'") != 0) throw new NPDLLexicalException("Missing a \"'\" character.");
			// This read fails at once; it is made so that reachEndOfStatement gets set, since
			// nextCharacter does not set it.
			try {this.readCharacter();} catch (NPDLEosException e1) {}
			
		}
		
		return new NPDLToken(lexeme,NPDLSyntax.STRING_VALUE_SYMBOL);
	}
	
	/**
	 * Two-character operators are recognised from the first character plus one more. When the
	 * second character does not complete a pair, it is left unread so it starts the next token.
	 */
	private NPDLToken readOperator() throws NPDLLexicalException, InvalidNPDLCommandException{
		NPDLToken newToken = new NPDLToken();
		
		if (this.character.compareTo(NPDLSyntax.OPERATOR_PARALLEL) == 0){
			try { this.readCharacter(); } catch (NPDLEosException e) { }
			if (this.character.compareTo(NPDLSyntax.OPERATOR_PARALLEL) == 0){/*parallel*/				 
				newToken.setLexeme(NPDLSyntax.OPERATOR_REAL_PARALLEL);
				newToken.setSymbol(NPDLSyntax.OPERATOR_REAL_PARALLEL_SYMBOL);	
			}else if (this.character.compareTo(NPDLSyntax.OPERATOR_MODIFIER) == 0){/*interleaved parallel*/
				newToken.setLexeme(NPDLSyntax.OPERATOR_INTERLEAVED_PARALLEL);
				newToken.setSymbol(NPDLSyntax.OPERATOR_INTERLEAVED_PARALLEL_SYMBOL);
			}else throw new NPDLLexicalException("Invalid operator: \"|" + this.character + "\"");			
			try { this.readCharacter(); } catch (NPDLEosException e) { } //para nao estourar exception de sintaxe
		}else if (this.character.compareTo(NPDLSyntax.OPERATOR_LIMITED_REPETITION) == 0){
			try { this.readCharacter(); } catch (NPDLEosException e) { }
			if(this.character.compareTo(NPDLSyntax.OPERATOR_MODIFIER) == 0){
				newToken.setLexeme(NPDLSyntax.OPERATOR_REPETITION);
				newToken.setSymbol(NPDLSyntax.OPERATOR_REPETITION_SYMBOL);				
				try { this.readCharacter(); } catch (NPDLEosException e) { }
			}else{				
				newToken.setLexeme(NPDLSyntax.OPERATOR_LIMITED_REPETITION);
				newToken.setSymbol(NPDLSyntax.OPERATOR_LIMITED_REPETITION_SYMBOL);
			}			
		}else if (this.character.compareTo(NPDLSyntax.OPERATOR_CONDITION) == 0){
			try { this.readCharacter(); } catch (NPDLEosException e) { }
			if(this.character.compareTo(NPDLSyntax.OPERATOR_NOT) == 0){
				newToken.setLexeme(NPDLSyntax.OPERATOR_NOT_CONDITION);
				newToken.setSymbol(NPDLSyntax.OPERATOR_NOT_CONDITION_SYMBOL);
				try { this.readCharacter(); } catch (NPDLEosException e) { }
			}else{				
				newToken.setLexeme(NPDLSyntax.OPERATOR_CONDITION);
				newToken.setSymbol(NPDLSyntax.OPERATOR_CONDITION_SYMBOL);
			}			
		}else{
			// Single-character operators. An unknown character raises InvalidNPDLCommandException
			// rather than a lexical error, so it is reported as not NPDL instead of as a malformed
			// operator.
			newToken.setLexeme(this.character);
			if (this.character.compareTo(NPDLSyntax.OPERATOR_SEQUENTIAL) == 0){/*sequential composition*/				 
				newToken.setSymbol(NPDLSyntax.OPERATOR_SEQUENTIAL_SYMBOL);	
			}else if (this.character.compareTo(NPDLSyntax.OPERATOR_ALTERNATIVE) == 0){/*alternative composition*/
				newToken.setSymbol(NPDLSyntax.OPERATOR_ALTERNATIVE_SYMBOL);	
			}else if (this.character.compareTo(NPDLSyntax.OPERATOR_DISCRIMINATOR) == 0){/*discriminator*/
				newToken.setSymbol(NPDLSyntax.OPERATOR_DISCRIMINATOR_SYMBOL);	
			}else if (this.character.compareTo(NPDLSyntax.OPERATOR_MULTI_MERGE) == 0){/*multi merge*/
				newToken.setSymbol(NPDLSyntax.OPERATOR_MULTI_MERGE_SYMBOL);	
			}else if (this.character.compareTo(NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION) == 0){/*sequential repetition*/
				newToken.setSymbol(NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION_SYMBOL);	
			}else throw new InvalidNPDLCommandException("Command doesn't belong to NPDL.");
			try { this.readCharacter(); } catch (NPDLEosException e) { }
		}			 		
		
		return newToken;
	}
	
	private NPDLToken readPunctuation(){		
		NPDLToken newToken = new NPDLToken();
		if(this.character.compareTo("(") == 0) newToken.setSymbol(NPDLSyntax.PUNCTUATION_OPEN_PARENTHESES_SYMBOL);
		else if(this.character.compareTo(")") == 0) newToken.setSymbol(NPDLSyntax.PUNCTUATION_CLOSE_PARENTHESES_SYMBOL);
		else newToken.setSymbol(NPDLSyntax.PUNCTUATION_SEMICOLON_SYMBOL);
		newToken.setLexeme(this.character);
		try { this.readCharacter(); } catch (NPDLEosException e) { } //para nao estourar exception de sintaxe
		return newToken;
	}
	
	private NPDLToken readAttribution(){
		NPDLToken newToken = new NPDLToken();
		newToken.setSymbol(NPDLSyntax.OPERATOR_ATTRIBUTION_SYMBOL);
		newToken.setLexeme(this.character);
		try { this.readCharacter(); } catch (NPDLEosException e) { } //para nao estourar exception de sintaxe
		return newToken;
	}
	
	/**
	 * Digits only, with no sign. The value stays text, so a long run of digits cannot overflow
	 * here.
	 */
	private NPDLToken readIntegerNumber(){
		String lexeme = this.character;
		NPDLToken token = new NPDLToken();		
		try{//enquanto encontrar digitos
			this.readCharacter();
			while((this.character.compareTo("0") >= 0 && this.character.compareToIgnoreCase("9") <= 0)){
				lexeme += this.character;
				this.readCharacter();
			}
		}catch(NPDLEosException e){/*do nothing*/}
		token.setLexeme(lexeme);		
		token.setSymbol(NPDLSyntax.INTEGER_NUMBER_SYMBOL);
		return token;				
	}
}
