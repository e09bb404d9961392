import java.awt.Color;

import javax.swing.JColorChooser;

/**
 * Lets the user pick a drawing colour and hands it to the options window; the title tells which
 * colour it is.
 */
class ColorChooser {
	ColorChooser(Color initial, String title, OptionWindow ow) {
		Color c = JColorChooser.showDialog(ow, title, initial);
		if (c == null) return;
		String t = title.toLowerCase();
		if (t.contains("spot")) ow.setCircleColor(c);
		else if (t.contains("foreground")) ow.setFgPixColor(c);
		else if (t.contains("background")) ow.setBgPixColor(c);
		else if (t.contains("overlay")) ow.setOverlayColor(c);
		else if (t.contains("center")) ow.setCenterColor(c);
		else if (t.contains("control")) ow.setControlColor(c);
		else if (t.contains("reference")) ow.setRefColor(c);
		else if (t.contains("region")) ow.setRegionColor(c);
	}
}
