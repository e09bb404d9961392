/*
 * Swing helpers for loading icons from the classpath, attaching one key listener to a whole
 * component tree, and turning newlines into HTML line breaks.
 */
package br.usp.ime.klava.segmentit.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.ImageIcon;

public class GUIUtils {
	public static ImageIcon getIcon(String iconFilename) {
		URL url = GUIUtils.class.getClassLoader().getResource(iconFilename);
		return new ImageIcon(url);
	}

	public static void addKeyListenerRecursively(Component component, KeyListener listener) {
		// Walks the children depth-first, so only components present at call time get the
		// listener; components added later do not.
		component.addKeyListener(listener);
		if (component instanceof Container) {
			Container container = (Container) component;
			for (Component child : container.getComponents())
				addKeyListenerRecursively(child, listener);
		}
	}

	public static String toHTMLString(String originalMessage) {
		// Swing renders text that starts with <html> as HTML, so each newline becomes a <br> line
		// break.
		return new StringBuilder("<html>").append(originalMessage.replaceAll("\n", "<br>")).append("</html>")
				.toString();
	}
}
