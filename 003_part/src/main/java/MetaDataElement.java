import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class MetaDataElement implements Comparable<MetaDataElement>
{
	/**
	 * These codes are written to and read from data streams by writeData and readData, so their
	 * values must stay fixed.
	 */
	static final int UNDEFINED = -1;
	static final int YESNO = 0;
	static final int NUMBER = 1;
	static final int SML = 2;
	static final int ENUM = 3;
	String name;
	Number value;
	int type;
	ArrayList<String> enumStrings;
	int maxWidth = -1;
	
	// Creates an empty, undefined MetaDataElement
	public MetaDataElement() {
		this.name = null;
		this.type = UNDEFINED;
		this.value = null;
		this.enumStrings = null;
	    this.maxWidth = -1;
	}
	
	/**
	 * The enum list is copied, but the cached width is kept.
	 */
	public MetaDataElement(MetaDataElement mData) {
		this.name = mData.name;
		this.value = mData.value;
		this.type = mData.type;
		if(mData.enumStrings == null) {
			this.enumStrings = null;
		}
		else {
			this.enumStrings = new ArrayList<String>(mData.enumStrings);
		}
		this.maxWidth = mData.maxWidth;
	}
	
	/**
	 * isSane: check whether the MetaDataElement contains sensible parameters
	 * @return flag to indicate that it is all OK
	 */
	public boolean isSane() {
		// First check that we at least have a name and a type
		// and that the value is not null
		if(this.name == null || this.type == UNDEFINED || this.value == null) {
			return false;
		}
		
		// All types except for an ENUM may have a null or empty list of enumStrings
		// ENUM will have a minimum of 2 entries e.g. male and female
		if(this.type == ENUM) {
			if(this.enumStrings == null || this.enumStrings.size() < 2) {
				return false;
			}
		}
	
		return true;
	}

	/**
	 * MetaDataElement: constructor with input values
	 * @param name -- name of the MetaDataElement
	 * @param type -- enumeration, SMALL_MEDIUM_LARGE, NUMBER, YESNO. If type is
	 *        enumeration, then the allowable strings must be included in the constructor.
	 * @param value -- note that it is a Number and not a double. This allows us to have as type YESNO
	 *        where we can just use Integer.
	 * @param enumStrings -- the allowable enum strings (if the type is ENUM) otherwise it is null
	 */
	public MetaDataElement(String name, int type, Number value, ArrayList<String> enumStrings) {
		// Initialize the MetaDataElement to a nonsense value. If the parameters are not
		// OK, the MetaDataElement remains nonsense.
		this.name = null;
		this.type = UNDEFINED;
		this.value = null;
		this.enumStrings = null;

		// Check the input parameters
		if(type < YESNO || type > ENUM || name == null || name.isEmpty()) {
			JOptionPane.showMessageDialog(I3S.frame, "Parameter error in MetaDataElement::MetaDataElement.");
			System.err.println("MetaDataElement::MetaDataElement: Parameter error in MetaDataElement::MetaDataElement.");
			return;
		}
		this.name = name;
		this.type = type;
		this.value = value;
		this.enumStrings = copyEnumStrings(enumStrings);
	}
 
	
	@Override
	public int compareTo(MetaDataElement meDat)
	{
		// Null names sort before non-null names.
		if(meDat.name == null)
			return 1;
		
		if(this.name == null)
			return -1;
		
		return(this.name.compareTo(meDat.name));
	}

	private ArrayList<String> copyEnumStrings(ArrayList<String> enumStrings) {
		ArrayList<String> mStrings;
		
		if(enumStrings == null) {
			return null;
		}
		
		mStrings = new ArrayList<String>();
		
		for(int i = 0; i < enumStrings.size(); i++) {
			mStrings.add(enumStrings.get(i));
		}
		
		return mStrings;
	}

	/**
	 * copy: copies the current MetaDataElement and returns a reference to it
	 * @return MetaDataElement
	 */
	public MetaDataElement copy() {
		MetaDataElement ret = new MetaDataElement(this.name,this.type,this.value, this.enumStrings);
		
		return ret;
	}
	
	/**
	 * equals method for MetaData
	 * @param m -- MetaDataElement to be matched
	 * @return a flag to indicate that they are the same
	 */
	public boolean equals(MetaDataElement m) {
		if(this.isSane() && m.isSane()) {
			if(this.name.compareTo(m.name) != 0) {
				return false;
			}
			if (this.type != m.type) {
				return false;
			}
			if(this.value.getClass() != m.value.getClass()) {
				return false;
			}
			if(this.value.getClass().getName() == "java.lang.Double") {
				if(this.value.doubleValue() != m.value.doubleValue()) {
					return false;
				}
			}
			if(this.value.getClass().getName() == "java.lang.Integer") {
				if(this.value.intValue() != m.value.intValue()) {
					return false;
				}
			}
			
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * writeData
	 * @param dos: DataOutputStream
	 * @throws IOException
	 */
	public void writeData(DataOutputStream dos) throws IOException {
		byte nameBytes[] = name.getBytes();
		dos.writeInt(nameBytes.length);
		dos.write(nameBytes, 0, nameBytes.length);
		dos.writeInt(type);
		switch(type) {
			case YESNO:
			case SML:
			case ENUM:
				dos.writeInt((Integer) value);
				break;
			case NUMBER:
				dos.writeDouble((Double) value);
				break;
		}
	}

	/**
	 * readData
	 * @param stream: DataInputStream
	 * @throws IOException
	 */
	public void readData(DataInputStream stream) throws IOException {
		int length;
		byte buf[];
		
		length = stream.readInt();
		buf = readBytes(stream, length);

		name = new String(buf);
		type = stream.readInt();
		switch(type) {
			case YESNO:
			case SML:
			case ENUM:
				value = new Integer(stream.readInt());
				break;
			case NUMBER:
				value = new Double(stream.readDouble());
				break;
		}
}

	/**
	 * Reads exactly length bytes and loops because a single read may return fewer. The buffer is
	 * capped at 8192 bytes, so a huge length read from the stream is not allocated up front. A
	 * length of 0 returns an empty array.
	 */
	private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
		if(length < 0) {
			throw new IOException("Invalid name length: " + length);
		}
		byte chunk[] = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while(remaining > 0) {
			int n = stream.read(chunk, 0, Math.min(remaining, chunk.length));
			if(n < 0) {
				// The stream ended before length bytes arrived.
				throw new EOFException();
			}
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	public Number getValue() {
		return value;
	}

	/**
	 * The current value must not be null. The new value must have exactly the same class, so an
	 * Integer cannot replace a Double.
	 */
	public void setValue(Number value) {
		// Simple consistency check
		if(value.getClass().getName().compareTo(this.value.getClass().getName()) != 0) {
			JOptionPane.showMessageDialog(I3S.frame, "Parameter error in MetaDataList::setValue. Value not of the same type");
			System.err.println("MetaDataElement::setValue: Parameter error in MetaDataList::setValue. Value not of the same type");
			return;
		}
		
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The result is cached in maxWidth. Later calls to setType or setEnumStrings do not reset it.
	 * UNDEFINED stays -1 and is recomputed on each call.
	 */
	public int getWidth() {
		// The width is computed only once per metaDataElement; afterwards the
		// remembered value is returned
		if(maxWidth != -1) {
			return maxWidth;
		}
		
		switch(type) {
		case YESNO:
			maxWidth = 7;
			break;
		case SML:
			maxWidth = 7;
			break;
		case NUMBER:
			maxWidth = 6;
			break;
		// The width is the longest string, at least 7 and at most 20. For example, "male" and
		// "female" give 7, and a 25-character string gives 20.
		case ENUM:
			// Here we need to check the strings
			maxWidth = 7;
			for(int i = 0; i < enumStrings.size(); i++) {
				if(enumStrings.get(i).length() > maxWidth) {
					maxWidth = enumStrings.get(i).length();
				}
			}
			
			// Limit the width to at most 20
			if(maxWidth > 20) {
				maxWidth = 20;
			}

			break;
		}

		return maxWidth;
	}

	public ArrayList<String> getEnumStrings() {
		return enumStrings;
	}

	/**
	 * The entry at index ieString is skipped, so a renamed entry does not match itself. Pass -1 to
	 * check every entry.
	 */
	public boolean enumStringExists(String name, int ieString) {
		for(int i = 0; i < enumStrings.size(); i++) {
			if(i != ieString) {
				if(enumStrings.get(i).compareTo(name) == 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * This stores the given list itself, not a copy.
	 */
	public void setEnumStrings(ArrayList<String> enumStrings) {
		this.enumStrings = enumStrings;
	}

	// This method matches both the name and the type
	public boolean isMatch(String mdName, int mdType) {
		if(name.compareTo(mdName) == 0 && mdType == type) {
			return true;
		}
		
		return false;
	}

	/**
	 * writeXML: writes the values of the MetaDataElement to XML
	 * @param fw
	 * @throws IOException 
	 */
	public void writeXML(Writer fw) throws IOException {
		fw.write("        <metadata>\n");
		fw.write("            <name> " + name + " </name>\n");
		fw.write("            <type> ");
		switch(type) {
		case YESNO: fw.write("yesno </type>\n"); break;
		case NUMBER: fw.write("number </type>\n"); break;
		case SML: fw.write("smallmediumlarge </type>\n"); break;
		case ENUM: fw.write("enum \n"); writeEnumXML(fw); fw.write("            </type>\n"); break;
		}
		
		fw.write("        </metadata>\n");
	}

	private void writeEnumXML(Writer fw) throws IOException {
		for(int i = 0; i < enumStrings.size(); i++) {
			fw.write("                <value> " + enumStrings.get(i) + " </value>\n");
		}
	}
}
