package br.usp.ime.nptool.npdl;

import br.usp.ime.nptool.database.NPDLConnection;
import br.usp.ime.nptool.exceptions.InvalidNPDLCommandException;
import br.usp.ime.nptool.exceptions.NPDLAnalyserException;
import br.usp.ime.nptool.exceptions.NPDLInvalidExpressionException;
import br.usp.ime.nptool.exceptions.NPDLLexicalException;
import br.usp.ime.nptool.exceptions.NPDLSyntacticException;

import java.sql.SQLException;

/**
 * Work with some rules to break NPDL commands.
 */
public class NPDLParser {
	
	public static String getSQLStatement(String commandsNPDL, NPDLConnection connection) throws SQLException {
		if(commandsNPDL == null) return null;
		
		int begin = 0;
		int end = 0;
		
		while((begin = commandsNPDL.indexOf("/*")) != -1) {
			if((end = commandsNPDL.indexOf("*/", begin + 2)) == -1) throw new SQLException("Comment block wasn't closed.");
			String withoutComment = commandsNPDL.substring(0,begin);
			if(end+2 < commandsNPDL.length()) withoutComment += " "+ commandsNPDL.substring(end + 2);
			commandsNPDL = withoutComment;
		}
		
		String [] lines = commandsNPDL.split(";");
		String actualLine = "";
		NPDLCommand newCommand = null;
		
		for(int i = 0; i < lines.length ; i++) {
			newCommand = null;
			// CR, LF and tab become spaces, so a statement spread over several lines reaches the
			// analyser as a single line.
			lines[i] = lines[i].replaceAll("\r"," ");
			lines[i] = lines[i].replaceAll("\n"," ");
			lines[i] = lines[i].replaceAll("\t"," ");
			lines[i] = lines[i].trim();
			
			if(lines[i].compareTo("") != 0) {
				try{
					newCommand = NPDLSyntacticAnalyser.analyseCommand(lines[i], connection);
				}catch(NPDLLexicalException nle) {
					throw new SQLException(nle.getMessage());
				}catch(NPDLSyntacticException nse) {
					throw new SQLException(nse.getMessage());
				}catch(NPDLInvalidExpressionException nse) {
					throw new SQLException(nse.getMessage());
				}catch(NPDLAnalyserException nse) {
					throw new SQLException(nse.getMessage());
				}catch(InvalidNPDLCommandException e) {
					actualLine += lines[i] + "; ";
				}
			}
			
			// newCommand is reset at the top of each pass, so blank or passed-through lines never
			// append the previous command again.
			if(newCommand != null) actualLine += newCommand.getCommand() + "; ";
		}
		
		// Input that is empty or only comments yields an empty string, not null.
		return actualLine;
	}
	
}
