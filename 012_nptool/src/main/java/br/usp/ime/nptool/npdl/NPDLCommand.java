package br.usp.ime.nptool.npdl;

/**
 * Class that represents a NPDL command
 */
public class NPDLCommand {

	/**
	 * Command to be executed
	 */
	private String command;
	
	/**
	 * Commands types:
	 * 2 = SQL expression
	 * 1 = NPDL expression
	 */
	private short type;
	
	/** Creates a new instance of NPDLCommand */
	protected NPDLCommand(String command, short type) 
	{
		// A null command is stored as an empty string, so getCommand() never returns null.
		this.command = command == null ? "" : command;
		// Any short is accepted; only 1 (NPDL) and 2 (SQL) have named constants below.
		this.type = type;
	}

	/**
	 * @return the command
	 */
	protected String getCommand() {
		return command;
	}

	/**
	 * @param command the command to set
	 */
	protected void setCommand(String command) {
		// Same null-to-empty rule as the constructor.
		this.command = command == null ? "" : command;
	}

	/**
	 * @return the type
	 */
	protected short getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	protected void setType(short type) {
		this.type = type;
	}
	

	/**
	 * Command type of a NPDL expression
	 */
	protected static short NDPL_COMMAND_TYPE = 1;
	
	/**
	 * Command type of a SQL expression
	 */
	protected static short SQL_COMMAND_TYPE = 2;	
}
