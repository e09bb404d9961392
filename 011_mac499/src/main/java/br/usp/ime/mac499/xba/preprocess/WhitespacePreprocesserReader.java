/*
 * Turns indentation into explicit block markers while passing the text through. After each newline
 * it counts the next line's leading spaces and compares them with a stack of open indentation
 * levels. It then emits '{' or '}' markers just before that newline. read pulls characters through
 * readChar, which tracks row and column and rejects tabs. computeNumberOfIndentOrDedent updates
 * the stack and the pending marker counts, and read drains those counts first. At end of input
 * every open block is closed and a final newline is emitted.
 */
package br.usp.ime.mac499.xba.preprocess;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

public class WhitespacePreprocesserReader extends Reader {
	private final int indentChar = '{';
	private final int dedentChar = '}';
	
	private static final int NO_CHAR = -2;
	
	private final Reader reader;
	
	private int currIndentation;
	private Stack<Integer> indentStack;
	private int leadingChar;
	private int nIndent;
	private int nDedent;
	private boolean waitingNewLine;
	
	private int currRow;
	private int currCol;
	
	private boolean endReached;
	
	public WhitespacePreprocesserReader(Reader reader) {
		this.reader = reader;
		
		currIndentation = 0;
		indentStack = new Stack<Integer>();
		leadingChar = NO_CHAR;
		nIndent = nDedent = 0;
		waitingNewLine = false;
		currRow = 1;
		currCol = 1;
		
		indentStack.push(0);
	}
	
	@Override
	public int read(char buffer[], int offset, int toRead) throws IOException {
		int nRead = 0;
		
		if(endReached) {
			return -1;
		}
		
		while(nRead < toRead) {
			int currChar = NO_CHAR;
			
			// Output order within each step: indent markers, dedent markers, the held newline, the
			// line's leading spaces, the read-ahead character, then fresh input.
			if(nIndent > 0) {
				currChar = indentChar;
				nIndent--;
			} else if(nDedent > 0) {
				currChar = dedentChar;
				nDedent--;
			} else if(waitingNewLine) {
				waitingNewLine = false;
				currChar = '\n';
			} else {
				if(currIndentation > 0) {
					currChar = ' ';
					currIndentation--;
				} else if(leadingChar != NO_CHAR) {
					currChar = leadingChar;
					leadingChar = NO_CHAR;
				} else {
					// The first line's leading spaces arrive here and pass through unmeasured,
					// since indentation is counted only after a newline.
					currChar = readChar();
					if(currChar == -1) {
                        currChar = '\n';
                    }
				}

				// The newline is held back until the next line's indentation is known,
				// so that indent/dedent markers are emitted before it.
				if(currChar == '\n') {
					waitingNewLine = true;
					
					while((leadingChar = readChar()) == ' ') {
						currIndentation++;
					}
					
					// A blank line (spaces, then a line end) is not measured, so it neither opens
					// nor closes a block; its line end later comes back through this branch.
					if(leadingChar == '\n' || leadingChar == '\r') {
						continue;
					}

					// Indentation 0 closes every open block; the -1 kept in leadingChar then ends
					// the stream after the markers and the newline.
					if(leadingChar == -1) {
			            currIndentation = 0;
			        }
					
					computeNumberOfIndentOrDedent(currIndentation);
					continue;
				}
			}

			if(currChar == -1)  {
                endReached = true;
				break;
			}
			
			buffer[offset + nRead] = (char)currChar;
			nRead++;
		}
		
		if(nRead > 0) {
			return nRead;
		} else {
			return -1;
		}
	}

	int readChar() throws IOException {
		int c = reader.read();
		
		if(c == '\t') {
			// currCol advances only after a character is accepted, so the column is the tab's own:
			// a leading tab gives row 1, column 1.
			throw new InvalidCharacterException('\t', currRow, currCol);
		} else if(c == '\n') {
		    currRow++;
		    // Reset to 1, the column of the first character of the next line.
		    currCol = 1;
		} else {
			currCol++;
		}
		
		return c;
	}

	void computeNumberOfIndentOrDedent(int newIndentation) {
		nDedent = nIndent = 0;
		
		if(newIndentation > indentStack.peek()) {
			indentStack.push(newIndentation);
			nIndent = 1;
		} else if(newIndentation < indentStack.peek()) {
            // Example: levels [0, 4, 9, 14] and new indentation 4 pop 14 and 9, giving two
            // dedents; levels [0, 4] and 2 pop 4, land on 0 and fail.
            do {
                indentStack.pop();
                nDedent++;
            } while(newIndentation < indentStack.peek());
					
			if(newIndentation != indentStack.peek()) {
			    throw new BadDedentException(currRow);
			}
		}
	}
	
	@Override
	public void close() throws IOException {
		reader.close();
	}

	public char indentChar() {
		return (char)indentChar;
	}
	
	public char dedentChar() {
		return (char)dedentChar;
	}
	
	public static class InvalidCharacterException extends RuntimeException {
		private static final long serialVersionUID = -3717268111492243815L;
        public final int row;
		public final int col;
		
		public InvalidCharacterException(char c, int row, int col) {
			super("Invalid Character [" + c + "] at line " + row + " column " + col);
			this.row = row;
			this.col = col;
		}
	}

	public static class BadDedentException extends RuntimeException {
        private static final long serialVersionUID = -3717268111492243815L;
        public final int row;
        
        public BadDedentException(int row) {
            super("Bad dedent near line " + row);
            this.row = row;
        }
    }
	
    public static class BadDedenting extends RuntimeException {
        private static final long serialVersionUID = 6427493877053188149L;
    }
}
