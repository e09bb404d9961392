/*
 * Builds a dialog, owned by the shared SegmentationContainer instance, holding a centered label
 * with the tool title, version and icon; constructing it is enough to display it.
 */
package br.usp.ime.klava.segmentit.gui;

import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * "About" window: the program's name, icon and version.
 */
public class About extends JDialog {
	private static final long serialVersionUID = 1L;

	public About() {
		super(SegmentationContainer.getInstance(), Messages.getAbout());
		JLabel label = new JLabel(Messages.getToolTitle() + " " + Messages.getVersion(),
				Tool.SEGMENT.getIcon(), SwingConstants.CENTER);
		label.setToolTipText(Messages.getSiteTooltip());
		label.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
		add(label, BorderLayout.CENTER);
		// Disposing on close frees the dialog, so each opening needs a new instance.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Packing comes before positioning because centering uses the packed size.
		pack();
		setLocationRelativeTo(SegmentationContainer.getInstance());
		setVisible(true);
	}
}
