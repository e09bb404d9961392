/*
 * Builds a metadata filter from one modal dialog and hands it to the database comparison. Number
 * rows are free text, and choice rows reuse MetaDataInput's lists with the first entry relabelled,
 * so a selected index stands for the same value that MetaDataInput stores. An empty field or "any"
 * adds no criterion, and with no criteria at all null is passed instead of an empty list; a failed
 * comparison shows its message.
 */
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks which metadata the searched fingerprints must have ("any" for no restriction) and starts
 * the search of the database.
 */
public class SearchWindow {
	public SearchWindow() {
		MetaDataList mdl = I3S.sp.getMetaDataList();
		JPanel p = new JPanel(new GridLayout(0, 2, 10, 5));
		// The header and an empty label fill both columns of the first grid row.
		p.add(new JLabel("Search the database " + I3S.getCurrentDir()));
		p.add(new JLabel(""));
		JComponent[] in = new JComponent[mdl.getCnt()];
		for (int i = 0; i < mdl.getCnt(); i++) {
			MetaDataElement e = mdl.get(i);
			if (e.getType() == MetaDataElement.NUMBER) {
				in[i] = new JTextField("", 10);
			} else {
				String[] c = MetaDataInput.choices(e);
				// choices builds a new array on each call, so relabelling here does not change the
				// edit dialog's lists.
				c[0] = "any";
				in[i] = new JComboBox<String>(c);
			}
			p.add(new JLabel(e.getName() + ":"));
			p.add(in[i]);
		}
		if (JOptionPane.showConfirmDialog(I3S.frame, p, "I3S Pattern+: Search", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		MetaDataCompareList mdcl = new MetaDataCompareList();
		for (int i = 0; i < mdl.getCnt(); i++) {
			MetaDataElement e = mdl.get(i);
			if (in[i] instanceof JTextField) {
				String s = ((JTextField) in[i]).getText().trim();
				try {
					// A text that is not a number is reported and dropped, while the other
					// criteria still apply.
					if (s.length() > 0) mdcl.add(new MetaDataElement(e.getName(), e.getType(), Double.valueOf(s), null));
				} catch (NumberFormatException x) {
					JOptionPane.showMessageDialog(I3S.frame, e.getName() + ": " + s + " is not a number; it is ignored.");
				}
			} else if (((JComboBox<?>) in[i]).getSelectedIndex() > 0) {
				mdcl.add(new MetaDataElement(e.getName(), e.getType(), Integer.valueOf(((JComboBox<?>) in[i]).getSelectedIndex()), e.getEnumStrings()));
			}
		}
		// the detailed comparison reads the searched fingerprint from its .fgp file
		I3S.saveResultsPrompt();
		StringBuffer sb = new StringBuffer();
		if (!I3S.sp.compareWithDatabase(mdcl.getCnt() > 0 ? mdcl : null, sb)) JOptionPane.showMessageDialog(I3S.frame, sb);
	}
}
