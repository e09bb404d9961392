import java.util.ArrayList;
import java.util.Collections;

/**
 * Ranks the scores of one test image against the references and tells where the references of
 * the same individual (same folder) end up.
 */
class ScoreEval {
	private static class Entry implements Comparable<Entry> {
		String file;
		int idx;
		double score;

		public int compareTo(Entry e) {
			return Double.compare(score, e.score);
		}
	}

	private ArrayList<Entry> list;
	private int cnt = 0, realScore = 0, minScore = 0;
	boolean top1, top2, top3, top5, top10, top20;

	ScoreEval(int n) {
		list = new ArrayList<Entry>(n);
	}

	void add(String file, int idx, double score) {
		Entry e = new Entry();
		e.file = file;
		e.idx = idx;
		e.score = score;
		list.add(e);
	}

	void sort() {
		Collections.sort(list);
	}

	/**
	 * Counts the references of the given individual; the real score adds up their ranks (1 is
	 * best), the minimal score is what the ranks would add up to if they all came first.
	 */
	void calcScores(String individual) {
		int best = 0;
		cnt = realScore = minScore = 0;
		for (int i = 0; i < list.size(); i++) {
			if (individual != null && individual.equals(ImageFilePair.getLastDirectory(list.get(i).file))) {
				cnt++;
				realScore += i + 1;
				minScore += cnt;
				if (best == 0) best = i + 1;
			}
		}
		top1 = best > 0 && best <= 1;
		top2 = best > 0 && best <= 2;
		top3 = best > 0 && best <= 3;
		top5 = best > 0 && best <= 5;
		top10 = best > 0 && best <= 10;
		top20 = best > 0 && best <= 20;
	}

	String print(String testFile, String individual, int max) {
		String nl = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder("Test image: " + testFile + " (" + individual + ")" + nl);
		for (int i = 0; i < list.size() && i < max; i++)
			sb.append(String.format("%3d  %10.3f  %s%s", i + 1, list.get(i).score, list.get(i).file, nl));
		return sb.append(nl).toString();
	}

	int getCnt() {
		return cnt;
	}

	int getRealScore() {
		return realScore;
	}

	int getMinScore() {
		return minScore;
	}
}
