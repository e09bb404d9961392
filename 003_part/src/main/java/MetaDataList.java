import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A list of metadata elements. The database's list (from metadata.xml) also holds the database
 * name and type, the reference points and the expert settings of key point extraction and
 * matching; a fingerprint's list holds the values of its elements.
 */
public class MetaDataList {
	private ArrayList<MetaDataElement> list = new ArrayList<MetaDataElement>();
	String databaseName = null, databaseType = null;
	String[] refs = { "first reference", "second reference", "third reference" };
	int nrRefs = 3;
	int nrElements = 35;
	double warpSize = 400, relKeypointDist = 0.05;
	double maxAllowedDistance = 0.01, minRelativeDistance = 1.5, minRatioArea = 0.5;
	double maxAllowedAngle = 30, minRatioRatio = 0.5, maxFillDiff = 0.25;
	double[] grayConversion = { 0.299, 0.587, 0.114 };

	public int getCnt() {
		return list.size();
	}

	public MetaDataElement get(int i) {
		return list.get(i);
	}

	public void add(MetaDataElement e) {
		list.add(e);
	}

	public String getName(int i) {
		return list.get(i).getName();
	}

	public int getType(int i) {
		return list.get(i).getType();
	}

	/** The value of the element with this name and type, or null if there is none. */
	public Number getMember(String name, int type) {
		for (MetaDataElement e : list)
			if (e.isMatch(name, type)) return e.getValue();
		return null;
	}

	/** Sets the value of the element with this name and type, adding the element if needed. */
	public void setMember(String name, int type, Number value) {
		for (MetaDataElement e : list)
			if (e.isMatch(name, type)) {
				e.value = value;
				return;
			}
		list.add(new MetaDataElement(name, type, value, null));
	}

	public void readData(DataInputStream dis) throws IOException {
		list.clear();
		int n = dis.readInt();
		if (n < 0) throw new IOException("Corrupt metadata");
		for (int i = 0; i < n; i++) {
			MetaDataElement e = new MetaDataElement();
			e.readData(dis);
			list.add(e);
		}
	}

	public void writeData(DataOutputStream dos) throws IOException {
		dos.writeInt(list.size());
		for (MetaDataElement e : list) e.writeData(dos);
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getDatabaseType() {
		return databaseType;
	}

	public String getRef1() {
		return refs[0];
	}

	public String getRef2() {
		return refs[1];
	}

	public String getRef3() {
		return refs[2];
	}

	public int getNrRefs() {
		return nrRefs;
	}

	public int getNrElements() {
		return nrElements;
	}

	public double getWarpSize() {
		return warpSize;
	}

	public double getRelKeypointDist() {
		return relKeypointDist;
	}

	public double getMaxAllowedDistance() {
		return maxAllowedDistance;
	}

	public double getMinRelativeDistance() {
		return minRelativeDistance;
	}

	public double getMinRatioArea() {
		return minRatioArea;
	}

	public double getMaxAllowedAngle() {
		return maxAllowedAngle;
	}

	public double getMinRatioRatio() {
		return minRatioRatio;
	}

	public double getMaxFillDiff() {
		return maxFillDiff;
	}

	public double[] getGrayConversion() {
		return grayConversion;
	}
}
