package br.usp.ime.klava.segmentit.gui;

import br.usp.ime.klava.segmentit.util.GUIUtils;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Represents all possible actions that can be executed by the user.
 * <p>
 * Some tools make the brush select colors from image instead of adding colors.
 */
public enum Tool {
	/**
	 * Brush and eraser.
	 */
	BRUSH_ERASER(Messages.getBrushEraser(), "brush.png",
			Messages.getBrushEraserMiniHelp()),
	/**
	 * Non-selectable tool for the brush color.
	 */
	BRUSH_COLOR(Messages.getBrushColor()),
	/**
	 * Borders brush.
	 */
	BORDERS_BRUSH(Messages.getBordersBrush(), "borders.png",
			Messages.getBordersBrushMiniHelp()),
	/**
	 * Welding brush.
	 */
	WELDING_BRUSH(Messages.getWeldingBrush(), "welding.png",
			Messages.getWeldingBrushMiniHelp()),
	/**
	 * Makes brush configured with pixel's color on image.
	 */
	COLOR_SELECTOR(Messages.getColorSelector(), "selector.png",
			Messages.getColorSelectorMiniHelp()),
	/**
	 * Non-selectable tool that starts the segmentation.
	 */
	SEGMENT(Messages.getSegment(), "segment.png"),
	/**
	 * Hierarchy tool.
	 */
	HIERARCHY(Messages.getHierarchy(), "hierarchy.png",
			Messages.getHierarchyMiniHelp()),
	/**
	 * Changes zoom level.
	 */
	ZOOM(Messages.getZoom(), "zoom.png", Messages.getZoomMiniHelp());

	// whether this enumerator selects an option of a container instead of a
	// function
	private boolean selectable;
	private ImageIcon icon;
	// corresponding action
	private AbstractAction action;
	// necessary for anonymous class to access its own enum and set it selected
	private Tool self = this;

	/**
	 * Constants are built when the enum class loads, so Messages and GUIUtils must be ready by
	 * then.
	 */
	Tool(String name, String iconFilename, String miniHelp, boolean selectable) {
		this.selectable = selectable;
		if (iconFilename != null) {
			icon = GUIUtils.getIcon(iconFilename);
		}
		if (selectable) {
			// Selects this tool in the first active window that is a ToolContainer. If there is
			// none, nothing happens.
			action = new AbstractAction("", icon) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					for (Window w : Window.getWindows()) {
						if (w.isActive() && w instanceof ToolContainer) {
							((ToolContainer) w).setSelectedTool(self);
							break;
						}
					}
				}
			};
			// long description is the mini help
			action.putValue(Action.LONG_DESCRIPTION, miniHelp);
		} else {
			// Non-selectable tools get an action that does nothing. Their behavior lives
			// elsewhere.
			action = new AbstractAction("", icon) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

				}
			};
		}
		// The label text stays empty, so buttons show only the icon. The name is kept as the
		// tooltip and returned by getName.
		action.putValue(Action.SHORT_DESCRIPTION, name);
	}

	/**
	 * Three arguments: a selectable tool with mini help.
	 */
	Tool(String name, String iconFilename, String miniHelp) {
		this(name, iconFilename, miniHelp, true);
	}

	/**
	 * No mini help and not selectable, so getMiniHelp returns null.
	 */
	Tool(String name, String iconFilename) {
		this(name, iconFilename, null, false);
	}

	Tool(String name) {
		this(name, null, null, false);
	}

	public String getName() {
		return (String) action.getValue(Action.SHORT_DESCRIPTION);
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public String getMiniHelp() {
		// Null for tools built without mini help.
		return (String) action.getValue(Action.LONG_DESCRIPTION);
	}

	/**
	 * Returns the action of this tool.
	 */
	public AbstractAction getAction() {
		return action;
	}

	public boolean isSelectable() {
		return selectable;
	}

}
