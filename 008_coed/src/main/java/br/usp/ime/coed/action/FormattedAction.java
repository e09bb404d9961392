/*
 * Wraps a Swing action with a name, an optional icon and a mnemonic, and installs it on a toolbar,
 * menu or popup menu. Toolbar buttons get the action name as their tooltip and a raised bevel
 * border that appears only while the mouse is over them. Menu items take the stored mnemonic,
 * which stays at the char default of zero when a constructor without one is used.
 */
package br.usp.ime.coed.action;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Formatted Action. It includes objects to insert on a toolbar and menus
 * 
 *  
 */
public abstract class FormattedAction extends AbstractAction {

	/**
	 * @param name
	 * @param iconPath
	 */
	public FormattedAction(String name, String iconPath) {
		// The icon is loaded from the given file path.
		super(name, new ImageIcon(iconPath));
	}

	/**
	 * @param name
	 * @param mnemonic
	 * @param iconPath
	 */
	public FormattedAction(String name, char mnemonic, String iconPath) {
		super(name, new ImageIcon(iconPath));
		this.mnemonic = mnemonic;
	}

	/**
	 * @param name
	 * @param mnemonic
	 */
	public FormattedAction(String name, char mnemonic) {
		super(name);
		this.mnemonic = mnemonic;
	}

	public AbstractButton addTo(JToolBar toolBar) {
		JButton button = toolBar.add(this);
		// The action name doubles as the tooltip, since toolbar buttons are usually shown by their
		// icon.
		button.setToolTipText((String) getValue(Action.NAME));
		setBorder(button);
		return button;
	}

	public AbstractButton addTo(JMenu menu) {
		JMenuItem menuItem = menu.add(this);
		menuItem.setMnemonic(mnemonic);
		return menuItem;
	}

	public AbstractButton addTo(JPopupMenu menu) {
		JMenuItem menuItem = menu.add(this);
		menuItem.setMnemonic(mnemonic);
		return menuItem;
	}
	
	/**
	 * This is an empty hook that subclasses may override. It has no effect unless they do.
	 */
	public void actionFinalized(){
		//Do nothing
	}

	/**
	 * The border is set once but painted only while hovered, so idle toolbar buttons look flat.
	 */
	protected void setBorder(final JButton button) {
		button.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
		button.setBorderPainted(false);

		MouseAdapter borderPainter = new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				button.setBorderPainted(true);
			}

			public void mouseExited(MouseEvent e) {
				button.setBorderPainted(false);
			}
		};

		button.addMouseListener(borderPainter);
	}

	// -------------------------------------------------------------------------------------

	private char mnemonic;

    public FormattedAction() {
    }

}
