import java.util.ArrayList;

/** The metadata values a search asks for; a fingerprint matches when it has every one of them. */
public class MetaDataCompareList {
	private ArrayList<MetaDataElement> wanted = new ArrayList<MetaDataElement>();

	public void add(MetaDataElement e) {
		wanted.add(e);
	}

	public int getCnt() {
		return wanted.size();
	}

	public boolean match(MetaDataList mdl) {
		for (MetaDataElement e : wanted) {
			Number n = mdl.getMember(e.getName(), e.getType());
			if (n == null || n.doubleValue() != e.getValue().doubleValue()) return false;
		}
		return true;
	}
}
