import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The databases the user knows (kept in the preferences): make a new one, pick an existing
 * folder or choose from the list. A database is a folder with a metadata.xml.
 */
public class DbManager {
	static final String METADATA = "metadata.xml";

	/** The known database folders, or an empty array. */
	public static String[] allDataDirs() {
		ArrayList<String> l = new ArrayList<String>();
		for (String s : I3S_Prefs.getDataDirs().split(";"))
			if (s.length() > 0) l.add(s);
		return l.toArray(new String[0]);
	}

	private static File chooseFolder(String title) {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle(title);
		if (fc.showDialog(I3S.frame, "Select") != JFileChooser.APPROVE_OPTION) return null;
		return fc.getSelectedFile();
	}

	/**
	 * Makes a new database in a folder the user chooses (created if missing) and remembers it.
	 * Returns its path, or null if the user gives up or it cannot be written.
	 */
	public static String makeNew() {
		File dir = chooseFolder("Choose or type the folder of the new database");
		if (dir == null) return null;
		if (new File(dir, METADATA).exists()) {
			JOptionPane.showMessageDialog(I3S.frame, dir + " already holds a database.");
			return null;
		}
		MetaDataList m = new MetaDataList();
		JTextField name = new JTextField(dir.getName(), 20), type = new JTextField("", 20);
		JTextField[] refs = { new JTextField(m.getRef1()), new JTextField(m.getRef2()), new JTextField(m.getRef3()) };
		JComboBox<String> nr = new JComboBox<String>(new String[] { "3", "2" });
		JPanel p = new JPanel(new GridLayout(0, 2, 10, 5));
		p.add(new JLabel("Database name:"));
		p.add(name);
		p.add(new JLabel("Species / type:"));
		p.add(type);
		p.add(new JLabel("Number of reference points:"));
		p.add(nr);
		for (int i = 0; i < 3; i++) {
			p.add(new JLabel("Reference point " + (i + 1) + ":"));
			p.add(refs[i]);
		}
		if (JOptionPane.showConfirmDialog(I3S.frame, p, "I3S Pattern+: New database", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return null;
		m.databaseName = name.getText().trim();
		m.databaseType = type.getText().trim();
		m.nrRefs = Integer.parseInt((String) nr.getSelectedItem());
		for (int i = 0; i < 3; i++) m.refs[i] = refs[i].getText().trim();
		if (!dir.isDirectory() && !dir.mkdirs() || !new MetaDataXML(new File(dir, METADATA).getPath()).write(m)) {
			JOptionPane.showMessageDialog(I3S.frame, "Could not write the new database in " + dir);
			return null;
		}
		I3S_Prefs.addToDataDirs(dir.getPath());
		return dir.getPath();
	}

	/** Lets the user pick a folder that holds a database and remembers it. */
	public static String selectExisting() {
		File dir = chooseFolder("Choose the folder of an existing database");
		if (dir == null) return null;
		if (!new File(dir, METADATA).isFile()) {
			JOptionPane.showMessageDialog(I3S.frame, dir + " holds no database (" + METADATA + " is missing).");
			return null;
		}
		I3S_Prefs.addToDataDirs(dir.getPath());
		return dir.getPath();
	}

	/** Lets the user choose one of the known databases, or another or a new one. */
	public static String selectFromList() {
		String other = "Select another existing database...", create = "Create a new database...";
		ArrayList<String> l = new ArrayList<String>(java.util.Arrays.asList(allDataDirs()));
		l.add(other);
		l.add(create);
		Object o = JOptionPane.showInputDialog(I3S.frame, "Choose the database:", "I3S Pattern+: Databases",
				JOptionPane.QUESTION_MESSAGE, null, l.toArray(), l.get(0));
		if (o == null) return null;
		if (o == other) return selectExisting();
		if (o == create) return makeNew();
		return (String) o;
	}
}
