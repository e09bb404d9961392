/*
 * Builds the main window's menu bar and handles every item in one listener. Each item is
 * registered with this object, and actionPerformed dispatches on the action command, which for
 * these items is their label, so a label in createMenuBar must match its case text exactly. The
 * expert items are added only if that preference is set when the bar is built. Most actions go to
 * the application object, its image panel or its database; a few open dialogs.
 */
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/** The menu bar of the main window. The expert menu items show only in expert mode. */
public class I3SMenu implements ActionListener {
	/**
	 * Stays null until createMenuBar runs. menu needs it set first, and setEnabled does nothing
	 * while it is null.
	 */
	private JMenuBar bar = null;

	JMenuBar createMenuBar() {
		bar = new JMenuBar();
		JMenu m = menu("File", KeyEvent.VK_F);
		item(m, "Open image", KeyEvent.VK_O);
		item(m, "Save", KeyEvent.VK_S);
		item(m, "Print", KeyEvent.VK_P);
		m.addSeparator();
		item(m, "Exit", KeyEvent.VK_Q);

		m = menu("Edit", KeyEvent.VK_E);
		item(m, "Undo", KeyEvent.VK_Z);
		item(m, "Redo", KeyEvent.VK_Y);
		m.addSeparator();
		item(m, "Edit metadata", KeyEvent.VK_M);
		item(m, "Rename file", 0);
		item(m, "Insert in database", KeyEvent.VK_I);
		item(m, "Close image", KeyEvent.VK_W);
		m.addSeparator();
		item(m, "Move selection up", KeyEvent.VK_UP);
		item(m, "Move selection down", KeyEvent.VK_DOWN);
		item(m, "Move selection left", KeyEvent.VK_LEFT);
		item(m, "Move selection right", KeyEvent.VK_RIGHT);

		m = menu("Database", KeyEvent.VK_D);
		item(m, "Search", KeyEvent.VK_F);
		item(m, "Update database", KeyEvent.VK_U);
		item(m, "Change database", 0);
		m.addSeparator();
		item(m, "Recreate thumbnails", 0);
		item(m, "Redo current individual", 0);
		item(m, "Batch process metadata", 0);
		if (I3S_Prefs.getExpertMenu()) {
			m.addSeparator();
			item(m, "Evaluate database", 0);
			item(m, "Evaluate with references per individual", 0);
			item(m, "Redo database", 0);
			item(m, "Batch compare", 0);
			item(m, "Process batch results", 0);
		}

		m = menu("Options", KeyEvent.VK_T);
		item(m, "Result options", 0);
		item(m, "General options", 0);

		m = menu("Help", KeyEvent.VK_H);
		item(m, "Manual", KeyEvent.VK_F1);
		JMenu ex = new JMenu("Explanations");
		String[] topics = { "Number of key points", "Warp size", "Relative key point distance", "Maximum allowed distance",
				"Minimum relative distance", "Minimum ratio area", "Maximum fill difference", "Number of reference points" };
		for (String t : topics) item(ex, t, 0);
		m.add(ex);
		item(m, "Check for updates", 0);
		item(m, "About", 0);
		return bar;
	}

	private JMenu menu(String name, int mnemonic) {
		JMenu m = new JMenu(name);
		m.setMnemonic(mnemonic);
		bar.add(m);
		return m;
	}

	private void item(JMenu m, String name, int key) {
		JMenuItem i = new JMenuItem(name);
		// Items with key 0 get no shortcut. F1 needs no modifier and every other key is used with
		// Ctrl, so Search is Ctrl+F, while F is also the File menu's mnemonic.
		if (key != 0) i.setAccelerator(KeyStroke.getKeyStroke(key, key == KeyEvent.VK_F1 ? 0 : ActionEvent.CTRL_MASK));
		i.addActionListener(this);
		m.add(i);
	}

	/** Enables or disables the whole menu bar, for instance while a job runs. */
	public void setEnabled(boolean enabled) {
		if (bar != null)
			for (int i = 0; i < bar.getMenuCount(); i++) bar.getMenu(i).setEnabled(enabled);
	}

	/**
	 * Returns -1 when the dialog is cancelled or the text is not a whole number, after telling the
	 * user. Callers treat results below one as giving up.
	 */
	private static int askNumber(String question, int def) {
		String s = JOptionPane.showInputDialog(I3S.frame, question, "" + def);
		if (s == null) return -1;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(I3S.frame, s + " is not a number.");
			return -1;
		}
	}

	public void actionPerformed(ActionEvent e) {
		String c = e.getActionCommand();
		StringBuffer sb = new StringBuffer();
		// Same labels and order as the first seven Explanations items, because the index of the
		// match is what ShowExplanation receives. The eighth topic has its own case below.
		String[] topics = { "Number of key points", "Warp size", "Relative key point distance", "Maximum allowed distance",
				"Minimum relative distance", "Minimum ratio area", "Maximum fill difference" };
		// These labels have no case in the switch, so only the explanation opens.
		for (int i = 0; i < topics.length; i++)
			if (topics[i].equals(c)) new ShowExplanation(null, i);
		switch (c) {
		case "Open image": I3S.openImage(); break;
		case "Save":
			// sb is new for each event and collects the failure reason that is shown to the user.
			if (!I3S.sp.writeFingerprint(sb)) JOptionPane.showMessageDialog(I3S.frame, sb);
			break;
		case "Print": I3S.sp.printFile(); break;
		case "Exit": I3S.exit(); break;
		case "Undo": I3S.sp.undoAction(); break;
		case "Redo": I3S.sp.redoAction(); break;
		case "Edit metadata": I3S.sp.editMetaData(); break;
		case "Rename file": I3S.sp.renameFile(); break;
		case "Insert in database":
			if (!I3S.sp.insertInDatabase(sb)) JOptionPane.showMessageDialog(I3S.frame, sb);
			break;
		// The user can save results before the image is closed.
		case "Close image":
			I3S.saveResultsPrompt();
			I3S.sp.close();
			break;
		case "Move selection up": I3S.sp.moveSelected(0, -1); break;
		case "Move selection down": I3S.sp.moveSelected(0, 1); break;
		case "Move selection left": I3S.sp.moveSelected(-1, 0); break;
		case "Move selection right": I3S.sp.moveSelected(1, 0); break;
		case "Search":
			// The image is checked before the fingerprint, so without an image only the first
			// message shows.
			if (!I3S.sp.imageOk()) JOptionPane.showMessageDialog(I3S.frame, "No data to compare. Open an image first.");
			else if (!I3S.sp.fpOk(sb)) JOptionPane.showMessageDialog(I3S.frame, sb);
			else new SearchWindow();
			break;
		case "Update database": I3S.updateDatabase(); break;
		case "Change database":
			I3S.saveResultsPrompt();
			// The image is closed and the new database is finalized and loaded, in that order,
			// only when the change succeeds.
			if (I3S.db.changeDatabase(null)) {
				I3S.sp.close();
				I3S.finalizeDatabaseChange();
				I3S.updateDatabase();
			}
			break;
		case "Recreate thumbnails": I3S.redoThumbnails(); break;
		case "Redo current individual": I3S.redoIndividual(); break;
		case "Batch process metadata": I3S.db.batchProcessMetadata(); break;
		case "Evaluate database": I3S.evalDatabase(); break;
		case "Evaluate with references per individual": {
			int refs = askNumber("Number of reference images per individual:", 1);
			// Example: 0 references skips the second question; 3 references with 100 iterations
			// runs the evaluation; cancelling either question does nothing.
			int iterations = refs < 1 ? -1 : askNumber("Number of iterations:", 100);
			if (iterations > 0) I3S.evalDatabase2(refs, iterations);
			break;
		}
		case "Redo database": I3S.redoDatabase(); break;
		case "Batch compare": I3S.batchCompare(); break;
		case "Process batch results": I3S.db.processBatchResults(); break;
		case "Result options": new OptionWindow(0); break;
		case "General options": new OptionWindow(1); break;
		case "Number of reference points": new ShowExplanation(null, 0, "reference points explained"); break;
		case "Manual": {
			// The manual is looked up in the folder named by the environment variable. Any failure
			// to open it, such as a missing file or no desktop support, ends in a message rather
			// than an exception.
			File f = new File(System.getenv(I3S.envvar) + File.separator + I3S.manual);
			try {
				Desktop.getDesktop().open(f);
			} catch (Exception x) {
				JOptionPane.showMessageDialog(I3S.frame, "Could not open the manual " + f + ".");
			}
			break;
		}
		case "Check for updates": new Updates(); break;
		case "About": new AboutI3S(); break;
		}
	}
}
