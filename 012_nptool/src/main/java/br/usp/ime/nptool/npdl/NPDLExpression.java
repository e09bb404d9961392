/*
 * Collects NPDL tokens in the order they arrive and converts them to prefix (operator-first)
 * order. addToken appends to the single internal list, getItens copies it out unchanged, and
 * getPrefix reads it without modifying it. getPrefix scans the tokens right to left with an
 * operator stack. It emits operands at once and emits operators when an operator of lower
 * precedence or an opening parenthesis forces them out, then reverses the result. Number and
 * function repetition operators carry an extra token that stays next to them throughout, so in the
 * prefix result each such operator is directly followed by that token.
 */
package br.usp.ime.nptool.npdl;

import br.usp.ime.nptool.exceptions.NPDLInvalidExpressionException;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Class that represents a NPDL process expression
 */
public class NPDLExpression {

	/**
	 * Store the expression itens as received
	 */
	private ArrayList<NPDLToken> originalExpression;

	/**
	 * Builds a NPDLExpression object
	 */
	public NPDLExpression() {
		// Starts empty; getPrefix on an empty expression returns an empty array.
		originalExpression = new ArrayList<NPDLToken>();
	}

	/**
	 * Add one token to the expression
	 * 
	 * @param token
	 *            token
	 */
	public void addToken(NPDLToken token) 
	{
		this.originalExpression.add(token);
		// Besides being stored, each added token is flagged through setTreated(true).
		token.setTreated(true);
	}

	/**
	 * Obtains the expression itens as received
	 * 
	 * @return NPDLToken[] - array of tokens
	 */
	public NPDLToken[] getItens() 
	{
		// Returns a fresh array in insertion order; the tokens in it are the same objects held in
		// the list.
		return this.originalExpression.toArray(new NPDLToken[] {});
	}

	/**
	 * Obtains the prefixed expression itens
	 * 
	 * @return NPDLToken[] - array of tokens
	 * @throws NPDLInvalidExpressionException
	 */
	protected NPDLToken[] getPrefix() throws NPDLInvalidExpressionException 
	{
		// Works on a shallow copy because the scan removes tokens from it; the stored expression
		// stays intact, so getPrefix can be called more than once.
		ArrayList<NPDLToken> expression1 = (ArrayList<NPDLToken>) this.originalExpression
				.clone();
		ArrayList<NPDLToken> expression = new ArrayList<NPDLToken>();
		Stack<NPDLToken> st = new Stack<NPDLToken>();
		NPDLToken token = null, star = null, stiden = null;

		/* verifies the possible scenarios - begin */
		while (expression1.size() != 0) 
		{
			// Taking tokens from the end makes this a right-to-left scan, which is why reversing
			// the output at the end yields prefix order.
			token = expression1.remove(expression1.size() - 1);

			// Operands, including condition tokens and the deadlock, go straight to the output.
			if (token.getSymbol() == NPDLSyntax.IDENTIFIER_SYMBOL
					|| token.getSymbol() == NPDLSyntax.DEADLOCK_SYMBOL
					|| token.getSymbol() == NPDLSyntax.INTEGER_NUMBER_SYMBOL
					|| token.getSymbol() == NPDLSyntax.OPERATOR_CONDITION_SYMBOL
					|| token.getSymbol() == NPDLSyntax.OPERATOR_NOT_CONDITION_SYMBOL) 
			{
				expression.add(token);
			} 
			else if (token.getSymbol() == NPDLSyntax.PUNCTUATION_OPEN_PARENTHESES_SYMBOL) 
			{
				// Scanning backwards, the matching closing parenthesis was pushed earlier by the
				// final else branch, so an opening one pops operators to the output until that
				// match is found; both parentheses are dropped.
				token = st.empty() ? null : st.pop();
				while (token != null
						&& token.getSymbol() != NPDLSyntax.PUNCTUATION_CLOSE_PARENTHESES_SYMBOL) 
				{
					// A repetition operator's own token sits directly below it on the stack and is
					// emitted first, so that after the final reversal it follows the operator.
					if (token.getSymbol() == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL || token
									.getSymbol() == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL) 
					{
						expression.add(st.pop());
					}
					expression.add(token);
					token = st.empty() ? null : st.pop();
				}
				// Running out of stack means no closing parenthesis lay to the right of this one.
				if (token == null)
					throw new NPDLInvalidExpressionException(
							"Missing a \")\" in the expression.");
			} 
			else if (token.getSymbol() == NPDLSyntax.OPERATOR_ALTERNATIVE_SYMBOL) 
			{
				// Alternative has the lowest precedence: it flushes every other binary and
				// repetition operator but not an earlier alternative, so operators of equal
				// precedence stay stacked.
				if (!st.empty()) 
				{
					short sy = st.peek().getSymbol();
					while ((!st.empty())
							&& ((sy == NPDLSyntax.OPERATOR_SEQUENTIAL_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_REAL_PARALLEL_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_INTERLEAVED_PARALLEL_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_DISCRIMINATOR_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_MULTI_MERGE_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_REPETITION_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION_SYMBOL) || ((sy == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)))) 
					{
						star = st.pop();
						if ((star.getSymbol() == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)
								|| (star.getSymbol() == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL)) 
						{
							expression.add(st.pop());
						}
						expression.add(star);
						sy = st.empty() ? -1 : st.peek().getSymbol();
					}
				}
				st.push(token);
			} 
			else if (token.getSymbol() == NPDLSyntax.OPERATOR_INTERLEAVED_PARALLEL_SYMBOL) 
			{
				if (!st.empty()) 
				{
					short sy = st.peek().getSymbol();
					// -1 stands for an empty stack. Interleaved parallel flushes everything except
					// alternative and interleaved; the following branches flush successively
					// fewer, giving alternative < interleaved < real parallel < sequential <
					// discriminator/multi-merge < repetitions.
					while ((sy >= 0)
							&& ((sy == NPDLSyntax.OPERATOR_SEQUENTIAL_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_REAL_PARALLEL_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_DISCRIMINATOR_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_MULTI_MERGE_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_REPETITION_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION_SYMBOL) || (sy == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL) || sy == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)) 
					{

						star = st.pop();

						if ((star.getSymbol() == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)
								|| (star.getSymbol() == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL)) 
						{
							expression.add(st.pop());
						}
						expression.add(star);
						sy = st.empty() ? -1 : st.peek().getSymbol();
					}
				}
				st.push(token);
			} 
			else if (token.getSymbol() == NPDLSyntax.OPERATOR_REAL_PARALLEL_SYMBOL) 
			{
				if (!st.empty()) 
				{
					short sy = st.peek().getSymbol();
					// Real parallel leaves interleaved, alternative and other real parallel
					// operators on the stack.
					while ((sy >= 0)
							&& ((sy == NPDLSyntax.OPERATOR_SEQUENTIAL_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_DISCRIMINATOR_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_MULTI_MERGE_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_REPETITION_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION_SYMBOL) || (sy == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL) || sy == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)) 
					{

						star = st.pop();

						if ((star.getSymbol() == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)
								|| (star.getSymbol() == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL)) 
						{
							expression.add(st.pop());
						}
						expression.add(star);
						sy = st.empty() ? -1 : st.peek().getSymbol();
					}
				}
				st.push(token);
			} 
			else if (token.getSymbol() == NPDLSyntax.OPERATOR_SEQUENTIAL_SYMBOL) 
			{
				if (!st.empty()) 
				{
					short sy = st.peek().getSymbol();
					// Sequential flushes only discriminator, multi-merge and repetition operators.
					while ((sy >= 0)
							&& ((sy == NPDLSyntax.OPERATOR_DISCRIMINATOR_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_MULTI_MERGE_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_REPETITION_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION_SYMBOL) || (sy == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL) || sy == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)) 
					{
						star = st.pop();
						
						if ((star.getSymbol() == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)
								|| (star.getSymbol() == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL)) 
						{
							expression.add(st.pop());
						}
						expression.add(star);
						sy = st.empty() ? -1 : st.peek().getSymbol();
					}
				}
				st.push(token);
			} 
			else if ((token.getSymbol() == NPDLSyntax.OPERATOR_DISCRIMINATOR_SYMBOL)
					|| (token.getSymbol() == NPDLSyntax.OPERATOR_MULTI_MERGE_SYMBOL)) 
			{
				if (!st.empty()) 
				{
					short sy = st.peek().getSymbol();
					// Discriminator and multi-merge flush only repetition operators and
					// identifiers found on top of the stack.
					while ((sy >= 0)
							&& ((sy == NPDLSyntax.OPERATOR_REPETITION_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)
									|| (sy == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL) || (sy == NPDLSyntax.IDENTIFIER_SYMBOL))) 
					{
						star = st.pop();

						if ((star.getSymbol() == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)
								|| (star.getSymbol() == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL)) 
						{
							expression.add(st.pop());
						}
						expression.add(star);
						sy = st.empty() ? -1 : st.peek().getSymbol();
					}
				}
				st.push(token);
			} 
			else if ((token.getSymbol() == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL)
					|| (token.getSymbol() == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)) 
			{
				// the repetition operand is kept on the stack right below its operator
				stiden = expression.remove(expression.size() - 1);
				// Example: tokens a, R, 3 with R a number repetition. 3 is output first, then
				// moved under R; a is output; draining gives a, 3, R, which reverses to R, 3, a.
				st.push(stiden);
				st.push(token);
			} 
			else 
			{ // *,^,., and so on.
				// Closing parentheses and the remaining operators are pushed without flushing
				// anything.
				st.push(token);
			}
		}
		/* verifies the possible scenarios - end */

		/* adding remaining stack itens to expression - begin */
		while (!st.empty()) {
			token = st.pop();
			// Leftovers are emitted top first, again placing each repetition operator's token just
			// before it.
			if (token.getSymbol() == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL
					|| (token.getSymbol() == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL))
			{
				expression.add(st.pop());
			}
			expression.add(token);			
		}
		/* adding remaining stack itens to expression - end */
				
		NPDLToken[] inv = new NPDLToken[expression.size()];
		// Reverses the output into prefix order: index 0 of the list lands in the last slot.
		// Example: a SEQ b ALT c scans to c, b, a, SEQ, ALT and returns ALT, SEQ, a, b, c.
		for (int i = expression.size() - 1; expression.size() > 0; i--) {
			inv[i] = expression.remove(0);
		}
		// PREFIXED EXPRESSION COMPUTED
		return inv;
	}
}
