/*
 * Horizontal panel with a raised bevel that holds an icon label followed by a small-font text
 * label; setTool refills both from a Tool's icon, mini help and name.
 */
package br.usp.ime.klava.segmentit.gui;

import br.usp.ime.klava.segmentit.util.GUIUtils;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * The status bar has an area to display tips.
 * 
 * @see #labelHelp
 */
public class StatusBar extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel labelHelp;
	private JLabel labelIcon;

	public StatusBar() {
		super();
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		JPanel panelMiniHelp = new JPanel();
		panelMiniHelp.setLayout(new BoxLayout(panelMiniHelp, BoxLayout.X_AXIS));
		panelMiniHelp.setToolTipText(Messages.getMiniHelpTooltip());
		add(panelMiniHelp);

		// icon
		labelIcon = new JLabel();
		// A five-pixel empty margin keeps the icon clear of the bevel and the help text.
		labelIcon.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panelMiniHelp.add(labelIcon);

		// description
		labelHelp = new JLabel();
		labelHelp.setFont(new Font("Dialog", Font.PLAIN, 10));
		panelMiniHelp.add(labelHelp);
	}

	public void setTool(Tool tool) {
		// A Tool built without a mini help has no LONG_DESCRIPTION set, because only selectable
		// tools store one, so getMiniHelp yields null for it.
		labelHelp.setText(GUIUtils.toHTMLString(tool.getMiniHelp()));
		labelIcon.setIcon(tool.getIcon());
		labelIcon.setToolTipText(Messages.getSelectedTool() + ": "
				+ tool.getName());
	}
}
