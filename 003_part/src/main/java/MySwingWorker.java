import javax.swing.SwingWorker;

/**
 * Background job that reports its progress in units against a total, and its messages as a
 * property named "LABEL:" + message.
 */
abstract class MySwingWorker extends SwingWorker<Void, Void> {
	private double total = 1, done = 0;

	public synchronized void setTotal(int total) {
		this.total = total > 0 ? total : 1;
		done = 0;
		setProgress(0);
	}

	public void increase() {
		increase(1.0);
	}

	public synchronized void increase(double units) {
		done += units;
		setProgress((int) Math.min(100, 100 * done / total));
	}

	public void fireChange(String msg) {
		firePropertyChange("LABEL:" + msg, null, msg);
	}

	@Override
	public void done() {
	}
}
