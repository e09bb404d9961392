package br.usp.ime.nptool.entities;

/**
 * Class <code>Operator</code>.
 * Represents the operators used on a 
 * navigation plan.
 */
public class Operator {
	
	/**
	 * Operators encoding.
	 */
    public static short SEQUENTIAL_COMPOSITION_OPERATOR = 1;
    /**
     * The codes 1 to 12 are stored in the int type field, and equals and toString compare that
     * field.
     */
    public static short ALTERNATIVE_COMPOSITION_OPERATOR = 2;
    public static short REAL_PARALLEL_COMPOSITION_OPERATOR = 3;
    public static short INTERLEAVED_PARALLEL_COMPOSITION_OPERATOR = 4;
    public static short CONDITION_OPERATOR = 5;
    public static short DISCRIMINATOR_COMPOSITION_OPERATOR = 6;
    public static short REPETITION_OPERATOR = 7;
    public static short NUMBER_REPETITION_OPERATOR = 8;
    public static short FUNCTION_REPETITION_OPERATOR = 9;
    // This operator represents the NOT condition.
    public static short NOT_CONDITION_OPERATOR = 10;
    // This operator represents the multi-merge composition.
    public static short MULTI_MERGE_COMPOSITION_OPERATOR = 11;
    public static short SEQUENTIAL_REPETITION_OPERATOR = 12;

    /**
     * Saves the operator type.
     */
    private int type;
    /**
     * Saves a proposition type if this operator represents
     * a time restriction of kind:
     * - duration rule.
     */
    private Rule rule;
    /**
     * Saves a function type if this operator represents
     * a time restriction of kind:
     * - iteration function.
     */
    private Function function;
    /**
     * Saves a number type if this operator represents
     * a time restriction of kind:
     * - numeric repetition.
     */
    private int number;
    
    // Stores the types of the composition operators.
    private static Operator operatorSequential;
    /**
     * These eight operators take no parameter, so each is created once on first request and then
     * shared. Condition and counted repetition operators are built anew on each call.
     */
    private static Operator operatorAlternative;
    private static Operator operatorRealParallel;
    private static Operator operatorInterleavedParallel;
	private static Operator operatorDiscriminator;
	private static Operator operatorMultiMerge;
    private static Operator operatorRepetition;
    private static Operator operatorSequentialRepetition;

    /**
     * Creates a composition operator. The following types
     * are valids:
     * SEQUENTIAL
     * ALTERNATIVE
     * REAL_PARALLEL
     * INTERLEAVED_PARALLEL
     * DISCRIMINATOR
     * MULTI_MERGE
     * REPETITION
     * SEQUENTIAL_REPETITION
     * @param type operator type
     */
    private Operator(int type) {
        // A plain composition operator carries no rule or function, and -1 marks number as unused.
        this.type = type;
        this.rule = null;
        this.function = null;
        this.number = -1;
    }
    
    /**
     * Creates an operator of time restriction of kind:
     * - duration rule.
     * @param type operator type
     * @param rule
     */
    private Operator(int type, Rule rule) {
        // Used for condition and not-condition operators. The function stays null and the number
        // stays -1.
        this.type = type;
        this.rule = rule;
        this.function = null;
        this.number = -1;
    }    

    /**
     * Creates an operator of time restriction of kind:
     * - iteration function.
     * @param type operator type
     * @param function
     */
    private Operator(int type, Function function) {
        // Used for function repetition. The rule stays null and the number stays -1.
        this.type = type;
        this.rule = null;
        this.function = function;
        this.number = -1;        
    }    

    /**
     * Creates an operator of time restriction of kind:
     * - numeric repetition.
     * @param type operator type
     * @param number
     */
    private Operator(int type, int number) {
        // Used for numeric repetition. The rule and function stay null.
        this.type = type;
        this.rule = null;
        this.function = null;
        this.number = number;
    }
    
    /**
     * Gets a sequential operator instance.
     * @return sequential operator
     */
    public static Operator getSequentialOpInstance() {
    	// The first call builds the operator, and later calls return the same object.
    	if(operatorSequential == null)
    		operatorSequential = new Operator(Operator.SEQUENTIAL_COMPOSITION_OPERATOR);
    	
    	return operatorSequential;
    }

    /**
     * Gets a alternative operator instance.
     * @return alternative operator
     */
    public static Operator getAlternativeOpInstance() {
    	if(operatorAlternative == null)
    		operatorAlternative = new Operator(Operator.ALTERNATIVE_COMPOSITION_OPERATOR);
    	
    	return operatorAlternative;
    }    

    /**
     * Gets a rule condition DD instance.
     * @return DD-condition operator
     */
    public static Operator getConditionOpInstance(Rule rule) {
		// A new operator is built on each call because each one carries its own rule.
		return new Operator(Operator.CONDITION_OPERATOR, rule);
    }

    /**
     * Gets a rule not-condition DD instance.
     * @return not-condition operator
     */
    public static Operator getNotConditionOpInstance(Rule rule) {
		// Works like the condition operator, but its type code makes toString give "%!" instead of
		// "%".
		return new Operator(Operator.NOT_CONDITION_OPERATOR, rule);
    }    
    
    /**
     * Gets a real parallel operator instance.
     * @return real parallel operator
     */
    public static Operator getRealParallelOpInstance() {
    	if(operatorRealParallel == null)
    		operatorRealParallel = new Operator(Operator.REAL_PARALLEL_COMPOSITION_OPERATOR);
    	
    	return operatorRealParallel;
    }
    
    /**
     * Gets a interleaved parallel operator instance.
     * @return interleaved parallel operator
     */
    public static Operator getInterleavedParallelOpInstance() {
    	if(operatorInterleavedParallel == null)
    		operatorInterleavedParallel = new Operator(Operator.INTERLEAVED_PARALLEL_COMPOSITION_OPERATOR);
    	
    	return operatorInterleavedParallel;
    }    
    
    /**
     * Gets a discriminator operator instance.
     * @return discriminator operator
     */
    public static Operator getDiscriminatorOpInstance() {
    	if(operatorDiscriminator == null)
    		operatorDiscriminator = new Operator(Operator.DISCRIMINATOR_COMPOSITION_OPERATOR);
    	
    	return operatorDiscriminator;
    }    

    /**
     * Gets a MULTI-MERGE operator instance.
     * @return multi-merge operator
     */
	public static Operator getMultiMergeOpInstance() {
    	if(operatorMultiMerge == null)
    		operatorMultiMerge = new Operator(Operator.MULTI_MERGE_COMPOSITION_OPERATOR);
    	
    	return operatorMultiMerge;
	}    
	
    /**
     * Gets a parallel repetition operator instance.
     * @return repetition operator
     */
    public static Operator getRepetitionOpInstance() {
    	if(operatorRepetition == null)
    		operatorRepetition = new Operator(Operator.REPETITION_OPERATOR);
    	
    	return operatorRepetition;
    }

    /**
     * Gets a sequential repetition operator instance.
     * @return sequential repetition operator
     */
    public static Operator getSequentialRepetitionOpInstance() {
    	if(operatorSequentialRepetition == null)
    		operatorSequentialRepetition = new Operator(Operator.SEQUENTIAL_REPETITION_OPERATOR);
    	
    	return operatorSequentialRepetition;
    }
    
    /**
     * Gets a number repetition operator instance.
     * @return number repetition operator
     */
    public static Operator getNumberRepetitionOpInstance(int number) {
		// Each call builds a new operator holding its own repetition count.
		return new Operator(Operator.NUMBER_REPETITION_OPERATOR, number);
    }
    
    /**
     * Gets a function repetition operator instance.
     * @return function repetition operator
     */
    public static Operator getFunctionRepetitionOpInstance(Function function) {
		// Each call builds a new operator holding its own iteration function.
		return new Operator(Operator.FUNCTION_REPETITION_OPERATOR, function);
    }
    
    /**
     * Gets the operator type.
     * @return type operator
     */
    public int getType() {
		return this.type;
    }
    
    /**
     * Operator as string
     * @return the string associated to a operator
     */
	public String toString() {
		// Maps each type code to its plan symbol. For example, ALTERNATIVE gives "+", SEQUENTIAL
		// gives ".", REAL_PARALLEL gives "||" and SEQUENTIAL_REPETITION gives "*".
		return 
			(this.type == Operator.ALTERNATIVE_COMPOSITION_OPERATOR?
				"+":
				(this.type == Operator.SEQUENTIAL_COMPOSITION_OPERATOR?
				".":
				(this.type == Operator.REAL_PARALLEL_COMPOSITION_OPERATOR?
				"||":
				(this.type == Operator.INTERLEAVED_PARALLEL_COMPOSITION_OPERATOR?
				"|*":
				(this.type == Operator.CONDITION_OPERATOR?
				"%":
				(this.type == Operator.NOT_CONDITION_OPERATOR?
				"%!":
				(this.type == Operator.DISCRIMINATOR_COMPOSITION_OPERATOR?
				"^":
				(this.type == Operator.MULTI_MERGE_COMPOSITION_OPERATOR?
				"^":
				(this.type == Operator.NUMBER_REPETITION_OPERATOR?
				"?N":
				(this.type == Operator.FUNCTION_REPETITION_OPERATOR?
				"?F":
				(this.type == Operator.REPETITION_OPERATOR?
				"?*":
				(this.type == Operator.SEQUENTIAL_REPETITION_OPERATOR?
				"*":
				(this.type == CONDITION_OPERATOR?
				"%":
				"%!")))))))))))));
	}
	
    // Overrides Object.equals.
    public boolean equals(Object obj) {
		if(obj == null || obj.getClass() != Operator.class)
			return false;
		
		// Equality compares only the type code. Two number repetitions with different counts are
		// equal, and so are two conditions on different rules.
		return this.getType() == ((Operator) obj).getType();
    }

    /**
     * Gets the number type.
     * @return number type
     */
    public int getNumber() {
        // This is -1 unless the operator is a numeric repetition.
        return number;
    }

    /**
     * Gets the rule type
     * @return rule type
     */
	public Rule getRule() {
		// This is null unless the operator is a condition or not-condition.
		return rule;
	}

	/**
	 * Gets the function type
	 * @return function type
	 */
	public Function getFunction() {
		// This is null unless the operator is a function repetition.
		return function;
	}

}
