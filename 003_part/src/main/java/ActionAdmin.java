/*
 * Keeps undo and redo stacks of copied snapshots of a fingerprint's reference points, region, key
 * points and segmentation. addAction pushes the state from before a change and empties redo.
 * undoAction moves the current state to redo and restores the top undo snapshot, and redoAction
 * does the reverse.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayDeque;

/** Undo and redo of the annotation: snapshots of the reference points, region, marks and key points. */
class ActionAdmin {
	private static class State {
		Point2D r1, r2, r3;
		Roi roi;
		Keypoints kp;
		Segmentation seg;
	}

	private ArrayDeque<State> undo = new ArrayDeque<State>(), redo = new ArrayDeque<State>();

	private static Segmentation copy(Segmentation s) {
		Segmentation c = new Segmentation();
		// A valid segmentation is copied by writing it to a byte buffer and reading it back.
		// Otherwise, or if that fails, it is rebuilt below from its pixel lists, which hold
		// coordinates as consecutive pairs.
		try {
			if (s.isValid()) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				s.write(new DataOutputStream(bo), new StringBuffer());
				c.read(new DataInputStream(new ByteArrayInputStream(bo.toByteArray())), false, new StringBuffer());
				return c;
			}
		} catch (Exception e) {
			c = new Segmentation();
		}
		int[] fg = s.toArray(false, 0, 0), bg = s.toArray(true, 0, 0);
		for (int i = 0; i < fg.length; i += 2) c.addForegroundPix(fg[i], fg[i + 1]);
		for (int i = 0; i < bg.length; i += 2) c.addBackgroundPix(bg[i], bg[i + 1]);
		return c;
	}

	private static State save(FingerPrint fp) {
		State s = new State();
		s.r1 = new Point2D(fp.ref1.x, fp.ref1.y);
		s.r2 = new Point2D(fp.ref2.x, fp.ref2.y);
		s.r3 = new Point2D(fp.ref3.x, fp.ref3.y);
		s.roi = fp.roi.copy();
		s.kp = fp.keypoints.copy();
		s.seg = copy(fp.seg);
		return s;
	}

	private static void restore(State s, FingerPrint fp) {
		fp.ref1.set(s.r1.x, s.r1.y);
		fp.ref2.set(s.r2.x, s.r2.y);
		fp.ref3.set(s.r3.x, s.r3.y);
		fp.roi = s.roi.copy();
		fp.keypoints = s.kp.copy();
		fp.seg = copy(s.seg);
	}

	/** Remembers the fingerprint as it is before a change. */
	void addAction(FingerPrint fp) {
		undo.push(save(fp));
		redo.clear();
	}

	/** Forgets the last snapshot, for a change that did not happen. */
	void removeAction(FingerPrint fp) {
		if (!undo.isEmpty()) undo.pop();
	}

	void undoAction(FingerPrint fp) {
		if (undo.isEmpty()) return;
		// Example: with A saved before a change to B, undo stores B on redo and shows A; redo then
		// stores A on undo and shows B again.
		redo.push(save(fp));
		restore(undo.pop(), fp);
	}

	void redoAction(FingerPrint fp) {
		if (redo.isEmpty()) return;
		undo.push(save(fp));
		restore(redo.pop(), fp);
	}

	boolean empty() {
		return undo.isEmpty();
	}

	void clearActionBuffer() {
		undo.clear();
		redo.clear();
	}

	void initActionBuffer() {
		clearActionBuffer();
	}
}
