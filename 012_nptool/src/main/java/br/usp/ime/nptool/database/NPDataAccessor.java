package br.usp.ime.nptool.database;

import br.usp.ime.nptool.entities.Action;
import br.usp.ime.nptool.entities.Deadlock;
import br.usp.ime.nptool.entities.Function;
import br.usp.ime.nptool.entities.LogStep;
import br.usp.ime.nptool.entities.Operator;
import br.usp.ime.nptool.entities.Process;
import br.usp.ime.nptool.entities.ProcessInstance;
import br.usp.ime.nptool.entities.Rule;
import br.usp.ime.nptool.exceptions.CanceledProcessInstanceException;
import br.usp.ime.nptool.exceptions.InvalidExecutionInstanceLogException;
import br.usp.ime.nptool.exceptions.InvalidProcessDefinition;
import br.usp.ime.nptool.exceptions.NonExistentActionException;
import br.usp.ime.nptool.exceptions.NonExistentFunctionException;
import br.usp.ime.nptool.exceptions.NonExistentNumberException;
import br.usp.ime.nptool.exceptions.NonExistentProcessException;
import br.usp.ime.nptool.exceptions.NonExistentRuleException;
import br.usp.ime.nptool.npdl.NPDLSyntax;
import br.usp.ime.nptool.services.LogExpression;
import br.usp.ime.nptool.services.NPExecutionMonitor;
import br.usp.ime.nptool.services.NavigationPlan;
import br.usp.ime.nptool.services.PrefixExpression;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * Class <code>NPDataAccessor</code> represents a data access object. It always
 * uses <code>NPDLConnection</code> as the connection layer to the database.
 * 
 */
public class NPDataAccessor {
	
	//Formatter used to get date
	protected SimpleDateFormat dateFormat; 
	//Formatter used to get time
	protected SimpleDateFormat timeFormat;
	//Formatter used to get date + time
	protected SimpleDateFormat completeDateFormat;
	//Connection with the database
	private NPDLConnection connection;
	
	/**
	 * Default Constructor
	 * @param conn 
	 */
	public NPDataAccessor(NPDLConnection conn){
		// The three formatters are shared by every call of this accessor. SimpleDateFormat is not
		// thread-safe, so one accessor should not be used by several threads at once.
		this.connection = conn;		
		this.timeFormat = new SimpleDateFormat("HH:mm:ss");
    	this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	this.completeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Returns the connection with the database.
	 * @return connection object to access database.
	 */
	public NPDLConnection getConnection(){
		return this.connection;
	}

	/**
	 * Gets all actions from the database.
	 * @return an array with all stored actions
	 */
	public Action[] getActions() throws SQLException {
		// Steps of every kind share one table; step_type 'A' selects actions. Results are ordered
		// by description, and the array is empty when none exist.
		StringBuilder actionQuery = new StringBuilder();
		actionQuery.append("SELECT step_id, step_description, execution_call ");
		actionQuery.append("FROM "+NPDLConnection.STEP_TABLE_NAME);
		actionQuery.append(" WHERE step_type = 'A' ");
		actionQuery.append(" ORDER BY step_description");
		PreparedStatement stmt = this.connection
				.prepareStatement(actionQuery.toString());
		ResultSet actionRS = stmt.executeQuery();
		ArrayList<Action> arrAction = new ArrayList<Action>();
		while (actionRS.next()) {
			arrAction.add(new Action(actionRS.getLong("step_id"), actionRS
					.getString("step_description"), actionRS
					.getString("execution_call")));
		}
		stmt.close();
		return arrAction.toArray(new Action[] {});
	}	
	
	/**
	 * Gets all the npdl rules from the database.
	 * @return an array with all rules
	 */
	public Rule[] getRules() throws SQLException {
		// step_type 'R' selects rules from the shared step table, ordered by description.
		StringBuilder ruleQuery = new StringBuilder();

		ruleQuery.append("SELECT step_id, step_description, execution_call ");
		ruleQuery.append("FROM "+NPDLConnection.STEP_TABLE_NAME);
		ruleQuery.append(" WHERE step_type = 'R' ");
		ruleQuery.append(" ORDER BY step_description");

		PreparedStatement stmt = this.connection
				.prepareStatement(ruleQuery.toString());

		ResultSet ruleRS = stmt.executeQuery();
		ArrayList<Rule> arrRule = new ArrayList<Rule>();
		while (ruleRS.next()) {
			arrRule.add(new Rule(ruleRS.getLong("step_id"), ruleRS
					.getString("step_description"), ruleRS
					.getString("execution_call")));
		}
		stmt.close();
		return arrRule.toArray(new Rule[] {});
	}

	/**
	 * Gets all the processes from the database.
	 * @return an array with all processes
	 */
	public Process[] getProcesses() throws SQLException {
		String sql = "SELECT process_id, process_description, "
				+ "service_description FROM "+NPDLConnection.PROCESS_TABLE_NAME+" ORDER BY process_description";
		PreparedStatement stmt = this.connection.prepareStatement(sql);

		ResultSet processRS = stmt.executeQuery();
		ArrayList<Process> arrProcess = new ArrayList<Process>();

		while (processRS.next()) {
			arrProcess.add(new Process(processRS.getLong("process_id"),
					processRS.getString("process_description"), processRS
							.getString("service_description")));
		}
		stmt.close();
		return arrProcess.toArray(new Process[] {});
	}

	/**
	 * Gets a specific action from the database.
	 * @param id of the desired action.
	 * @return the desired action.
	 * @return if there is no action with that id, throws an
	 * <code>NonExistentActionException</code> exception
	 */
	public Action getAction(long id) throws SQLException,
			NonExistentActionException {
		// Filtering on step_type 'A' means a step of another type with this id is reported as
		// nonexistent.
		String sql = "SELECT * from "+NPDLConnection.STEP_TABLE_NAME+" WHERE step_id = " + id + " AND step_type = 'A'";

		PreparedStatement stmt = this.connection.prepareStatement(sql);
		ResultSet actionRS = stmt.executeQuery();
		Action action;
		if (actionRS.next()) {
			action = new Action(actionRS.getLong("step_id"), actionRS
					.getString("step_description"), actionRS
					.getString("execution_call"));
		} else {
			stmt.close();
			throw new NonExistentActionException();
		}
		stmt.close();
		return action;
	}

	/**
	 * Gets a specific action from the database.
	 * @param description of the desired action.
	 * @return the desired action.
	 * @return if there is no action with that description, throws an
	 * <code>NonExistentActionException</code> exception.
	 */
	public Action getAction(String description) throws SQLException,
			NonExistentActionException {
		// LIKE treats '%' and '_' in the description as wildcards. With no ORDER BY, which of
		// several matching rows is returned is not fixed.
		String sql = "SELECT * from "+NPDLConnection.STEP_TABLE_NAME+" WHERE step_description LIKE "
				+ "? AND step_type = 'A'";
		PreparedStatement stmt = this.connection.prepareStatement(sql);
		stmt.setString(1, description);
		ResultSet actionRS = stmt.executeQuery();
		Action action;
		if (actionRS.next()) {
			action = new Action(actionRS.getLong("step_id"), actionRS
					.getString("step_description"), actionRS
					.getString("execution_call"));
		} else {
			stmt.close();
			throw new NonExistentActionException();
		}
		stmt.close();
		return action;
	}

	/**
	 * Gets a specific rule from the database.
	 * @param id of the desired rule.
	 * @return the desired rule.
	 * @return if there is no rule with that id, throws an
	 * <code>NonExistentRuleException</code> exception.
	 */
	public Rule getRule(long id) throws SQLException, NonExistentRuleException {
		String sql = "SELECT * from "+NPDLConnection.STEP_TABLE_NAME+" WHERE step_id = " + id + " AND step_type = 'R'";

		PreparedStatement stmt = this.connection.prepareStatement(sql);
		ResultSet ruleRS = stmt.executeQuery();
		Rule rule;
		if (ruleRS.next()) {
			rule = new Rule(ruleRS.getLong("step_id"), ruleRS
					.getString("step_description"), ruleRS
					.getString("execution_call"));
		} else {
			stmt.close();
			throw new NonExistentRuleException();
		}
		stmt.close();
		return rule;
	}

	/**
	 * Gets a specific rule from the database.
	 * @param description of the desired rule.
	 * @return the desired rule.
	 * @return if there is no rule with that description, throws an
	 * <code>NonExistentRuleException</code> exception.
	 */
	public Rule getRule(String description) throws SQLException,
			NonExistentRuleException {
		String sql = "SELECT * from "+NPDLConnection.STEP_TABLE_NAME+" WHERE step_description LIKE "
				+ "? AND step_type = 'R'";
		PreparedStatement stmt = this.connection.prepareStatement(sql);
		stmt.setString(1, description);
		ResultSet ruleRS = stmt.executeQuery();
		Rule rule;
		if (ruleRS.next()) {
			rule = new Rule(ruleRS.getLong("step_id"), ruleRS
					.getString("step_description"), ruleRS
					.getString("execution_call"));
		} else {
			stmt.close();
			throw new NonExistentRuleException();
		}
		stmt.close();
		return rule;
	}

	/**
	 * Gets a specific function from the database.
	 * @param id of the desired function.
	 * @return the desired function.
	 * @return if there is no function with that id, throws an
	 * <code>NonExistentFunction</code> exception.
	 */
	public Function getFunction(long id) throws SQLException,
			NonExistentFunctionException {
		String sql = "SELECT * from "+NPDLConnection.STEP_TABLE_NAME+" WHERE step_id = " + id + " AND step_type = 'F'";
		PreparedStatement stmt = this.connection.prepareStatement(sql);
		ResultSet functionRS = stmt.executeQuery();
		Function function;
		if (functionRS.next()) {
			function = new Function(functionRS.getLong("step_id"),
					functionRS.getString("step_description"), functionRS
							.getString("execution_call"));
		} else {
			stmt.close();
			throw new NonExistentFunctionException();
		}
		stmt.close();
		return function;
	}

	/**
	 * Gets a specific function from the database.
	 * @param description of the desired function.
	 * @return the desired function.
	 * @return if there is no function with that description,
	 * throws an <code>NonExistentFunction</code> exception.
	 */
	public Function getFunction(String description) throws SQLException,
			NonExistentFunctionException {
		String sql = "SELECT * from "+NPDLConnection.STEP_TABLE_NAME+" WHERE step_description LIKE "
				+ "? AND step_type = 'F'";
		PreparedStatement stmt = this.connection.prepareStatement(sql);
		stmt.setString(1, description);
		ResultSet functionRS = stmt.executeQuery();
		Function function;
		if (functionRS.next()) {
			function = new Function(functionRS.getLong("step_id"),
					functionRS.getString("step_description"), functionRS
							.getString("execution_call"));
		} else {
			stmt.close();
			throw new NonExistentFunctionException();
		}
		stmt.close();
		return function;
	}

	/**
	 * Gets all the functions from the database.
	 * @return an array with all the functions
	 */
	public Function[] getFunctions() throws SQLException {
		// step_type 'F' selects functions from the shared step table, ordered by description.
		StringBuilder functionQuery = new StringBuilder();

		functionQuery.append("SELECT step_id, step_description, execution_call ");
		functionQuery.append("FROM "+NPDLConnection.STEP_TABLE_NAME);
		functionQuery.append(" WHERE step_type = 'F' ");
		functionQuery.append(" ORDER BY step_description");

		PreparedStatement stmt = this.connection
				.prepareStatement(functionQuery.toString());

		ResultSet functionRS = stmt.executeQuery();
		ArrayList<Function> arrFunction = new ArrayList<Function>();
		while (functionRS.next()) {
			arrFunction.add(new Function(functionRS.getLong("step_id"),
					functionRS.getString("step_description"), functionRS
							.getString("execution_call")));
		}
		stmt.close();
		return arrFunction.toArray(new Function[] {});
	}

	/**
	 * Gets an specific number from the database.
	 * @param id of the desired number.
	 * @return the desired number.
	 * @return if there is no number with that id, throws an
	 * <code>NonExistentNumberException</code> exception.
	 */
	public int getNumber(long id) throws SQLException,
			NonExistentNumberException {
		String sql = "SELECT * from "+NPDLConnection.STEP_TABLE_NAME+" WHERE step_id = " + id + " AND step_type = 'N'";
		PreparedStatement stmt = this.connection.prepareStatement(sql);
		ResultSet numberRS = stmt.executeQuery();

		if (numberRS.next()) {
			// A number step keeps its value in step_description, read here as an int.
			int number = numberRS.getInt("step_description");
			stmt.close();
			return number;
		} else {
			stmt.close();
			throw new NonExistentNumberException();
		}
	}

	/**
	 * Gets a process' navigation plan from database. 
	 * @param id identifier of the process whose navigation plan is desired
	 * @return a navigation plan associated to the desired process
	 */
	public NavigationPlan getProcessNavigationPlan(long id) throws SQLException {
				
		String sql = "SELECT * FROM "+NPDLConnection.NAVIGATION_PLAN_TABLE_NAME+" WHERE process_id = " + id
				+ " ORDER BY navigation_plan_id";
		PreparedStatement stmt = this.connection.prepareStatement(sql);

		ResultSet planRS = stmt.executeQuery();
		Process process = null;
        Object component = null;
        
        PrefixExpression prefExp = new PrefixExpression(id);		
		
		// With no rows the plan is still returned, with a null process and an empty prefix
		// expression.
		try {
		if (planRS.next()) {
			
			// Operator and symbol identifiers are read from the connection once per plan, before
			// the loop, because every later row is classified by comparing its component id with
			// them.
			long alternativeOperatorId = this.connection.getAlternativeOperatorIdentifier();
			long sequentialOperatorId = this.connection.getSequentialOperatorIdentifier();
			long rParallelOperatorId = this.connection.getRealParallelOperatorIdentifier();
			long iParallelOperatorId = this.connection.getInterleavedParallelOperatorIdentifier();
			long discriminatorOperatorId = this.connection.getDiscriminatorOperatorIdentifier();
			long multiMergeOperatorId = this.connection.getMultiMergeOperatorIdentifier();
			long repetitionOperatorId = this.connection.getRepetitionOperatorIdentifier();
			long sequentialRepetitionOperatorId = this.connection.getSequentialRepetitionOperatorIdentifier();
			long numberRepetitionOperatorId = this.connection.getNumberRepetitionOperatorIdentifier();
			long functionRepetitionOperatorId = this.connection.getFunctionRepetitionOperatorIdentifier();
			long conditionOperatorId = this.connection.getConditionOperatorIdentifier();
			long notConditionOperatorId = this.connection.getNotConditionOperatorIdentifier();
			long deadlockId = this.connection.getDeadlockSymbolIdentifier();  							
							
			
			try {
				// A missing process is ignored here and leaves the plan's process null.
				process = getProcess(planRS.getLong("process_id"));
			} catch (NonExistentProcessException e2) {				
			}						 
			// Rows are read in navigation_plan_id order and each one is pushed onto the prefix
			// expression as an operand or operator, so that column order is the expression's
			// prefix order. An id that matches no action, operator or deadlock adds nothing.
			do {
				if (planRS.getString("component_type")
						.compareTo("P") == 0) {
					try {						
						component = getProcess(planRS
								.getLong("component_id"));						
						prefExp.addOperand((Process)component);
													
					} catch (NonExistentProcessException ex) {
					}
				} else {
					// A non-process component is first looked up as an action of type 'A'; only
					// when no such action exists is its id compared with the operator and deadlock
					// identifiers, so the order of these checks decides how an id is read.
					long comp_id = planRS.getLong("component_id");
					try {						
						component = getAction(comp_id);						
						prefExp.addOperand((Action)component);
						
					} catch (NonExistentActionException ex3) {
						// Not an action: the component is an operator or a symbol
						if(comp_id == alternativeOperatorId){							
							prefExp.addOperator(Operator.getAlternativeOpInstance());
							
						}else if(comp_id == sequentialOperatorId){
							prefExp.addOperator(Operator.getSequentialOpInstance());							
							
						}else if(comp_id == rParallelOperatorId){
							prefExp.addOperator(Operator.getRealParallelOpInstance());							
							
						}else if(comp_id == iParallelOperatorId){
							prefExp.addOperator(Operator.getInterleavedParallelOpInstance());							
							
						}else if(comp_id == discriminatorOperatorId){
							prefExp.addOperator(Operator.getDiscriminatorOpInstance());							
							
						}else if(comp_id == multiMergeOperatorId){
							prefExp.addOperator(Operator.getMultiMergeOpInstance());							
							
						}else if(comp_id == repetitionOperatorId){
							prefExp.addOperator(Operator.getRepetitionOpInstance());							
							
						}else if(comp_id == sequentialRepetitionOperatorId){
							prefExp.addOperator(Operator.getSequentialRepetitionOpInstance());							
							
						}else if(comp_id == numberRepetitionOperatorId){							
							// The operand of a number repetition is stored in the next row, so
							// this advance consumes it and the loop's own next() then moves past
							// it; if the number is missing the limit stays -1.
							planRS.next();
                            int limit = -1;
							try {
								limit = getNumber(planRS.getLong("component_id"));
							} catch (NonExistentNumberException e) {								
							}
							prefExp.addOperator(Operator.getNumberRepetitionOpInstance(limit));																
							
						}else if(comp_id == functionRepetitionOperatorId){							
							// As with number repetition, the function that drives the repetition
							// sits in the following row and is consumed here; if it cannot be
							// found the operator is built with a null function.
							planRS.next();
                            Function function = null;
							try {								
								function = getFunction(planRS.getLong("component_id"));							
							} catch (NonExistentFunctionException e) {								
							}
							prefExp.addOperator(Operator.getFunctionRepetitionOpInstance(function));
							
						}else if(comp_id == conditionOperatorId){							
							// The rule tested by the condition is held in the next row and
							// consumed here; a missing rule leaves it null in the operator.
							planRS.next();
                            Rule rule = null;
							try {
								rule = getRule(planRS.getLong("component_id"));
							} catch (NonExistentRuleException e) {								
							}
							prefExp.addOperator(Operator.getConditionOpInstance(rule));
							
						}else if(comp_id == notConditionOperatorId){							
							// Same layout as the condition operator: the next row names the rule,
							// and it is consumed so it is not read again as a component.
							planRS.next();
							Rule rule = null;
							try {
								rule = getRule(planRS.getLong("component_id"));
							} catch (NonExistentRuleException e) {								
							}
							prefExp.addOperator(Operator.getNotConditionOpInstance(rule));
							
						}else if(comp_id == deadlockId){
                            prefExp.addOperand(Deadlock.getDeadlockInstance(planRS.getLong("component_id")));
                        }																											
					} 
				}				
			} while (planRS.next());
		}
		} finally {
			stmt.close();
		}
		// The plan takes the requested id, even when no rows were found.
		return new NavigationPlan(id, process, prefExp);
	}

	/**
	 * Gets a process from the database.
	 * @param id of the desired process.
	 * @return the desired process.
	 * @return if there is no process with that id, throws a
	 * <code>NonExistentProcessException</code> exception.
	 */
	public Process getProcess(long id) throws SQLException,
			NonExistentProcessException {
		String sql = "SELECT * from "+NPDLConnection.PROCESS_TABLE_NAME+" WHERE process_id = " + id;
		PreparedStatement stmt = this.connection.prepareStatement(sql);
		ResultSet processRS = stmt.executeQuery();
		Process process;
		if (processRS.next()) {
			process = new Process(processRS.getLong("process_id"), processRS
					.getString("process_description"), processRS
					.getString("service_description"));
		} else {
			stmt.close();
			throw new NonExistentProcessException();
		}

		stmt.close();
		return process;
	}

	/**
	 * Gets a process from the database.
	 * @param description name of the desired process.
	 * @return the desired process.
	 * @return if there is no process with that description, throws a
	 * <code>NonExistentProcessException</code> exception.
	 */
	public Process getProcess(String description) throws SQLException,
			NonExistentProcessException {
		String sql = "SELECT * from "+NPDLConnection.PROCESS_TABLE_NAME+" WHERE process_description LIKE "
				+ "?;";
		PreparedStatement stmt = this.connection.prepareStatement(sql);
		stmt.setString(1, description);

		ResultSet processRS = stmt.executeQuery();
		Process process;
		if (processRS.next()) {
			process = new Process(processRS.getLong("process_id"), processRS
					.getString("process_description"), processRS
					.getString("service_description"));
		} else {
			stmt.close();
			throw new NonExistentProcessException();
		}
		stmt.close();
		return process;
	}

	/**
	 * Includes a new process instance in the database.
	 * @param processDescription process description
	 * @param user user name
	 * @param date request date and time
	 * @return the new process instance
	 */
	public ProcessInstance newProcessInstance(String processDescription,
			String user, Date date) throws SQLException, InvalidProcessDefinition {
		PreparedStatement stmt;
		String sql;
		ResultSet rs;
		long id;
		ProcessInstance pi;
		
		// LIKE treats '%' and '_' in the description as wildcards; the first matching process is
		// used.
		sql = "SELECT process_id  FROM "+NPDLConnection.PROCESS_TABLE_NAME+ " WHERE process_description LIKE ?";
		
		stmt = connection.prepareStatement(sql);
		stmt.setString(1, processDescription);
		rs = stmt.executeQuery();
		
		if(rs.next()){
										
			id = rs.getLong("process_id");
			stmt.close();
			
			sql = "SELECT navigation_plan_id  FROM "+NPDLConnection.NAVIGATION_PLAN_TABLE_NAME+ " WHERE process_id =" + id;
			
			stmt = connection.prepareStatement(sql);
			rs = stmt.executeQuery();
			
			// A process with no navigation plan rows cannot be instantiated.
			boolean hasPlan = rs.next();
			stmt.close();
			if(!hasPlan)
				throw new InvalidProcessDefinition();
			
						
				
				// The instance id comes from the connection's identifier source for the instance
				// table.
				long newId = this.connection
						.getNPNewIdentifier(NPDLConnection.PROCESS_INSTANCE_TABLE_NAME);
				
				// The request date and time go into separate columns, formatted as yyyy-MM-dd and
				// HH:mm:ss.
				sql = "INSERT INTO "+NPDLConnection.PROCESS_INSTANCE_TABLE_NAME+" (instance_id, process_id, " +
						"user_name, request_date, request_time) VALUES (" + newId + ", " + id + ", " + 
								"?, " + "'" + dateFormat.format(date) + 
								"', " + "'" + timeFormat.format(date) + "')";
				
				stmt = this.connection.prepareStatement(sql);
				stmt.setString(1, user);
				stmt.execute();
				stmt.close();
						
				pi = new ProcessInstance(newId, id, user, date);
				try {
					// The monitor is asked for the next actions right after the insert. Its
					// invalid-log and cancellation exceptions are ignored, so the new instance is
					// returned even when they occur.
					NPExecutionMonitor npMonitor = new NPExecutionMonitor(this, pi);
					npMonitor.getNextActions();
				} catch (InvalidExecutionInstanceLogException e) {
				} catch (CanceledProcessInstanceException e) {
				}
				
				return pi;
				
			
		}
		else {
			stmt.close();
			throw new SQLException(new NonExistentProcessException().getMessage());
		}
	}

	
	/**
	 * Gets a desired process instance.
	 * @param id process instance's identifier
	 * @return informations about the process instance 
	 */
	public ProcessInstance getProcessInstance(long id) throws SQLException{
		String sql = "SELECT * from "+NPDLConnection.PROCESS_INSTANCE_TABLE_NAME+" WHERE instance_id = " + id;
		PreparedStatement stmt = this.connection.prepareStatement(sql);
		ResultSet rs = stmt.executeQuery();
		Date date = null;
		if(rs.next()){		    
			try {
				// The Date is rebuilt by formatting the two columns and parsing them together, so
				// it keeps whole seconds only. A ParseException is printed and leaves the date
				// null.
				date = completeDateFormat.parse(dateFormat.format(rs.getDate("request_date")) + " " + timeFormat.format(rs.getTime("request_time")));
			} catch (ParseException e) {				
				e.printStackTrace();
			}
			ProcessInstance pi = new ProcessInstance(rs.getLong("instance_id"), rs.getLong("process_id"),
		    		rs.getString("user_name"), date);
			stmt.close();
			return pi;
		}
		// An unknown instance id gives null, not an exception.
		stmt.close();
		return null;
	}
	
	/**
	 * Retrieves all the instances from a determined process.
	 * @param id process identifier
	 * @return all the instances of the process as an array
	 */
	public ProcessInstance[] getProcessInstanceByProcess(long id) throws SQLException{		
		// Each row's Date is rebuilt the same way as in getProcessInstance; an unparseable one
		// stays null.
		ArrayList<ProcessInstance> arrInstances = new ArrayList<ProcessInstance>();		
		String sql = "SELECT * from "+NPDLConnection.PROCESS_INSTANCE_TABLE_NAME+" WHERE process_id = " + id;		
		PreparedStatement stmt = this.connection.prepareStatement(sql);
		ResultSet rs = stmt.executeQuery(); 
		while(rs.next()){
			Date date = null;
			try {
				date = completeDateFormat.parse(dateFormat.format(rs.getDate("request_date")) + " " + timeFormat.format(rs.getTime("request_time")));
			} catch (ParseException e) {				
				e.printStackTrace();
			}
			arrInstances.add(new ProcessInstance(rs.getLong("instance_id"), rs.getLong("process_id"),
		    		rs.getString("user_name"), date));
		}					 			
		stmt.close();
		return arrInstances.toArray(new ProcessInstance[0]);
	}
	
	/**
	 * Retrieves all instances regardless of its process.
	 * @return an array with all the instances
	 */
	public ProcessInstance[] getProcessesInstances() throws SQLException{
		ArrayList<ProcessInstance> arrInstances = new ArrayList<ProcessInstance>();		
		String sql = "SELECT * from "+NPDLConnection.PROCESS_INSTANCE_TABLE_NAME;		
		PreparedStatement stmt = this.connection.prepareStatement(sql);
		ResultSet rs = stmt.executeQuery();
		while(rs.next()){
			Date date = null;
			try {
				date = completeDateFormat.parse(dateFormat.format(rs.getDate("request_date")) + " " + timeFormat.format(rs.getTime("request_time")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			arrInstances.add(new ProcessInstance(rs.getLong("instance_id"), rs.getLong("process_id"),
		    		rs.getString("user_name"), date));
		}					 			
		stmt.close();
		return arrInstances.toArray(new ProcessInstance[0]);		
	}
		
	/**
	 * Includes a new log entry from a process instance in the database.
	 * @param idInstance process instance's identifier
	 * @param idStep step's identifier that the instance is executing
	 * @param date start date for that current step
	 * @return process instance log entry identifier
	 */		
	public long newProcessInstanceLogEntry(long idInstance, long idStep, Date date) throws SQLException{		
		// The log entry id comes from the connection's identifier source for the log table.
		long id = connection.getNPNewIdentifier(NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME);

		
		// A new log entry always starts with status 'S' and has no final date or time yet.
		String s  = "INSERT INTO "+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME+" (instance_log_id, instance_id, " +
		"component_id, execution_status, initial_date, initial_time) VALUES (" + id + ", " + idInstance +
		", " + idStep + ", 'S', " + "'" + this.dateFormat.format(date) + "', " +
		"'" + this.timeFormat.format(date) + "');"; 
		
		PreparedStatement stmt = this.connection.prepareStatement(s);				
		stmt.execute();		
		stmt.close();
		return id;
	}
	
	/**
	 * Removes all the instances of a determined process from the database.
	 * @param id process' identifier
	 */
	public void removeProcessInstanceByProcess(long id) throws SQLException{
		StringBuilder s = new StringBuilder();
		
		s.append("DELETE FROM ");
		s.append(NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME);
		s.append(" WHERE instance_id IN " +
				"(SELECT instance_id FROM ");
		s.append(NPDLConnection.PROCESS_INSTANCE_TABLE_NAME);
		s.append(" WHERE process_id = "+ id+"); ");
		// The log and current-step rows are deleted before the instance rows because their
		// subqueries select instance ids from the instance table; reversed, those subqueries would
		// find nothing. All three statements go in one execute, so the connection must accept
		// several statements in a single call.
		s.append(" DELETE FROM "+ NPDLConnection.ACTUAL_INSTANCE_STEPS_TABLE_NAME);
		s.append(" WHERE instance_id IN " +
				"(SELECT instance_id FROM "+ NPDLConnection.PROCESS_INSTANCE_TABLE_NAME+" WHERE process_id = "+ id+"); ");
		s.append("DELETE FROM "+ NPDLConnection.PROCESS_INSTANCE_TABLE_NAME);
		s.append(" WHERE process_id = "+ id);
		
		PreparedStatement stmt = this.connection.prepareStatement(s.toString());
		
		stmt.execute();			
		stmt.close();
	}
	
	/**
	 * Remove a process instance with the informed id.
	 * @param id identifier
	 */
	public void removeProcessInstance(long id) throws SQLException {
		// The log and current-step rows for the instance are removed before the instance row
		// itself.
		removeProcessInstanceLog(id);		
		String sql = "DELETE FROM "+NPDLConnection.PROCESS_INSTANCE_TABLE_NAME+" WHERE instance_id =  " + id ;		 
		PreparedStatement stmt = this.connection.prepareStatement(sql);
		stmt.execute();		
		stmt.close();
	}
	
	/**
	 * Generates an expression, composed only by actions, rules or 
	 * functions, that represents the execution log of a determined
	 * process.
	 * @param instId process instance identifier
	 * @return an expression that represents the process execution
	 * log
	 */
	public LogExpression getProcessInstanceLog(long instId) throws SQLException, CanceledProcessInstanceException{			
		
		/*Verify if process was cancelled*/		
		
		String sql = "SELECT log.initial_date, log.initial_time FROM " +
					NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
				     + " as log, "+
					NPDLConnection.STEP_TABLE_NAME +
					" as step" +
					" WHERE step.step_type = 'C' AND step.step_description LIKE " + 
						"'" +  NPDLSyntax.CANCELLATION + "' AND " +
						"step.step_id = log.component_id AND log.instance_id = " + instId;
		PreparedStatement stmt = connection.prepareStatement(sql);				
		ResultSet rs = stmt.executeQuery();
		boolean cancelled = rs.next();
		stmt.close();
		if(cancelled)
			throw new CanceledProcessInstanceException();
		else{
			/*When process is not cancelled*/
			
			sql = "SELECT step.step_id, step.step_type,  step.step_description, step.execution_call, "+
						" log.returned_value, log.execution_status, "+
							" log.instance_log_id, log.initial_date, log.initial_time FROM " +
							NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
						     + " as log, "+
							NPDLConnection.STEP_TABLE_NAME +
							" as step WHERE " + 
							" step.step_id = log.component_id AND log.instance_id = " + instId + " ORDER BY log.instance_log_id" ;		
			stmt = connection.prepareStatement(sql);				
			rs = stmt.executeQuery();		 
			 LogExpression logExp = new LogExpression(instId);									 			 
			 Date date = null;
			 // Entries follow instance_log_id order. Type 'R' becomes a rule with a boolean result
			 // and type 'A' an action with its start date. Any other type is read as a function
			 // with an int result. Only the first character of execution_status is kept, so it
			 // must not be empty.
			 while(rs.next()){
			 	long id = rs.getLong("step_id"); 
			 	// step_type decides below which entity the row becomes.
			 	String type = rs.getString("step_type"); 
				try {
					date = completeDateFormat.parse(dateFormat.format(rs.getDate("initial_date")) + " " + timeFormat.format(rs.getTime("initial_time")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			 	// returned_value is read as a boolean for rules and as an int for functions.
			 	if(type.equals("R"))
			 		logExp.addOperand(new Rule(id, rs.getString("step_description"), 
			 								rs.getString("execution_call"), rs.getBoolean("returned_value")),
									rs.getString("execution_status").toCharArray()[0], rs.getLong("instance_log_id"));	 	
			 	else if(type.equals("A"))
			 		logExp.addOperand(new Action(id, rs.getString("step_description"),
											 rs.getString("execution_call")),
									rs.getString("execution_status").toCharArray()[0], rs.getLong("instance_log_id"),
									date);
			 	else
			 		logExp.addOperand(new Function(id, rs.getString("step_description"),
					 			rs.getString("execution_call"), rs.getInt("returned_value")) , 
			 			rs.getString("execution_status").toCharArray()[0], rs.getLong("instance_log_id"));
			 }		 	
			 stmt.close();
			 return logExp;
			
		}		
	}
	

	
	/**
	 * Retrieves all steps that different process instances
	 * have already been executed.
	 * @param instance process instance identifier for which
	 * the execution log will be retrieved
	 * @return an array containing all the steps already 
	 * executed for the retrieved process instance
	 */
	public LogStep[] getProcessInstanceExecutionLog (long instance) throws SQLException{
		
		
		String sql = "SELECT step.step_id, step.step_type,  step.step_description, step.execution_call, "+
		" log.returned_value, log.execution_status, "+
			" log.instance_log_id, log.initial_date, log.initial_time, log.final_date, log.final_time FROM " +
			NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
		     + " as log, "+
			NPDLConnection.STEP_TABLE_NAME +
			" as step WHERE " + 
			" step.step_id = log.component_id AND log.instance_id = " + instance + " ORDER BY log.instance_log_id" ;
		
		
		
		PreparedStatement stmt = connection.prepareStatement(sql);				
		ResultSet rs = stmt.executeQuery();		 
		
		String type;
		Date date = null, finDate = null;
		ArrayList<LogStep> arr = new ArrayList<LogStep>();
		int index = 0;
		while(rs.next()){
			// index is the 1-based position of the entry in log order: the first row gets 1, the
			// third gets 3.
			index++;
		 	long id = rs.getLong("step_id"); 
		 	type = rs.getString("step_type");
		 	LogStep logStep;
		 	try {
				date = completeDateFormat.parse(dateFormat.format(rs.getDate("initial_date")) + " " + timeFormat.format(rs.getTime("initial_time")));
			} catch (ParseException e) {
				e.printStackTrace();
			}		 	
		 	// A null final_date means the step has no end recorded, and the step's final date is
		 	// left null.
		 	if(rs.getDate("final_date") != null)
				try {
					finDate = completeDateFormat.parse(dateFormat.format(rs.getDate("final_date")) + " " + timeFormat.format(rs.getTime("final_time")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			else finDate = null;		 	
		 	if(type.equals("R")){
		 		Rule rule = new Rule(id, rs.getString("step_description"), 
										rs.getString("execution_call"), rs.getBoolean("returned_value"));
		 		logStep = new LogStep(rs.getLong("instance_log_id"), rule, date, finDate, 
		 				index, rs.getString("execution_status").toCharArray()[0]);		 				 		 
		 	}		 		
		 	else if(type.equals("A")){
		 		Action action = new Action(id, rs.getString("step_description"),
									 rs.getString("execution_call"));
		 		logStep = new LogStep(rs.getLong("instance_log_id"), action, date, finDate, 
		 				index, rs.getString("execution_status").toCharArray()[0]);		 		
		 	}		 		
		 	else{
		 		Function function = new Function(id, rs.getString("step_description"),
							 			rs.getString("execution_call"), rs.getInt("returned_value"));
		 		logStep = new LogStep(rs.getLong("instance_log_id"), function, date, finDate, 
		 				index, rs.getString("execution_status").toCharArray()[0]);		 		
		 	}			
			arr.add(logStep);
		}
		stmt.close();
		return arr.toArray(new LogStep[0]);			
	}
		
	/**
	 * Gets all the process instances' identifiers which are currently 
	 * executing informed step.
	 * @param step 
	 * @return all the process instances' identifiers which are currently 
	 * executing step. 
	 */
	public Long[] getProcessInstanceIdentifiersByCurrentStep(long step) throws SQLException{
		Statement stmt = this.connection.createStatement();		
		// There is no DISTINCT here, so an instance listed more than once for the step appears
		// more than once.
		ResultSet resp = stmt.executeQuery("SELECT * FROM "+NPDLConnection.ACTUAL_INSTANCE_STEPS_TABLE_NAME+" WHERE step_id = " + step);
		ArrayList<Long> arr = new ArrayList<Long>();		
		while(resp.next()){
			arr.add(new Long(resp.getLong("instance_id")));
		}
		stmt.close();
		return arr.toArray(new Long[0]);
	}

	/**
	 * Gets all the process instances which already have passed 
	 * by step.
	 * @param step 
	 * @return all the process instances which already have passed 
	 * by step. 
	 */
	public ProcessInstance[] getProcessInstancesByStartedStep(long step) throws SQLException{
		Statement stmt = this.connection.createStatement();		
		// Only entries with status 'S' count as a started step, and DISTINCT lists each instance
		// once even when it started the step several times.
		ResultSet resp = stmt.executeQuery("SELECT DISTINCT instance_id FROM "+NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME+
				" WHERE component_id = "+step+" AND execution_status = 'S'");
		ArrayList<ProcessInstance> arr = new ArrayList<ProcessInstance>();		
		while(resp.next()){
			// An entry is null when the instance row no longer exists, because getProcessInstance
			// returns null then.
			arr.add(getProcessInstance(resp.getLong("instance_id")));
		}
		stmt.close();
		return arr.toArray(new ProcessInstance[0]);
	}
	

	/**
	 * Gets the identifiers of all the process instances who have
	 * already passed by step.
	 * @param step 
	 * @return the identifiers of all the process instances who have
	 * already passed by step, or null if no step is informed. 
	 */
	public Long[] getProcessInstancesIdentifiersByStartedStep(long[] step) throws SQLException{
		// A null or empty array yields null, not an empty array.
		if(step == null || step.length == 0){
			return null;
		}
		// The ids are joined into a comma-separated list for the IN clause; {3, 7, 9} gives
		// "3,7,9".
		String s = String.valueOf(step[0]) ;
		
		for( int i = 1; i < step.length ; i ++){
			s += "," + String.valueOf(step[i]);
		}
		
		Statement stmt = this.connection.createStatement();		
		ResultSet resp = stmt.executeQuery("SELECT DISTINCT instance_id FROM "+NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME+
				" WHERE component_id IN (" + s +") AND execution_status = 'S' ");
		ArrayList<Long> arr = new ArrayList<Long>();		
		while(resp.next()){
			arr.add(new Long(resp.getLong("instance_id")));
		}
		stmt.close();
		return arr.toArray(new Long[0]);	
	}
		
	/**
	 * Gets all the process instances who have already passed by 
	 * step.
	 * @param step 
	 * @return all the process instances who have already passed  
	 * by step, or null if no step is informed. 
	 */
	public ProcessInstance[] getProcessInstancesByStartedStep(long[] step) throws SQLException{
		if(step == null || step.length == 0){
			return null;
		}
		String s = String.valueOf(step[0]) ;
		
		for( int i = 1; i < step.length ; i ++){
			s += "," + String.valueOf(step[i]);
		}
		
		Statement stmt = this.connection.createStatement();		
		ResultSet resp = stmt.executeQuery("SELECT DISTINCT instance_id FROM "+NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME+
				" WHERE component_id IN (" + s +") AND execution_status = 'S' ");
		ArrayList<ProcessInstance> arr = new ArrayList<ProcessInstance>();		
		while(resp.next()){
			arr.add(getProcessInstance(resp.getLong("instance_id")));
		}
		stmt.close();
		return arr.toArray(new ProcessInstance[0]);	
	}
	
	/**
	 * Gets all the process instances which are currently 
	 * executing step.
	 * @param step 
	 * @return all the process instances which are currently 
	 * executing step. 
	 */
	public ProcessInstance[] getProcessInstancesByCurrentStep(long step) throws SQLException{
		Statement stmt = this.connection.createStatement();		
		ResultSet resp = stmt.executeQuery("SELECT * FROM "+NPDLConnection.ACTUAL_INSTANCE_STEPS_TABLE_NAME+" WHERE step_id = " + step);
		ArrayList<ProcessInstance> arr = new ArrayList<ProcessInstance>();		
		while(resp.next()){
			arr.add(getProcessInstance(resp.getLong("instance_id")));
		}
		stmt.close();
		return arr.toArray(new ProcessInstance[0]);
	}
	
	/**
	 * Gets the identifiers of all the process instances which are
	 * currently executing step.
	 * @param step 
	 * @return the identifiers of all the process instances which are
	 * currently executing step, or null if no step is informed. 
	 */
	public Long[] getProcessInstancesIdentifiersByCurrentStep(long[] step) throws SQLException{
		if(step == null || step.length == 0){
			return null;
		}
		String s = String.valueOf(step[0]) ;
		
		for( int i = 1; i < step.length ; i ++){
			s += "," + String.valueOf(step[i]);
		}
		
		Statement stmt = this.connection.createStatement();		
		// DISTINCT lists an instance once even when it is currently on several of the given steps.
		ResultSet resp = stmt.executeQuery("SELECT DISTINCT instance_id FROM "+NPDLConnection.ACTUAL_INSTANCE_STEPS_TABLE_NAME+
				" WHERE step_id IN (" + s +")");
		ArrayList<Long> arr = new ArrayList<Long>();		
		while(resp.next()){
			arr.add(new Long(resp.getLong("instance_id")));
		}
		stmt.close();
		return arr.toArray(new Long[0]);
	}
	
	
	/**
	 * Gets all the process instances which are currently 
	 * executing step.
	 * @param step 
	 * @return all the process instances which are currently 
	 * executing step, or null if no step is informed. 
	 */
	public ProcessInstance[] getProcessInstancesByCurrentStep(long[] step) throws SQLException{
		if(step == null || step.length == 0){
			return null;
		}
		String s = String.valueOf(step[0]) ;
		
		for( int i = 1; i < step.length ; i ++){
			s += "," + String.valueOf(step[i]);
		}
		
		Statement stmt = this.connection.createStatement();		
		ResultSet resp = stmt.executeQuery("SELECT DISTINCT instance_id FROM "+NPDLConnection.ACTUAL_INSTANCE_STEPS_TABLE_NAME+
				" WHERE step_id IN (" + s +")");
		ArrayList<ProcessInstance> arr = new ArrayList<ProcessInstance>();		
		while(resp.next()){
			arr.add(getProcessInstance(resp.getLong("instance_id")));
		}
		stmt.close();
		return arr.toArray(new ProcessInstance[0]);
	}	
	

	/**
	 * Removes a determined process instance log from the database.
	 * @param id process instance's identifier
	 */
	private void removeProcessInstanceLog(long id) throws SQLException	{
		// Two DELETE statements are sent in one execute, one for the log table and one for the
		// current-steps table.
		PreparedStatement stmt = this.getConnection().prepareStatement("DELETE FROM " +NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME+
				" WHERE instance_id = "+ id +"; "+
				" DELETE FROM " + NPDLConnection.ACTUAL_INSTANCE_STEPS_TABLE_NAME+
				" WHERE instance_id = "+id+"; ");
		stmt.execute();
		stmt.close();
	}
	
	
}
