/*
 * Non-modal progress dialog whose constructor shows it at once and returns, so the job can run
 * while it is open. Static state links it to the job: the constructor clears the cancel flag and
 * makes itself current, and setLabel writes to whichever dialog is current. exit disposes the
 * dialog and lets go of current only if no newer monitor has taken over.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Progress window of a long job. It may offer a Cancel button and a choice of the number of
 * threads used while the job runs. The job asks isCancelled() between its steps.
 */
public class MonitorProgress {
	/**
	 * Volatile because the Cancel button sets it on the event thread while the job reads it from
	 * its own thread.
	 */
	private static volatile boolean cancelled = false;
	private static MonitorProgress current = null;
	private JDialog dialog;
	private JProgressBar bar = new JProgressBar(0, 100);
	private JLabel label = new JLabel(" ");

	/** Plain download monitor. */
	public MonitorProgress() {
		this("Downloading update", "Downloading...", false, false);
	}

	public MonitorProgress(String title, String text, boolean threadChoice, boolean cancellable) {
		cancelled = false;
		current = this;
		if (text != null) label.setText(text);
		bar.setStringPainted(true);
		dialog = new JDialog(I3S.frame, title);
		JPanel p = new JPanel(new BorderLayout(10, 10));
		p.add(label, BorderLayout.NORTH);
		p.add(bar, BorderLayout.CENTER);
		JPanel south = new JPanel(new FlowLayout());
		if (threadChoice) {
			// Starts at the saved thread count, at least 1, and ranges from 1 to twice the
			// processors, e.g. 1 to 8 on four cores; each change goes straight to
			// Database.setTempNrThreads.
			final JSpinner threads = new JSpinner(new SpinnerNumberModel(Math.max(1, I3S_Prefs.getNrOfThreads()), 1,
					2 * Runtime.getRuntime().availableProcessors(), 1));
			threads.addChangeListener(e -> Database.setTempNrThreads((Integer) threads.getValue()));
			south.add(new JLabel("Threads:"));
			south.add(threads);
		}
		if (cancellable) {
			JButton cancel = new JButton("Cancel");
			cancel.addActionListener(e -> cancelled = true);
			south.add(cancel);
		}
		p.add(south, BorderLayout.SOUTH);
		p.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		dialog.setContentPane(p);
		dialog.setSize(450, 150);
		dialog.setLocation(300, 200);
		dialog.setVisible(true);
	}

	/**
	 * Expects a percentage, as the bar's range is 0 to 100.
	 */
	public void setValue(int v) {
		bar.setValue(v);
	}

	public static void setLabel(String s) {
		if (current != null) current.label.setText(s);
	}

	public static boolean isCancelled() {
		return cancelled;
	}

	/** A new job starts uncancelled. */
	public static void resetPrio() {
		cancelled = false;
	}

	public void exit() {
		dialog.dispose();
		// A monitor closed after a newer one was opened leaves the newer one current.
		if (current == this) current = null;
	}
}
