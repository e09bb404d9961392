/** Matches one fingerprint against one reference; the score is kept in the reference. */
class MatchThread implements Runnable {
	private FingerPrint input, ref;
	private MySwingWorker worker;

	MatchThread(FingerPrint input, FingerPrint ref, MySwingWorker worker) {
		this.input = input;
		this.ref = ref;
		this.worker = worker;
	}

	public void run() {
		if (!MonitorProgress.isCancelled()) ref.match(input);
		worker.increase();
	}
}
