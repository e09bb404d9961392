package br.usp.ime.nptool.services;

import br.usp.ime.nptool.entities.Action;
import br.usp.ime.nptool.entities.Deadlock;
import br.usp.ime.nptool.entities.Operator;
import br.usp.ime.nptool.entities.Rule;

import java.util.ArrayList;

/**
 * <p>Classe que define a estrutura da notação pré-fixa utilizada para representar cada
 * expressão de um processo.</p><br>
 * <p><em>Expression</em> define a estrutura de uma fila de elementos.</p>
 * <p>Em uma expressão pode haver os seguinte tipo de elementos:
 * <dl>
 * <dt>Operadores: </dt>
 * <dd> são os operadores de composição de processos</dd>
 * <dt>Regras</dt>
 * <dd> são as regras participantes da expressão.</dd>
 * <dt>Ações</dt>
 * <dd> são as ações participantes da expressão.</dd>
 * <dt>Processos e Deadlocks</dt>
 * <dd> são os demais operandos da expressão.</dd>
 * </dl>
 *
 */
public class Expression {

	/**
	 * A flat list in insertion order holding operators and operands of different types. Readers
	 * must check the class of each entry before casting it.
	 */
	ArrayList<Object> expression = new ArrayList();

	protected Expression() {

	}

	/**
	 * método público para adição de operadores de composição de processos na expressão
	 * @see br.usp.ime.nptool.entities.Operator
	 * @param operator operadores de composição de processos
	 */
	public void addOperator(Operator operator) {
		this.expression.add(operator);
	} // addOperator

	/**
	 * método de inclusão de operando na expressão.
	 * @see br.usp.ime.nptool.entities.Rule
	 * @param rule operando definido pela sintaxe da regra
	 */
	public void addOperand(Rule rule) {
		this.expression.add(rule);
	} // addOperand

	/**
	 * método de inclusão de operando na expressão.
	 * @see br.usp.ime.nptool.entities.Action
	 * @param action operando definido pela sintaxe da ação
	 */
	public void addOperand(Action action) {
		this.expression.add(action);
	} // addOperand

	/**
	 * método de inclusão de operando composto na expressão: cada ação é adicionada em ordem.
	 *
	 */
	public void addOperand(Action actions[]) {
		// Each action goes in as its own element, in array order, so the array itself is never
		// stored. A null array throws NullPointerException.
		for (int i=0;i<actions.length;i++) this.expression.add(actions[i]);
	} // addOperand

	/**
	 * método de inclusão de operando na expressão.
	 * @see br.usp.ime.nptool.entities.Process
	 * @param process operando definido pela sintaxe do processo
	 */
	public void addOperand(br.usp.ime.nptool.entities.Process process) {
		this.expression.add(process);
	} // addOperand

	/**
	 * método de inclusão de operando na expressão.
	 * @see br.usp.ime.nptool.entities.Deadlock
	 * @param deadlock operando definido pela sintaxe do deadlock
	 */
	public void addOperand(Deadlock deadlock) {
		this.expression.add(deadlock);
	} // addOperand


	/**
	 * método de visualização da expressão.
	 * @return String - a expressão por completa é exibida na forma de uma string.
	 */
	public String toString () {
		// Every printed element is followed by two spaces, so a non-empty expression always ends
		// with trailing blanks.
		String s="Expressão = ";
		for (int i=0; i<this.expression.size();i++) {
			// Classes are matched exactly, not with instanceof. Only these four classes are
			// printed, and any other entry adds no text.
			if (this.expression.get(i).getClass() == Operator.class)
				s=s +  ((Operator) this.expression.get(i)).toString()+"  ";
			else
			if (this.expression.get(i).getClass() == Action.class)
				s=s +  ((Action) this.expression.get(i)).getDescription()+"  ";
			else
			if (this.expression.get(i).getClass() == br.usp.ime.nptool.entities.Process.class)
				s=s +  ((br.usp.ime.nptool.entities.Process) this.expression.get(i)).getDescription()+"  ";
			else
			if (this.expression.get(i).getClass() == Deadlock.class)
					s=s +  ((Deadlock) this.expression.get(i)).getDescription()+"  ";
		}
		return s;
	}

}
