/*
 * Converts between a database's metadata.xml and a MetaDataList. read parses the file with the DOM
 * parser and takes each top-level setting from its tag, falling back to the list's built-in value
 * when the tag is missing. It then turns every "metadata" element into a MetaDataElement with a
 * zero start value. write emits the same tags in a fixed layout and leaves each element's XML to
 * the element itself. Neither throws: after printing the exception, read returns null and write
 * returns false.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes a database's metadata.xml: the database name and type, its reference points,
 * the expert settings and the metadata elements (in the form MetaDataElement.writeXML writes).
 */
public class MetaDataXML {
	private String path;

	public MetaDataXML(String path) {
		this.path = path;
	}

	/**
	 * Looks only at direct children and takes the first with this tag; the text of that tag's
	 * first child node is trimmed, so the spaces write puts around each value vanish. An empty tag
	 * gives "" and a missing one null.
	 */
	private static String text(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(tag)) return n.getFirstChild() == null ? "" : n.getFirstChild().getNodeValue().trim();
		return null;
	}

	private static double num(Element parent, String tag, double def) {
		String s = text(parent, tag);
		// A tag holding anything other than a number throws NumberFormatException, which makes
		// read give up and return null.
		return s == null ? def : Double.parseDouble(s);
	}

	private static String esc(String s) {
		// Replaces & before <, so the & inside a freshly written &lt; is not escaped a second
		// time.
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;");
	}

	/** The database's metadata list, or null if the file is missing or cannot be read. */
	public MetaDataList read() {
		try {
			// A missing file returns null without a message; only other failures are printed.
			if (!new File(path).isFile()) return null;
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
			MetaDataList m = new MetaDataList();
			m.databaseName = text(root, "databasename");
			m.databaseType = text(root, "databasetype");
			// The cast truncates, so 3.9 gives 3 reference points.
			m.nrRefs = (int) num(root, "nrrefs", 3);
			for (int i = 0; i < 3; i++)
				if (text(root, "reference" + (i + 1)) != null) m.refs[i] = text(root, "reference" + (i + 1));
			m.nrElements = (int) num(root, "nrelements", m.nrElements);
			m.warpSize = num(root, "warpsize", m.warpSize);
			m.relKeypointDist = num(root, "relkeypointdist", m.relKeypointDist);
			m.maxAllowedDistance = num(root, "maxalloweddistance", m.maxAllowedDistance);
			m.minRelativeDistance = num(root, "minrelativedistance", m.minRelativeDistance);
			m.minRatioArea = num(root, "minratioarea", m.minRatioArea);
			m.maxAllowedAngle = num(root, "maxallowedangle", m.maxAllowedAngle);
			m.minRatioRatio = num(root, "minratioratio", m.minRatioRatio);
			m.maxFillDiff = num(root, "maxfilldiff", m.maxFillDiff);
			// getElementsByTagName searches all descendants in document order, so elements are
			// added in file order wherever they sit below the root.
			NodeList md = root.getElementsByTagName("metadata");
			for (int i = 0; i < md.getLength(); i++) {
				Element e = (Element) md.item(i);
				String type = text(e, "type");
				ArrayList<String> values = null;
				int t = MetaDataElement.UNDEFINED;
				// Types are matched by prefix, so "enumeration" counts as enum; an unrecognised
				// type stays UNDEFINED. A metadata element without a type tag makes text return
				// null and the whole read fail.
				if (type.startsWith("yesno")) t = MetaDataElement.YESNO;
				else if (type.startsWith("number")) t = MetaDataElement.NUMBER;
				else if (type.startsWith("smallmediumlarge")) t = MetaDataElement.SML;
				else if (type.startsWith("enum")) {
					t = MetaDataElement.ENUM;
					values = new ArrayList<String>();
					NodeList v = e.getElementsByTagName("value");
					for (int j = 0; j < v.getLength(); j++) values.add(v.item(j).getTextContent().trim());
				}
				// Numbers start at 0.0 as a Double and every other type at integer 0, the index of
				// "unknown" in the choice lists.
				m.add(new MetaDataElement(text(e, "name"), t, t == MetaDataElement.NUMBER ? (Number) Double.valueOf(0) : Integer.valueOf(0), values));
			}
			return m;
		} catch (Exception e) {
			System.err.println("MetaDataXML::read: cannot read " + path + ": " + e);
			return null;
		}
	}

	public boolean write(MetaDataList m) {
		// Opening the file truncates it and try-with-resources closes it even on error, so a
		// failure part-way leaves a partly written file.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(path), "UTF-8")) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<i3s>\n");
			w.write("    <databasename> " + esc(m.databaseName) + " </databasename>\n");
			w.write("    <databasetype> " + esc(m.databaseType) + " </databasetype>\n");
			w.write("    <nrrefs> " + m.nrRefs + " </nrrefs>\n");
			for (int i = 0; i < 3; i++) w.write("    <reference" + (i + 1) + "> " + esc(m.refs[i]) + " </reference" + (i + 1) + ">\n");
			// Doubles are written by string concatenation, e.g. 400.0 for warpSize, which num
			// parses back.
			w.write("    <nrelements> " + m.nrElements + " </nrelements>\n    <warpsize> " + m.warpSize + " </warpsize>\n");
			w.write("    <relkeypointdist> " + m.relKeypointDist + " </relkeypointdist>\n");
			w.write("    <maxalloweddistance> " + m.maxAllowedDistance + " </maxalloweddistance>\n");
			w.write("    <minrelativedistance> " + m.minRelativeDistance + " </minrelativedistance>\n");
			w.write("    <minratioarea> " + m.minRatioArea + " </minratioarea>\n");
			w.write("    <maxallowedangle> " + m.maxAllowedAngle + " </maxallowedangle>\n");
			w.write("    <minratioratio> " + m.minRatioRatio + " </minratioratio>\n");
			w.write("    <maxfilldiff> " + m.maxFillDiff + " </maxfilldiff>\n    <metadatalist>\n");
			for (int i = 0; i < m.getCnt(); i++) m.get(i).writeXML(w);
			w.write("    </metadatalist>\n</i3s>\n");
			return true;
		} catch (Exception e) {
			System.err.println("MetaDataXML::write: cannot write " + path + ": " + e);
			return false;
		}
	}
}
