/*
 * Shows one modal dialog that edits a fingerprint's metadata values and comment, with one row per
 * element of the database's list and the fingerprint's current value as the start value. The
 * constructor does all the work: it builds the rows, blocks until the dialog closes, and only on
 * OK writes the fields back into the fingerprint's own list and comment buffer. The outcome is
 * kept in a static flag, so a caller reads isCancelled() after construction to learn whether
 * anything was stored.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Edits the comment and the metadata values of a fingerprint, one field per element of the
 * database's metadata list. Choices are stored as numbers: 0 is unknown, then 1, 2, ... in the
 * order shown.
 */
public class MetaDataInput {
	/**
	 * Static, so it holds the result of the most recent dialog of any instance.
	 */
	private static boolean cancelled = false;

	/** The choices shown for a yes/no, small/medium/large or enumeration element. */
	static String[] choices(MetaDataElement e) {
		ArrayList<String> c = new ArrayList<String>();
		c.add("unknown");
		if (e.getType() == MetaDataElement.YESNO) { c.add("yes"); c.add("no"); }
		if (e.getType() == MetaDataElement.SML) { c.add("small"); c.add("medium"); c.add("large"); }
		if (e.getType() == MetaDataElement.ENUM) c.addAll(e.getEnumStrings());
		return c.toArray(new String[0]);
	}

	public MetaDataInput(FingerPrint fp, MetaDataList mdl) {
		MetaDataList values = fp.getMetaDataList();
		JPanel fields = new JPanel(new GridLayout(0, 2, 10, 5));
		// Indexed like mdl; the write-back loop casts in[i] by the same element types, so both
		// loops must keep this order.
		JComponent[] in = new JComponent[mdl.getCnt()];
		for (int i = 0; i < mdl.getCnt(); i++) {
			MetaDataElement e = mdl.get(i);
			// Looked up by the database element's name and type; null when the fingerprint has no
			// such element, which leaves the field empty or the first choice selected.
			Number v = values.getMember(e.getName(), e.getType());
			if (e.getType() == MetaDataElement.NUMBER) {
				in[i] = new JTextField(v == null ? "" : v.toString(), 10);
			} else {
				JComboBox<String> cb = new JComboBox<String>(choices(e));
				// A value past the last choice keeps the first item, "unknown", selected: an
				// enumeration of two strings has three choices, so a stored 3 is shown as unknown.
				if (v != null && v.intValue() < cb.getItemCount()) cb.setSelectedIndex(v.intValue());
				in[i] = cb;
			}
			fields.add(new JLabel(e.getName() + ":"));
			fields.add(in[i]);
		}
		JTextArea comment = new JTextArea(fp.getComment().toString(), 5, 40);
		comment.setLineWrap(true);
		JPanel p = new JPanel(new BorderLayout(10, 10));
		p.add(fields, BorderLayout.NORTH);
		p.add(new JLabel("Comment:"), BorderLayout.CENTER);
		p.add(new JScrollPane(comment), BorderLayout.SOUTH);
		cancelled = JOptionPane.showConfirmDialog(I3S.frame, p, "I3S Pattern+: Metadata and comment", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION;
		if (cancelled) return;
		for (int i = 0; i < mdl.getCnt(); i++) {
			MetaDataElement e = mdl.get(i);
			if (e.getType() == MetaDataElement.NUMBER) {
				// An empty field leaves the stored number as it was; text that is not a number is
				// reported and skipped while the other fields are still stored.
				String s = ((JTextField) in[i]).getText().trim();
				try {
					if (s.length() > 0) values.setMember(e.getName(), e.getType(), Double.valueOf(s));
				} catch (NumberFormatException x) {
					JOptionPane.showMessageDialog(I3S.frame, e.getName() + ": " + s + " is not a number and was not stored.");
				}
			} else {
				// The selected index is what gets stored, so choosing "unknown" stores 0.
				values.setMember(e.getName(), e.getType(), Integer.valueOf(((JComboBox<?>) in[i]).getSelectedIndex()));
			}
		}
		// The comment is replaced inside the object getComment returns rather than swapped for a
		// new one.
		fp.getComment().setLength(0);
		fp.getComment().append(comment.getText());
		I3S.sp.changeMade(true);
	}

	public static boolean isCancelled() {
		return cancelled;
	}
}
