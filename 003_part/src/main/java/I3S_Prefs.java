/*
 * Reads and writes the program's user options through the Java Preferences API, in one per-user
 * node named "I3SP+_Options", using the key strings held in the constants at the end of the class.
 * Each getter looks up the node again and passes a fixed default to the Preferences call, so a
 * first run with nothing stored still gets a usable value. Each putter writes one key straight to
 * that node. The getters and putters keep no fields of their own, so the backing store is their
 * only shared state, and a value a putter writes is what the matching getter next returns. Only
 * the thread count, the data-directory string and the add-a-directory path change or check a value
 * before storing it; every other value is stored exactly as given.
 */
import java.util.prefs.Preferences;

/**
 * Every member is static, so callers reach the options through the class itself and never need an
 * instance.
 */
public class I3S_Prefs {
	
	public static int getVersionNumber() {
		// Returns 410 when no version number has been stored yet; only putVersionNumber writes
		// this key.
		return(Preferences.userRoot().node("I3SP+_Options").getInt(CurrentVersionTag, 410));
	}

	/**
	 * Stays false until putConvertorHasExecuted runs once; no method here writes false back, so
	 * the flag only ever goes one way.
	 */
	public static boolean getConvertorHasExecuted() {
		return(Preferences.userRoot().node("I3SP+_Options").getBoolean(ConvertorExecTag, false));
	}

	/**
	 * The default of 4 is returned as is and is not clamped against the processor count; only
	 * values written through putNrOfThreads are clamped.
	 */
	public static int getNrOfThreads() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(NrOfThreadsTag, 4));
	}

	/**
	 * Holds a list of directories joined with ';', built by addToDataDirs; it is the empty string
	 * when nothing has been stored, so callers must handle "" before splitting.
	 */
	public static String getDataDirs() {
		return(Preferences.userRoot().node("I3SP+_Options").get(DataDirsTag, ""));
	}

	/**
	 * Species, View and DbPart all default to 0 when unset; any int a putter stored comes back
	 * unchecked.
	 */
	public static int getSpecies() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(SpeciesTag, 0));
	}

	public static int getNrBatchResults() {
		// Defaults to 20 when no batch result count has been stored.
		return(Preferences.userRoot().node("I3SP+_Options").getInt(NrBatchResultsTag, 20));
	}

	public static int getView() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(ViewTag, 0));
	}

	public static int getDbPart() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(DbPartTag, 0));
	}

	/**
	 * Logging defaults to off, while AllOrBest, Top50 and AutoZoom below default to true.
	 */
	public static boolean getLogging() {
		return(Preferences.userRoot().node("I3SP+_Options").getBoolean(LoggingTag, false));
	}

	public static boolean getAllOrBest() {
		return(Preferences.userRoot().node("I3SP+_Options").getBoolean(AllOrBestTag, true));
	}
	public static boolean getTop50() {
		return(Preferences.userRoot().node("I3SP+_Options").getBoolean(Top50Tag, true));
	}

	public static boolean getAutoZoomOn() {
		return(Preferences.userRoot().node("I3SP+_Options").getBoolean(AutoZoomTag, true));
	}

	/**
	 * The getters from here to getOverlayBlue come in groups of three, red, green and blue, for
	 * each named colour. The putters store whatever int they get, so a stored component is not
	 * guaranteed to lie between 0 and 255. This group, Ref, defaults to (0, 0, 255).
	 */
	public static int getRefRed() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(RefRedTag, 0));
	}

	public static int getRefGreen() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(RefGreenTag, 0));
	}

	public static int getRefBlue() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(RefBlueTag, 255));
	}
	/**
	 * The Region components default to (0, 255, 0).
	 */
	public static int getRegionRed() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(RegionRedTag, 0));
	}

	public static int getRegionGreen() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(RegionGreenTag, 255));
	}

	public static int getRegionBlue() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(RegionBlueTag, 0));
	}
	/**
	 * The Circle components default to (255, 0, 0), the same as Center below.
	 */
	public static int getCircleRed() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(CircleRedTag, 255));
	}

	public static int getCircleGreen() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(CircleGreenTag, 0));
	}

	public static int getCircleBlue() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(CircleBlueTag, 0));
	}
	public static int getCenterRed() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(CenterRedTag, 255));
	}

	public static int getCenterGreen() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(CenterGreenTag, 0));
	}

	public static int getCenterBlue() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(CenterBlueTag, 0));
	}
	/**
	 * The Control components default to (255, 255, 0).
	 */
	public static int getControlRed() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(ControlRedTag, 255));
	}

	public static int getControlGreen() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(ControlGreenTag, 255));
	}

	public static int getControlBlue() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(ControlBlueTag, 0));
	}
	/**
	 * Fg defaults to (0, 0, 255) and Bg, below, to (255, 0, 0).
	 */
	public static int getFgRed() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(FgRedTag, 0));
	}

	public static int getFgGreen() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(FgGreenTag, 0));
	}

	public static int getFgBlue() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(FgBlueTag, 255));
	}
	public static int getBgRed() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(BgRedTag, 255));
	}

	public static int getBgGreen() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(BgGreenTag, 0));
	}

	public static int getBgBlue() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(BgBlueTag, 0));
	}
	/**
	 * The Overlay components default to (255, 255, 255), the highest value in each component.
	 */
	public static int getOverlayRed() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(OverlayRedTag, 255));
	}

	public static int getOverlayGreen() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(OverlayGreenTag, 255));
	}

	public static int getOverlayBlue() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(OverlayBlueTag, 255));
	}
	/**
	 * Defaults to 0 when no line width has been stored.
	 */
	public static int getLineWidth() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(LineWidthTag, 0));
	}

	public static int getResWindowSize() {
		// ResWindowSize defaults to 3 and ResFocusPerc to 5; putResWindowSize and
		// putResFocusPercentage store their values with no range check.
		return(Preferences.userRoot().node("I3SP+_Options").getInt(ResWindowSizeTag, 3));
	}

	public static int getResFocusPercentage() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(ResFocusPercTag, 5));
	}

	public static boolean getFileOrFolder() {
		return(Preferences.userRoot().node("I3SP+_Options").getBoolean(FileOrFolderTag, false));
	}

	/**
	 * With nothing stored, the window size is 1600 by 1200.
	 */
	public static int getWinSizeX() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(WinXTag, 1600));
	}

	public static int getWinSizeY() {
		return(Preferences.userRoot().node("I3SP+_Options").getInt(WinYTag, 1200));
	}

	public static boolean getExpertMenu() {
		return(Preferences.userRoot().node("I3SP+_Options").getBoolean(ExpertMenuTag, false));
	}

	public static int getUpdateCheck() {
		// Stored as an int, not a boolean, and defaults to 1.
		return(Preferences.userRoot().node("I3SP+_Options").getInt(UpdateCheckTag, 1));
	}


	public static void putVersionNumber(int versionNrInt) {
		Preferences.userRoot().node("I3SP+_Options").putInt(CurrentVersionTag, versionNrInt);
	}

	/**
	 * Always writes true and takes no argument; there is no matching call to clear the flag.
	 */
	public static void putConvertorHasExecuted() {
		Preferences.userRoot().node("I3SP+_Options").putBoolean(ConvertorExecTag, true);
	}

	/**
	 * Stores nr after clamping it to the range from 1 to twice the number of available processors.
	 * For example, on 8 processors an nr of 0 is stored as 1 and an nr of 20 is stored as 16.
	 */
	public static void putNrOfThreads(int nr) {
		// sanity check:
		int availableThreads = Runtime.getRuntime().availableProcessors();
		// The lower bound is applied first, but the two checks cannot both fire, because
		// availableProcessors is at least 1.
		if (nr < 1) nr = 1;
		if (nr > 2*availableThreads) nr = 2*availableThreads;
		Preferences.userRoot().node("I3SP+_Options").putInt(NrOfThreadsTag, nr);
	}

	/**
	 * Preferences.put throws NullPointerException on a null value, so a null argument is stored as
	 * the empty string, which getDataDirs treats as "no directories".
	 */
	public static void putDataDirs(String string) {
		if (string != null) {
			Preferences.userRoot().node("I3SP+_Options").put(DataDirsTag, string);
		} else {
			Preferences.userRoot().node("I3SP+_Options").put(DataDirsTag, "");
		}
	}
	/**
	 * Appends newDataDir to the ';'-joined list unless it is null, empty or already present. For
	 * example, with "a;b" stored, adding "c" stores "a;b;c", and adding "b" leaves the list
	 * unchanged.
	 */
	public static void addToDataDirs(String newDataDir) {
		if ((newDataDir == null) || (newDataDir.length() == 0)) return;

		String oldDataDirs = getDataDirs();
		// An empty list is handled apart from the others so that the stored string never starts
		// with a stray ';'.
		if (oldDataDirs.length() > 0) {
			String [] oldDataDirsList = oldDataDirs.split(";");
			// The duplicate test is an exact, case-sensitive string match against each entry, so
			// "/x" and "/x/" count as two different directories.
			for (int i = 0; i < oldDataDirsList.length; i++) {
				// if newDataDir is already there, we don't put it there
				if (oldDataDirsList[i].compareTo(newDataDir) == 0) return;
			}
			// This return stops the code from falling through to the single-entry write below,
			// which would replace the whole list.
			putDataDirs(oldDataDirs + ";" + newDataDir);
			return;
		}
		// oldDataDirs length was 0, so we can put newDataDir there
		putDataDirs(newDataDir);
	}

	/**
	 * The putters from here on write their argument unchanged, with no range checks, unlike
	 * putNrOfThreads.
	 */
	public static void putSpecies(int newSpecies) {
		Preferences.userRoot().node("I3SP+_Options").putInt(SpeciesTag, newSpecies);
	}

	public static void putNrBatchResults(int newNrBatchResults) {
		Preferences.userRoot().node("I3SP+_Options").putInt(NrBatchResultsTag, newNrBatchResults);
	}

	public static void putView(int newView) {
		Preferences.userRoot().node("I3SP+_Options").putInt(ViewTag, newView);
	}

	public static void putDbPart(int newDbPart) {
		Preferences.userRoot().node("I3SP+_Options").putInt(DbPartTag, newDbPart);
	}
	
	public static void putWinSizeX(int newWinSizeX) {
		Preferences.userRoot().node("I3SP+_Options").putInt(WinXTag, newWinSizeX);
	}
	
	public static void putWinSizeY(int newWinSizeY) {
		Preferences.userRoot().node("I3SP+_Options").putInt(WinYTag, newWinSizeY);
	}

	public static void putAutoZoomOn(boolean val) {
		Preferences.userRoot().node("I3SP+_Options").putBoolean(AutoZoomTag, val);
	}
	
	public static void putExpertMenu(boolean val) {
		Preferences.userRoot().node("I3SP+_Options").putBoolean(ExpertMenuTag, val);
	}
	
	public static void putUpdateCheck(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(UpdateCheckTag, val);
	}

	public static void putLogging(boolean val) {
		Preferences.userRoot().node("I3SP+_Options").putBoolean(LoggingTag, val);
	}
	public static void putAllOrBest(boolean val) {
		Preferences.userRoot().node("I3SP+_Options").putBoolean(AllOrBestTag, val);
	}
	public static void putTop50(boolean val) {
		Preferences.userRoot().node("I3SP+_Options").putBoolean(Top50Tag, val);
	}

	/**
	 * The colour components are stored as given, with no clamping, so a value such as 300 or -1 is
	 * read back as is by the matching getter.
	 */
	public static void putRefRed(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(RefRedTag, val);
	}
	public static void putRefGreen(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(RefGreenTag, val);
	}
	public static void putRefBlue(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(RefBlueTag, val);
	}

	public static void putRegionRed(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(RegionRedTag, val);
	}
	public static void putRegionGreen(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(RegionGreenTag, val);
	}
	public static void putRegionBlue(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(RegionBlueTag, val);
	}

	public static void putCircleRed(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(CircleRedTag, val);
	}
	public static void putCircleGreen(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(CircleGreenTag, val);
	}
	public static void putCircleBlue(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(CircleBlueTag, val);
	}

	public static void putCenterRed(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(CenterRedTag, val);
	}
	public static void putCenterGreen(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(CenterGreenTag, val);
	}
	public static void putCenterBlue(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(CenterBlueTag, val);
	}

	public static void putControlRed(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(ControlRedTag, val);
	}
	public static void putControlGreen(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(ControlGreenTag, val);
	}
	public static void putControlBlue(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(ControlBlueTag, val);
	}

	public static void putFgRed(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(FgRedTag, val);
	}
	public static void putFgGreen(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(FgGreenTag, val);
	}
	public static void putFgBlue(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(FgBlueTag, val);
	}

	public static void putBgRed(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(BgRedTag, val);
	}
	public static void putBgGreen(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(BgGreenTag, val);
	}
	public static void putBgBlue(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(BgBlueTag, val);
	}
	
	public static void putOverlayRed(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(OverlayRedTag, val);
	}
	public static void putOverlayGreen(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(OverlayGreenTag, val);
	}
	public static void putOverlayBlue(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(OverlayBlueTag, val);
	}
	public static void putLineWidth(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(LineWidthTag, val);
	}

	public static void putResWindowSize(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(ResWindowSizeTag, val);
	}

	public static void putResFocusPercentage(int val) {
		Preferences.userRoot().node("I3SP+_Options").putInt(ResFocusPercTag, val);
	}

	public static void putFileOrFolder(boolean val) {
		Preferences.userRoot().node("I3SP+_Options").putBoolean(FileOrFolderTag, val);
	}

	/**
	 * These strings are the names under which each value is kept in the store. Renaming one leaves
	 * any earlier stored value under the old name, so the getter falls back to its default.
	 */
	private static final String CurrentVersionTag = "CurrentVersion";
	private static final String ConvertorExecTag = "ConvertorExec";
	private static final String NrOfThreadsTag = "NrOfThreads";
	private static final String DataDirsTag = "DataDirs";

	private static final String SpeciesTag = "Species";
	private static final String LoggingTag = "Logging";
	private static final String Top50Tag = "Top50";
	private static final String AutoZoomTag = "AutoZoomOn";
	private static final String AllOrBestTag = "AllOrBest";
	private static final String NrBatchResultsTag = "NrBatchResults";
	private static final String RefRedTag = "RefRed";
	private static final String RefGreenTag = "RefGreen";
	private static final String RefBlueTag = "RefBlue";
	private static final String RegionRedTag = "RegionRed";
	private static final String RegionGreenTag = "RegionGreen";
	private static final String RegionBlueTag = "RegionBlue";
	private static final String CircleRedTag = "CircleRed";
	private static final String CircleGreenTag = "CircleGreen";
	private static final String CircleBlueTag = "CircleBlue";
	private static final String ControlRedTag = "ControlRed";
	private static final String ControlGreenTag = "ControlGreen";
	private static final String ControlBlueTag = "ControlBlue";
	private static final String CenterRedTag = "CenterRed";
	private static final String CenterGreenTag = "CenterGreen";
	private static final String CenterBlueTag = "CenterBlue";
	private static final String FgRedTag = "FgRed";
	private static final String FgGreenTag = "FgGreen";
	private static final String FgBlueTag = "FgBlue";
	private static final String BgRedTag = "BgRed";
	private static final String BgGreenTag = "BgGreen";
	private static final String BgBlueTag = "BgBlue";
	private static final String OverlayRedTag = "OverlayRed";
	private static final String OverlayGreenTag = "OverlayGreen";
	private static final String OverlayBlueTag = "OverlayBlue";
	private static final String FileOrFolderTag = "FileOrFolder";
	private static final String LineWidthTag = "LineWidth";
	private static final String ResWindowSizeTag = "ResWindowSize";
	private static final String ResFocusPercTag = "ResFocusPerc";
	
	private static final String ViewTag = "View";
	private static final String DbPartTag = "DbPart";
	/**
	 * The stored key strings do not always match the constant names: these two are "WinSizeX" and
	 * "WinSizeY", and UpdateCheckTag below is "UpdateCheckOption".
	 */
	private static final String WinXTag = "WinSizeX";
	private static final String WinYTag = "WinSizeY";
	private static final String ExpertMenuTag = "ExpertMenu";
	private static final String UpdateCheckTag = "UpdateCheckOption";
	
}
