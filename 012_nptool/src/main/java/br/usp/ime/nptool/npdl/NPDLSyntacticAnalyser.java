/*
 * Parses one NPDL command string into an NPDLCommand by recursive descent over the tokens of an
 * NPDLLexicalAnalyser. The names, descriptions and expressions it extracts go to
 * NPDLSemanticAnalyser, which builds the result. analyseCommand reads the leading keyword,
 * dispatches to one analyser per command kind, then requires that no token remains. Attribution
 * commands parse their right-hand side through six methods, one per operator precedence level,
 * which append each accepted token in input order to a shared NPDLExpression. Those methods share
 * the lexer's cursor: each expects the lexer to be on its first token, reads it back with
 * getToken, and leaves it on the first token it did not consume.
 */
package br.usp.ime.nptool.npdl;

import br.usp.ime.nptool.database.NPDLConnection;
import br.usp.ime.nptool.exceptions.InvalidNPDLCommandException;
import br.usp.ime.nptool.exceptions.NPDLAnalyserException;
import br.usp.ime.nptool.exceptions.NPDLInvalidExpressionException;
import br.usp.ime.nptool.exceptions.NPDLLexicalException;
import br.usp.ime.nptool.exceptions.NPDLSyntacticException;

import java.sql.SQLException;

/**
 * Holds no fields; all parsing state lives in the lexer and the NPDLExpression passed between the
 * static methods.
 */
public class NPDLSyntacticAnalyser {

	/**
	 * Returns null for input with no tokens; otherwise returns whatever the chosen analyser built.
	 * Lexical, syntactic and database exceptions from the helpers are not caught here and reach
	 * the caller.
	 */
	protected static NPDLCommand analyseCommand(String command, NPDLConnection connection) throws NPDLLexicalException,
			NPDLSyntacticException, SQLException, NPDLInvalidExpressionException,
			NPDLAnalyserException, InvalidNPDLCommandException {
		NPDLToken token;
		
		NPDLLexicalAnalyser lExcAnalyser = new NPDLLexicalAnalyser(command);
		token = lExcAnalyser.nextToken();
		// When the lexer yields no first token, the result is null rather than an exception, so
		// callers must handle a null command.
		if (token == null) return null;
		
		NPDLCommand nPDLCommand = null;
		
		// The first token alone chooses the command kind; any other leading symbol, including an
		// identifier, is rejected as an invalid command.
		if (token.getSymbol()==NPDLSyntax.CMD_CREATION_SYMBOL){
			nPDLCommand = creationAnalyse(lExcAnalyser,connection);
		}
		else if (token.getSymbol()==NPDLSyntax.CMD_REMOVAL_SYMBOL){
			nPDLCommand = removalAnalyse(lExcAnalyser,connection);
		}
		else if (token.getSymbol()==NPDLSyntax.CMD_ATTRIBUTION_SYMBOL){
			nPDLCommand = NPDLSyntacticAnalyser.attributionAnalyse(lExcAnalyser,connection);
		}
		else if (token.getSymbol()==NPDLSyntax.CMD_SELECTION_SYMBOL){
			nPDLCommand = NPDLSyntacticAnalyser.selectionAnalyse(lExcAnalyser,connection);
		}
		else if (token.getSymbol()==NPDLSyntax.CMD_ADDITION_SYMBOL){
			// Addition is the only command kind built without the database connection.
			nPDLCommand = NPDLSyntacticAnalyser.additionAnalyse(lExcAnalyser);
		}
		else
			throw new InvalidNPDLCommandException();
		
		// Each analyser stops right after the tokens its form needs, so trailing input such as a
		// second name is caught here instead of being ignored.
		NPDLSyntacticAnalyser.verifyEndCommand(lExcAnalyser);
		
		return nPDLCommand;
	}
	
	//------------------------------- COMMANDS ANALISYS --------------------------------
	
	private static NPDLCommand creationAnalyse(NPDLLexicalAnalyser lExcAnalyser, NPDLConnection connection) throws NPDLLexicalException,
	NPDLSyntacticException, SQLException, InvalidNPDLCommandException {
				
		// Expected form: keyword, target, identifier name, optional string description. The target
		// token is taken unchecked and only matched against the four kinds after the name and
		// description are read, so an unknown target is reported as a syntax error at the end.
		NPDLToken token;
		short npdlTarget;
		String npdlName;
		// Defaults to empty, so a creation without a description still passes a non-null string to
		// the semantic layer.
		String npdlDescription = "";
				
		/* ===  TARGET PART === */		
		/* 1 check if exist target */
		token = lExcAnalyser.nextToken();
		if (token == null)
			throw new InvalidNPDLCommandException();
		
		npdlTarget = token.getSymbol();

		/* 2 check if exist name */
		token = lExcAnalyser.nextToken();
		if (token == null || token.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL)
			throw new NPDLSyntacticException();
		
		npdlName = token.getLexeme();
		
		/* 3 check if exist description */
		token = lExcAnalyser.nextToken();
		// Null means the description was omitted. Any other token here must be a string value, so
		// a second identifier fails at this point rather than in verifyEndCommand.
		if (token != null){
			if (token.getSymbol()!=NPDLSyntax.STRING_VALUE_SYMBOL)
				throw new NPDLSyntacticException();
			npdlDescription = token.getLexeme();
		}
		
		if (npdlTarget == NPDLSyntax.TARGET_PROCESS_SYMBOL)
			return NPDLSemanticAnalyser.getCreateProcessSQLCommand(npdlName, npdlDescription, connection);
		else if (npdlTarget == NPDLSyntax.TARGET_ACTION_SYMBOL)
			return NPDLSemanticAnalyser.getCreateActionSQLCommand(npdlName, npdlDescription, connection);
		else if (npdlTarget == NPDLSyntax.TARGET_RULE_SYMBOL)
			return NPDLSemanticAnalyser.getCreateRuleSQLCommand(npdlName, npdlDescription, connection);
		else if (npdlTarget == NPDLSyntax.TARGET_FUNCTION_SYMBOL)
			return NPDLSemanticAnalyser.getCreateFunctionSQLCommand(npdlName, npdlDescription, connection);
		
		// Reached only when the target is none of process, action, rule or function.
		throw new NPDLSyntacticException();
	}
	
	private static NPDLCommand removalAnalyse(NPDLLexicalAnalyser lExcAnalyser, NPDLConnection connection) throws NPDLLexicalException,
	 	NPDLSyntacticException, InvalidNPDLCommandException, NPDLAnalyserException, SQLException {
				
		// Expected form: keyword, target, identifier. The four branches differ only in the
		// semantic call they make and each reads exactly one name. An unknown target ends in
		// InvalidNPDLCommandException, while a missing or non-identifier name is an
		// NPDLSyntacticException.
		NPDLToken token;
		String npdlName;
				
		/* === TARGET PART === */
		/* 1 check if exist target */
		token = lExcAnalyser.nextToken();
		if (token == null)
			throw new InvalidNPDLCommandException();
		
		/* 2 check if exist name */

		if (token.getSymbol()==NPDLSyntax.TARGET_PROCESS_SYMBOL){
			token = lExcAnalyser.nextToken();
			if (token == null || token.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL)
				throw new NPDLSyntacticException();
		
			npdlName = token.getLexeme();
		
			return NPDLSemanticAnalyser.getRemoveProcessSQLCommand(npdlName,connection);
		}		
		if (token.getSymbol()==NPDLSyntax.TARGET_ACTION_SYMBOL){
			token = lExcAnalyser.nextToken();
			if (token == null || token.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL)
				throw new NPDLSyntacticException();
		
			npdlName = token.getLexeme();
		
			return NPDLSemanticAnalyser.getRemoveActionSQLCommand(npdlName,connection);
		}
		if (token.getSymbol()==NPDLSyntax.TARGET_RULE_SYMBOL){
			token = lExcAnalyser.nextToken();
			if (token == null || token.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL)
				throw new NPDLSyntacticException();
		
			npdlName = token.getLexeme();
		
			return NPDLSemanticAnalyser.getRemoveRuleSQLCommand(npdlName,connection);
		}
		if (token.getSymbol()==NPDLSyntax.TARGET_FUNCTION_SYMBOL){
			token = lExcAnalyser.nextToken();
			if (token == null || token.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL)
				throw new NPDLSyntacticException();
		
			npdlName = token.getLexeme();
		
			return NPDLSemanticAnalyser.getRemoveFunctionSQLCommand(npdlName,connection);
		}

		throw new InvalidNPDLCommandException();
	}
	
	
	/**
	 * Expected form: identifier, attribution operator, expression. A missing tree name or a
	 * missing operator is reported as an invalid command, whereas an operator with nothing after
	 * it is a syntax error.
	 */
	private static NPDLCommand attributionAnalyse(NPDLLexicalAnalyser lExcAnalyser, NPDLConnection connection) throws NPDLLexicalException,
			NPDLSyntacticException, SQLException, NPDLInvalidExpressionException, NPDLAnalyserException, InvalidNPDLCommandException {
		
		/*
		 	grammar BNF::
		 		<command_attribution> = <attribution_tree>
		 		
		 	languange: t[0] = t[2]
		 */
		
		NPDLToken token;
		String npdlTreeName; // t[0]

		/* === TREE PART === */
		/* 1 check if exist npdl tree */
		token = lExcAnalyser.nextToken();
		if (token == null || token.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL)
			throw new InvalidNPDLCommandException();
		
		npdlTreeName = token.getLexeme();

		/* 2 check if exist attribution operator */
		token = lExcAnalyser.nextToken();
		if (token == null || token.getSymbol()!=NPDLSyntax.OPERATOR_ATTRIBUTION_SYMBOL)
			throw new InvalidNPDLCommandException();

		// Advances onto the first expression token, because expressionAnalyse and the methods
		// below it read the current token with getToken instead of fetching a new one.
		token = lExcAnalyser.nextToken();
		if (token == null)
			throw new NPDLSyntacticException();
		
		
		/* 3 check if exist expression */
		NPDLExpression npdlExpression = new NPDLExpression();
		
		NPDLSyntacticAnalyser.expressionAnalyse(lExcAnalyser,npdlExpression);
		
		/* 4 check if exist more tokens */
		token = lExcAnalyser.getToken();
		// expressionAnalyse returns at the first token it cannot place. Any such leftover must be
		// one for which isTreated is true, or the expression is invalid; accepted leftovers are
		// skipped until the lexer yields null.
		while (token!=null){
			if (!token.isTreated()){
				throw new NPDLInvalidExpressionException();
			}
			token=lExcAnalyser.nextToken();
		}
		
	
		// The expression passed on holds the tokens added in input order; grouping is carried only
		// by the parenthesis tokens kept among them.
		return NPDLSemanticAnalyser.getAttributionExpressionSQLCommand(npdlTreeName, npdlExpression, connection);
	}
	
	private static NPDLCommand selectionAnalyse(NPDLLexicalAnalyser lExcAnalyser, NPDLConnection connection) throws NPDLLexicalException,
    	InvalidNPDLCommandException, NPDLSyntacticException, SQLException, NPDLAnalyserException {

    	// Expected forms: a plural target alone, or actions, rules or functions followed by
    	// TARGET_SYMBOL, the process keyword and a process name. A navigation plan accepts only
    	// the long form. For example, rules alone selects all rules, while rules, TARGET_SYMBOL,
    	// process, p passes p to the one-argument getSelectRulesSQLCommand.
    	NPDLToken token, token1, token2, token3;

        /* 1 check if exist target */
		token = lExcAnalyser.nextToken();
		if (token == null)
			throw new InvalidNPDLCommandException();

		// Processes takes no further tokens here; anything after it is left for verifyEndCommand
		// to reject.
		if (token.getSymbol()==NPDLSyntax.TARGET_PROCESSES_SYMBOL){
			return NPDLSemanticAnalyser.getSelectProcessesSQLCommand();
		}
    	
		if (token.getSymbol()==NPDLSyntax.TARGET_ACTIONS_SYMBOL){

            token1 = lExcAnalyser.nextToken();
            // End of input right after the target selects every action without a process filter.
            if (token1 == null){
            	return NPDLSemanticAnalyser.getSelectActionsSQLCommand();
            }
            else if (token1.getSymbol()==NPDLSyntax.TARGET_SYMBOL){

                token2 = lExcAnalyser.nextToken();
                // If token1 or token2 does not match, no branch returns. Control falls through the
                // later checks, which cannot match the first token again, so the method ends with
                // InvalidNPDLCommandException.
                if (token2 != null && token2.getSymbol()==NPDLSyntax.TARGET_PROCESS_SYMBOL){
                    token3 = lExcAnalyser.nextToken();
                    // The message quotes the process keyword because the missing or wrong token is
                    // the one after it.
                    if (token3 == null || token3.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL)
                        throw new NPDLSyntacticException("ERROR: syntax error at or near \"" + NPDLSyntax.TARGET_PROCESS + "\"");
                    else{
                    	return NPDLSemanticAnalyser.getSelectActionsSQLCommand(token3.getLexeme());
                    }

                }
            }
		}
    
    	if (token.getSymbol()==NPDLSyntax.TARGET_RULES_SYMBOL){
            
            token1 = lExcAnalyser.nextToken();
            if (token1 == null){
            	return NPDLSemanticAnalyser.getSelectRulesSQLCommand();
            }
            else if (token1.getSymbol()==NPDLSyntax.TARGET_SYMBOL){

               token2 = lExcAnalyser.nextToken();
               if (token2 != null && token2.getSymbol()==NPDLSyntax.TARGET_PROCESS_SYMBOL){
                    token3 = lExcAnalyser.nextToken();
                    if (token3 == null || token3.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL)
                        throw new NPDLSyntacticException("ERROR: syntax error at or near \"" + NPDLSyntax.TARGET_PROCESS + "\"");
                    else{
                	        return NPDLSemanticAnalyser.getSelectRulesSQLCommand(token3.getLexeme());
                    }

                }
            }
		}

        if (token.getSymbol()==NPDLSyntax.TARGET_FUNCTIONS_SYMBOL){
            
            token1 = lExcAnalyser.nextToken();
            if (token1 == null){
            	return NPDLSemanticAnalyser.getSelectFunctionsSQLCommand();
            }
            else if (token1.getSymbol()==NPDLSyntax.TARGET_SYMBOL){
                
               token2 = lExcAnalyser.nextToken();
               if (token2 != null && token2.getSymbol()==NPDLSyntax.TARGET_PROCESS_SYMBOL){
                    token3 = lExcAnalyser.nextToken();
                    if (token3 == null || token3.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL)
                        throw new NPDLSyntacticException("ERROR: syntax error at or near \"" + NPDLSyntax.TARGET_PROCESS + "\"");
                    else{
                	    return NPDLSemanticAnalyser.getSelectFunctionsSQLCommand(token3.getLexeme());
                    }

                }
            }
		}
    
		if (token.getSymbol()==NPDLSyntax.TARGET_NAVIGATION_PLAN_SYMBOL){

            // Unlike the three branches above, a navigation plan has no unfiltered form, and it is
            // the only selection that takes the connection.
            token1 = lExcAnalyser.nextToken();
            if (token1 != null && token1.getSymbol()==NPDLSyntax.TARGET_SYMBOL){

                token2 = lExcAnalyser.nextToken();
                if (token2 != null && token2.getSymbol()==NPDLSyntax.TARGET_PROCESS_SYMBOL){
                    token3 = lExcAnalyser.nextToken();
                    if (token3 == null || token3.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL)
                        throw new NPDLSyntacticException("ERROR: syntax error at or near \"" + NPDLSyntax.TARGET_PROCESS + "\"");
                    else{
                    	return NPDLSemanticAnalyser.getSelectNavigationPlanSQLCommand(token3.getLexeme(), connection);
                    }
                }
            }
		}

		throw new InvalidNPDLCommandException();
	}
	
	private static NPDLCommand additionAnalyse(NPDLLexicalAnalyser lExcAnalyser) throws NPDLLexicalException,
	 InvalidNPDLCommandException{
				
		// Expected form: keyword, identifier, then either the service description target or the
		// execution call target, each followed by a string value.
		NPDLToken token;
		String npdlTarget;
		String npdlDescription;
				
	/* === TARGET === */
		
		/* 1 check if exist an action */		
		token = lExcAnalyser.nextToken();
		if(token == null || (token  != null && token.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL))
			throw new InvalidNPDLCommandException();
		npdlTarget = token.getLexeme();
		
		/* 2 check if exist a target */
		token = lExcAnalyser.nextToken();
		
		/* 3 check if is a service description target */
		if (token != null && token.getSymbol()==NPDLSyntax.TARGET_SERVICE_DESCRIPTION_SYMBOL){
			// A service description target without a following string value does not throw inside
			// this branch. It falls through to the final throw, which raises the same exception
			// type as the execution call branch.
			token = lExcAnalyser.nextToken();
			
			/* 3 check if exist description */
			if (token != null && token.getSymbol()==NPDLSyntax.STRING_VALUE_SYMBOL){
				npdlDescription = token.getLexeme();
			
				return NPDLSemanticAnalyser.getAddServiceDescripitionSQLCommand(npdlTarget, npdlDescription);
			}
		}
		/* 3 else check if is a execution call target */
		else if (token != null && token.getSymbol()==NPDLSyntax.TARGET_EXECUTION_CALL_SYMBOL){
			token = lExcAnalyser.nextToken();
			
			/* 3 check if exist description */
			if (token != null && token.getSymbol()==NPDLSyntax.STRING_VALUE_SYMBOL){
				npdlDescription = token.getLexeme();
			
				return NPDLSemanticAnalyser.getAddExecutionDescripitionSQLCommand(npdlTarget, npdlDescription);
			}
			else
				throw new InvalidNPDLCommandException();
		}
		
		// Also reached when the token after the identifier is missing or is neither target.
		throw new InvalidNPDLCommandException();
	}
	
	/**
	 * Reads one more token. Because every analyser stops right after its last expected token, a
	 * non-null result here means extra input, and its lexeme is quoted in the error.
	 */
	private static void verifyEndCommand(NPDLLexicalAnalyser lExcAnalyser) throws NPDLSyntacticException, InvalidNPDLCommandException, NPDLLexicalException {			
				
		/* 1 check if exist an command */
		NPDLToken token = lExcAnalyser.nextToken();
		 
		if (token != null)
			throw new NPDLSyntacticException("ERROR: syntax error at or near \"" + token.getLexeme() + "\" ");
	
	}	
	
	
	//-------------------------------- EXPRESSION ANALISYS --------------------------------
	
	private static void expressionAnalyse(NPDLLexicalAnalyser lExcAnalyser, NPDLExpression npdlExpression) 
									throws NPDLInvalidExpressionException, InvalidNPDLCommandException, NPDLLexicalException {
		
		/*
		 	grammar BNF::
		 		<expression> = <term> {<alternative_operator> <term>}
		 		<alternative_operator> = (+|\*)
		 		<term>   = <subterm> {<interleaved_parallel_operator> <subterm>}
		 		<interleaved_parallel_operator> = (\#)
		 		<subterm>   = <prefactor> {<real_parallel_operator> <prefactor>}
		 		<real_parallel_operator> = (\%)
		 		<prefactor>   = <factor> {<sequential_operator> <factor>}
		 		<sequential_operator> = (\|)
		 		<factor> = <subfactor> {(<multi_merge_operator> | <discriminator_operator>) <subfactor>}
		 		<sequential_operator> = (\)|\+)
		 		<subterm>   = 	<simple_identifier> | 
		 						<condition> <subterm> | 
		 						(<action>|<function_name>)(<interleaved_parallel_operator> <factor_action>)* | 
		 						(<action>|<function_name>)(<sequential_operator> <factor_action>)* | 
		 						{<modifier>} (<action>|<function_name>) | 
		 						( <expression> ) <expression_modifier> |
		 						(<action>|<function_name>) <expression_modifier> |  
		 						(<action>||<function_name>) <limited_repetition> { {<modifier>} <factor_action> } |
		 						( <expression> ) <limited_repetition> { {<modifier>} <factor_action> }
		 */
		
		/* 1 check if exist term */
		NPDLSyntacticAnalyser.termAnalyse(lExcAnalyser,npdlExpression);
		
		/* 3 check if exist a others terms */
		NPDLToken token;
		// termAnalyse leaves the lexer on the token after its term, so the current token, not a
		// new one, is tested for the alternative operator.
		token = lExcAnalyser.getToken();
		// Loosest-binding level: terms joined by the alternative operator. Each operator is
		// appended, the lexer is advanced past it, and another term is parsed, so an operator
		// ending the input throws. Example: for a, alternative, b, the term parse of a leaves the
		// operator current; it is added, b becomes current and is parsed, and the null after b
		// ends the loop.
		while (token != null && token.getSymbol()==NPDLSyntax.OPERATOR_ALTERNATIVE_SYMBOL){
		
			npdlExpression.addToken(token);
			
			token = lExcAnalyser.nextToken();
			if (token == null)
				throw new NPDLInvalidExpressionException();
			
			/* 4 check if exist term */
			NPDLSyntacticAnalyser.termAnalyse(lExcAnalyser,npdlExpression);
		
			/* 5 check if exist a second subterm */
			token = lExcAnalyser.getToken();
		}
		
	}
	
	/**
	 * Same loop shape as expressionAnalyse one level tighter, with subterms joined by the
	 * interleaved parallel operator. An alternative operator is not matched here and stays current
	 * for the caller's loop, which gives interleaving higher precedence. For a, sequential, b,
	 * interleaved, c: prefactorAnalyse consumes a, sequential and b, then stops at the interleaved
	 * operator, which passes back through subtermAnalyse unmatched and is taken here before c is
	 * parsed.
	 */
	private static void termAnalyse(NPDLLexicalAnalyser lExcAnalyser, NPDLExpression npdlExpression) 
									throws NPDLInvalidExpressionException, InvalidNPDLCommandException, NPDLLexicalException {
		
		// termAnalyse = <term>   = 	<subterm> {<interleaved_parallel_operator> <subterm>}
			
		/* 1 check if exist subterm */
		NPDLSyntacticAnalyser.subtermAnalyse(lExcAnalyser,npdlExpression);
		
		/* 2 check if exist a second subterm */
		NPDLToken token;
		token = lExcAnalyser.getToken();
		while (token != null && token.getSymbol()==NPDLSyntax.OPERATOR_INTERLEAVED_PARALLEL_SYMBOL){
			npdlExpression.addToken(token);

			token = lExcAnalyser.nextToken();
			if (token == null)
				throw new NPDLInvalidExpressionException();
			
			/* 1 check if exist subterm */
			NPDLSyntacticAnalyser.subtermAnalyse(lExcAnalyser,npdlExpression);
		
			/* 2 check if exist a second subterm */
			token = lExcAnalyser.getToken();
		}
	}
	
	/**
	 * Prefactors joined by the real parallel operator; this binds tighter than interleaving and
	 * looser than sequencing. Tokens it does not match are left current for termAnalyse.
	 */
	private static void subtermAnalyse(NPDLLexicalAnalyser lExcAnalyser, NPDLExpression npdlExpression) 
									throws NPDLInvalidExpressionException, InvalidNPDLCommandException, NPDLLexicalException {
		
		// subtermAnalyse = <subterm>   = 	<prefactor> {<real_parallel_operator> <prefactor>}
			
		/* 1 check if exist prefactor */
		NPDLSyntacticAnalyser.prefactorAnalyse(lExcAnalyser,npdlExpression);
		
		/* 2 check if exist a second prefactor */
		NPDLToken token;
		token = lExcAnalyser.getToken();
		while (token != null && token.getSymbol()==NPDLSyntax.OPERATOR_REAL_PARALLEL_SYMBOL){
			npdlExpression.addToken(token);

			token = lExcAnalyser.nextToken();
			if (token == null)
				throw new NPDLInvalidExpressionException();
			
			/* 1 check if exist prefactor */
			NPDLSyntacticAnalyser.prefactorAnalyse(lExcAnalyser,npdlExpression);
		
			/* 2 check if exist a second prefactor */
			token = lExcAnalyser.getToken();
		}
	}
	
	/**
	 * Factors joined by the sequential operator. Each operand must start right after the operator,
	 * otherwise the null check in subfactorAnalyse or its final else raises the error.
	 */
	private static void prefactorAnalyse(NPDLLexicalAnalyser lExcAnalyser, NPDLExpression npdlExpression) 
									throws NPDLInvalidExpressionException, InvalidNPDLCommandException, NPDLLexicalException {
		
		// prefactorAnalyse = <prefactor>   = 	<factor> {<sequential_operator> <factor>}
			
		/* 1 check if exist factor */
		NPDLSyntacticAnalyser.factorAnalyse(lExcAnalyser,npdlExpression);
		
		/* 2 check if exist a second factor */
		NPDLToken token;
		token = lExcAnalyser.getToken();
		while (token != null && token.getSymbol()==NPDLSyntax.OPERATOR_SEQUENTIAL_SYMBOL){
			npdlExpression.addToken(token);

			token = lExcAnalyser.nextToken();
			if (token == null)
				throw new NPDLInvalidExpressionException();
			
			/* 1 check if exist factor */
			NPDLSyntacticAnalyser.factorAnalyse(lExcAnalyser,npdlExpression);
		
			/* 2 check if exist a second factor */
			token = lExcAnalyser.getToken();
		}
	}
	
	/**
	 * Tightest binary level. Multi-merge and discriminator share one precedence and are matched in
	 * the same loop, so a chain mixing them is read left to right.
	 */
	private static void factorAnalyse(NPDLLexicalAnalyser lExcAnalyser, NPDLExpression npdlExpression) 
		throws NPDLInvalidExpressionException, InvalidNPDLCommandException, NPDLLexicalException {
		
		// factorAnalyse = <factor> = <subfactor> {(<multi_merge_operator> | <discriminator_operator>) <subfactor>}
			
		/* 1 check if exist subfactor */
		NPDLSyntacticAnalyser.subfactorAnalyse(lExcAnalyser,npdlExpression);
		
		/* 2 check if exist a second subfactor */
		NPDLToken token;
		token = lExcAnalyser.getToken();
		while (token != null && (token.getSymbol()==NPDLSyntax.OPERATOR_MULTI_MERGE_SYMBOL || token.getSymbol()==NPDLSyntax.OPERATOR_DISCRIMINATOR_SYMBOL)){
			npdlExpression.addToken(token);

			token = lExcAnalyser.nextToken();
			if (token == null)
				throw new NPDLInvalidExpressionException();
			
			/* 1 check if exist subfactor */
			NPDLSyntacticAnalyser.subfactorAnalyse(lExcAnalyser,npdlExpression);
		
			/* 2 check if exist a second subfactor */
			token = lExcAnalyser.getToken();
		}		
	}
	
	/**
	 * Parses one operand: an identifier or deadlock, a condition applied to another operand, or a
	 * parenthesised expression. The first and last may take one repetition postfix. Unlike the
	 * binary levels, it always advances past what it accepts, leaving the next unconsumed token
	 * current for its callers.
	 */
	private static void subfactorAnalyse(NPDLLexicalAnalyser lExcAnalyser, NPDLExpression npdlExpression) 
		throws NPDLInvalidExpressionException, InvalidNPDLCommandException, NPDLLexicalException {
		//  subfactorAnalyse = 	<subterm>   = 	<simple_identifier> | 
		//						<condition> <subterm> | 
		//						(<action>|<function_name>)(<interleaved_parallel_operator> <factor_action>)* | 
		//						(<action>|<function_name>)(<sequential_operator> <factor_action>)* | 
		//						{<modifier>} (<action>|<function_name>) | 
		//						(<action>|<function_name>) {<modifier>} | 
		//						( <expression> ) {<expression_modifier>} |
		//						(<action>|<function_name>) <expression_modifier> | 
		//						(<action>||<function_name>) <limited_repetition> { {<modifier>} <factor_action> } | 
		//						( <expression> ) <limited_repetition> { {<modifier>} <factor_action> }
		NPDLToken token;
		
		token = lExcAnalyser.getToken();
		
		// Null here means an operand was expected but the input ended, for example after a binary
		// operator.
		if (token == null)
			throw new NPDLInvalidExpressionException();
		
		// Deadlock is accepted wherever an identifier operand is.
		if (token.getSymbol()==NPDLSyntax.IDENTIFIER_SYMBOL || token.getSymbol()==NPDLSyntax.DEADLOCK_SYMBOL){
			/* 1 check if exist simple_identifier */
			// subfactorAnalyse = 	<subterm>   = 	<simple_identifier> |
			npdlExpression.addToken(token);

			/* 2 check if it is a real repetition */
			token = lExcAnalyser.nextToken();
			// At most one postfix is taken. After a postfix the next token is read but not tested
			// for another, so it is left for the callers' operator loops. When none of the three
			// postfixes follows, the token just read is left current.
			if (token != null && token.getSymbol()==NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION_SYMBOL){
				npdlExpression.addToken(token);
				
				token = lExcAnalyser.nextToken();
			}
			else if (token != null && token.getSymbol()==NPDLSyntax.OPERATOR_REPETITION_SYMBOL){
				npdlExpression.addToken(token);
				
				token = lExcAnalyser.nextToken();
			}
			else if (token != null && token.getSymbol()==NPDLSyntax.OPERATOR_LIMITED_REPETITION_SYMBOL){
				// A reference to the operator token is kept so that its lexeme and symbol can be
				// rewritten once the following token shows whether the limit is a number or a
				// function name.
				NPDLToken limitedRepetitionToken = token;
				npdlExpression.addToken(token);
				/* 2.1 check if a function or a integer number modifier exist */
				token = lExcAnalyser.nextToken();
				// Example: identifier, limited repetition, integer adds three tokens, and the
				// operator is rewritten to the number repetition form. An identifier in place of
				// the integer gives the function repetition form; anything else throws with a
				// message naming the expected parts.
				if (token!=null && token.getSymbol()==NPDLSyntax.INTEGER_NUMBER_SYMBOL){
					limitedRepetitionToken.setLexeme(NPDLSyntax.OPERATOR_NUMBER_REPETITION);
					limitedRepetitionToken.setSymbol(NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL);
					npdlExpression.addToken(token);
					token = lExcAnalyser.nextToken();
				}
				else if(token!=null && token.getSymbol()==NPDLSyntax.IDENTIFIER_SYMBOL){
					limitedRepetitionToken.setLexeme(NPDLSyntax.OPERATOR_FUNCTION_REPETITION);
					limitedRepetitionToken.setSymbol(NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL);
					npdlExpression.addToken(token);
					token = lExcAnalyser.nextToken();
				}
				else
					throw new NPDLInvalidExpressionException("Missing a function, a integer number or a \"" + NPDLSyntax.OPERATOR_MODIFIER +  
																	"\" associated with the \"" + NPDLSyntax.OPERATOR_LIMITED_REPETITION + "\"");
			}
		}		
		else if (token.getSymbol()==NPDLSyntax.OPERATOR_CONDITION_SYMBOL || 
					token.getSymbol()==NPDLSyntax.OPERATOR_NOT_CONDITION_SYMBOL){
			// subfactorAnalyse = 	<subterm>   = 	<condition> <subterm> | 
			//						(<action>|<function_name>)(<interleaved_parallel_operator> <factor_action>)* | 
			//						(<action>|<function_name>)(<sequential_operator> <factor_action>)* | 
			//						{<modifier>} (<action>|<function_name>) | 
			//						(<action>|<function_name>) {<modifier>} | 
			//						( <expression> ) {<expression_modifier>} |
			//						(<action>|<function_name>) <expression_modifier> | 
			//						(<action>||<function_name>) <limited_repetition> { {<modifier>} <factor_action> } | 
			//						( <expression> ) <limited_repetition> { {<modifier>} <factor_action> }			
			/* 1.1 check if exist condition */
			npdlExpression.addToken(token);

			/* 1.2 check if exist identifier */
			token = lExcAnalyser.nextToken();
			// A condition must name its condition with an identifier before the operand it guards.
			if (token==null || token.getSymbol()!=NPDLSyntax.IDENTIFIER_SYMBOL)
				throw new NPDLInvalidExpressionException();
			npdlExpression.addToken(token);

			/* 3 check if exist a subterm */
			token = lExcAnalyser.nextToken();
			// The lexer is moved past the condition name so the recursive call sees the guarded
			// operand as current. Conditions can therefore be stacked, each guarding the next
			// operand.
			NPDLSyntacticAnalyser.subfactorAnalyse(lExcAnalyser,npdlExpression);
			// The recursive call already left the next unconsumed token current; reading it back
			// keeps the local variable in step with the lexer.
			token = lExcAnalyser.getToken();			
		}		
		else if (token.getSymbol()==NPDLSyntax.PUNCTUATION_OPEN_PARENTHESES_SYMBOL){
			// subfactorAnalyse = 	<subterm>   = 	( <expression> ) {<expression_modifier>} |
			//						(<action>||<function_name>) <limited_repetition> { {<modifier>} <factor_action> } | 
			//						( <expression> ) <limited_repetition> { {<modifier>} <factor_action> }			
			/* 1.1 save open parentheses  */
			npdlExpression.addToken(token);
			// Advances into the group. An empty pair of parentheses fails in the nested
			// subfactorAnalyse, because a closing parenthesis does not start an operand.
			token = lExcAnalyser.nextToken();
			/* 1.2 check if exist expression */

			NPDLSyntacticAnalyser.expressionAnalyse(lExcAnalyser,npdlExpression);
			
			/* 1.3 save close parentheses  */
			token = lExcAnalyser.getToken();
			// The nested expression stops at the first token that no operator loop accepts, and
			// that token must be the closing parenthesis. Nested groups are balanced by this
			// recursion rather than by a counter.
			if (token == null || token.getSymbol()!=NPDLSyntax.PUNCTUATION_CLOSE_PARENTHESES_SYMBOL)
				throw new NPDLInvalidExpressionException();
			npdlExpression.addToken(token);

			/* 2 check if it is a expression repetition */
			token = lExcAnalyser.nextToken();
			// Same postfix handling as for an identifier, applied to the whole group.
			if (token != null && token.getSymbol()==NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION_SYMBOL){
				npdlExpression.addToken(token);
				token = lExcAnalyser.nextToken();
			}
			else if (token != null && token.getSymbol()==NPDLSyntax.OPERATOR_REPETITION_SYMBOL){
				npdlExpression.addToken(token);
				token = lExcAnalyser.nextToken();
			}			
			else if (token != null && token.getSymbol()==NPDLSyntax.OPERATOR_LIMITED_REPETITION_SYMBOL){			
			 	// As for an identifier, the operator is rewritten in place once the next token
			 	// shows whether the limit is an integer or a function name.
			 	NPDLToken limitedRepetitionToken = token;
				npdlExpression.addToken(token);
			 	/* 2.1 check if a function or a integer number modifier exist */
			 	token = lExcAnalyser.nextToken();
				if (token!=null && token.getSymbol()==NPDLSyntax.INTEGER_NUMBER_SYMBOL){
					limitedRepetitionToken.setLexeme(NPDLSyntax.OPERATOR_NUMBER_REPETITION);
					limitedRepetitionToken.setSymbol(NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL);
					npdlExpression.addToken(token);
					token = lExcAnalyser.nextToken();
				}
				else if(token!=null && token.getSymbol()==NPDLSyntax.IDENTIFIER_SYMBOL){
					limitedRepetitionToken.setLexeme(NPDLSyntax.OPERATOR_FUNCTION_REPETITION);
					limitedRepetitionToken.setSymbol(NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL);
					npdlExpression.addToken(token);
					token = lExcAnalyser.nextToken();
				}
				else
					throw new NPDLInvalidExpressionException("Missing a function, a integer number or a \"" + NPDLSyntax.OPERATOR_MODIFIER +  
																	"\" associated with the \"" + NPDLSyntax.OPERATOR_LIMITED_REPETITION + "\"");
			}
		}
		else
			throw new NPDLInvalidExpressionException();
	}
	
}
