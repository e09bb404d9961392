/*
 * A modal dialog that draws a colored partition of a region hierarchy over the input image and
 * lets the user change which partition is shown. The constructor builds the widgets, then
 * buildHierarchy creates a HierarchyManager from the graph plus an optional initial partition or
 * label array, and refreshHierarchyGUI resets the threshold slider and repaints the partition
 * layer. Slider moves, criterion radios, wheel turns, popup Refine/Merge and brush strokes on
 * release all go through the manager and then repaint. The static instance connects the shared
 * Undo/Redo actions to the open dialog; it is set in the constructor and cleared on dispose or
 * windowClosed. Subclasses change behavior through the protected hooks.
 */
package br.usp.ime.klava.segmentit.gui;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.gui.actions.Redo;
import br.usp.ime.klava.segmentit.gui.actions.Undo;
import br.usp.ime.klava.segmentit.structures.HierarchyManager;
import br.usp.ime.klava.segmentit.structures.HierarchyNode;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.util.GUIUtils;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;
import br.usp.ime.klava.segmentit.util.HierarchyState;
import br.usp.ime.klava.segmentit.util.LoggerBuilder;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;

/**
 * This class represents the window to manage segmentation via hierarchy.
 * 
 * It shows the input image with the selected partition painted over it; builds
 * the hierarchy and handles its undo and redo operations; and lets the user
 * navigate the hierarchy by threshold, refining, merging and welding regions.
 */
public class SegmentViaHierarchy extends JDialog implements ChangeListener,
ActionListener, MouseListener, MouseWheelListener, MouseMotionListener,
ToolContainer, WindowListener {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerBuilder.getLogger();

	/**
	 * Represents the currently open window, used to handle the undo and redo 
	 * operations
	 */
    private static SegmentViaHierarchy instance = null;

    /**
     * zoomIn doubles zoomLevel only while it is below this value, so starting from 1.0 the level
     * stops at 1024 after ten doublings (512 < 1024 gives 1024, and 1024 < 1024 stops).
     */
    private static final int MAX_ZOOM = 1024;

	/**
	 * Percent start value of the opacity slider, whose range is 0 to 100; dividing by 100 gives an
	 * alpha of 0.8 for the partition layer.
	 */
	private static final int INITIAL_OPACITY = 80;

	/**
	 * Represents the width to the image input
	 */
    private final int width;

	/**
	 * Represents the height to the image input
	 */
    private final int height;

    /**
     * Vertical toolbar that holds the buttons made by createToolButton.
     */
    private final JToolBar toolbox;

    /**
     * Decides what left and right presses on the image do: zoom in and out for ZOOM, painting and
     * the context menu for WELDING_BRUSH, which is the default.
     */
    private Tool selectedTool;

    /**
     * Maps each tool to its button so setSelectedTool can move the highlight border from the old
     * button to the new one.
     */
    private final HashMap<Tool, JButton> tools;

    private final StatusBar statusBar;

    /**
     * Viewport of the image scroll pane; zoom and zoomReset read its size and position to keep a
     * chosen image point centered.
     */
    private final JViewport viewport;

	/**
	 * Label to paint the input image
	 */
    private final JLabel labelInput;

    /**
     * Icon of the input image on the bottom layer; it is rescaled on every zoom change.
     */
    private final ZoomableImageIcon imageIconInput;

	/**
	 * Label to paint the basins after selected a node
	 */
    private final JLabel labelBasins;

    /**
     * Replaced by a new icon each time refreshHierarchyGUI runs, and null until the first one
     * exists, which is why updateOpacity checks it.
     */
    private ZoomableImageIcon imageIconBasins;

	/**
	 * The MarkersEditor must be equal in the width and height to the image input.
	 * Represents the objects in the image inserted by user
	 */
    private final MarkersEditor imageIconWelding;

	/**
	 * The labelWelding must be equal in the width and height to the image input.
	 * Represents the image with the markers inserted by user
	 */
    private final JLabel labelWelding;

    /**
     * Stacks three labels at the same origin: input image on the default layer, the partition on
     * layer 1 and brush strokes on layer 6, so strokes paint above the partition. It is the only
     * component whose mouse events the handlers act on.
     */
    private final JLayeredPane panelImages;

    /**
     * Shows the slider index, not the hierarchy weight that the index maps to.
     */
    private final JLabel labelThresholdValue;

	/**
	 * Represents the range of threshold to show to user 
	 */
    private final JSlider sliderThreshold;

    /**
     * Opacity in percent, 0 to 100, read whenever the partition icon is created or updated.
     */
    protected final JSlider sliderOpacity;

    /**
     * Shown only when a selected pixel was passed in; its state is forwarded to the manager before
     * repainting.
     */
    private final JCheckBox checkDisplayOnlySelectedRegion;

    /**
     * Scale from image pixels to screen pixels, changed only by doubling, halving or reset to 1.
     * Mouse positions are divided by it to get image coordinates.
     */
    private double zoomLevel = 1.0;

    /**
     * Keeps exactly one criterion radio selected at a time.
     */
    private final ButtonGroup criteria;

    private final JPanel panelCriteria;

    /**
     * Lets undo and redo reselect the radio of a restored criterion; every criterion that can
     * appear in a state must have an entry here.
     */
    private final HashMap<HierarchyCriterion, JRadioButton> criteriaRadioButtonsMap;

    /**
     * Right-click popup holding Refine and Merge, enabled per pixel before it is shown.
     */
    private final JPopupMenu menuContext;

    private final JMenuItem menuItemRefine;

    private final JMenuItem menuItemMerge;

    /**
     * Recreated by each buildHierarchy call; holds the hierarchy, the current threshold and
     * criterion, and the undo/redo states.
     */
    protected HierarchyManager hierarchyManager;

    /**
     * Image x of the last right-click, stored so the popup actions, which run after mousePressed
     * returns, still know which pixel was clicked.
     */
    private Integer eventX;

    /**
     * Image y of the last right-click, read by the popup actions together with eventX.
     */
    private Integer eventY;

    /**
     * At most one of this and labels is non-null; buildHierarchy uses whichever is set to choose
     * the HierarchyManager constructor.
     */
    private final Pixel[][] initialPartition;

    private final int[] labels;

    /**
     * Source of the width and height to which every image layer is sized.
     */
    protected final PrimitiveCatchmentBasinsGraph graph;

    protected final BufferedImage inputImage;

    /**
     * Debug tree view, created only when debug logging is enabled; it stays null otherwise, so
     * every use is null-checked.
     */
    private JTreeHierarchy jTreeHierarchy;

    /**
     * Uses neither labels nor an initial partition, so the manager is built from the graph and
     * image alone and the display-only checkbox is hidden.
     */
    public SegmentViaHierarchy(final PrimitiveCatchmentBasinsGraph graph, final BufferedImage inputImage,
    		final BufferedImage markersImage) {
    	this(graph, inputImage, markersImage, null, null, null);
    }

    /**
     * Seeds the hierarchy with a label array; the initial partition stays null.
     */
    public SegmentViaHierarchy(final PrimitiveCatchmentBasinsGraph graph, final BufferedImage inputImage,
    		final BufferedImage markersImage, final int[] labels, final Point selectedPixel) {
    	this(graph, inputImage, markersImage, labels, null, selectedPixel);
    }

    /**
     * Seeds the hierarchy with a pixel partition; labels stay null.
     */
    public SegmentViaHierarchy(final PrimitiveCatchmentBasinsGraph graph, final BufferedImage inputImage,
    		final BufferedImage markersImage, final Pixel[][] initialPartition, final Point selectedPixel) {
    	this(graph, inputImage, markersImage, null, initialPartition, selectedPixel);
    }

    /**
     * The order of steps matters: the tool buttons must exist before setSelectedTool looks them
     * up, and the checkbox, sliders and partition label must exist before buildHierarchy, which
     * sets the checkbox visibility and calls refreshHierarchyGUI. The init hook runs only after
     * all of this.
     */
    public SegmentViaHierarchy(final PrimitiveCatchmentBasinsGraph graph, final BufferedImage inputImage,
    		final BufferedImage markersImage, final int[] labels, final Pixel[][] initialPartition, final Point selectedPixel) {
        // Application modal with the main segmentation window as owner, so the rest of the
        // application takes no input while this dialog is open.
        super(SegmentationContainer.getInstance(), Messages.getHierarchicalSegmentation(),
				Dialog.ModalityType.APPLICATION_MODAL);

    	// Passing both seeds is rejected at once with a RuntimeException, before any widget is
    	// built.
    	if (initialPartition != null && labels != null) {
    		throw new RuntimeException("initialPartition and labels cannnot be both not null at the same time");
    	}

        // Set first so the static undo and redo route to this dialog; a newer dialog overwrites
        // it.
        instance = this;
        setIconImage(Tool.HIERARCHY.getIcon().getImage());

        // Size comes from the graph, not the image; every layer and the zoom arithmetic use these
        // values.
        width = graph.getWidth();
        height = graph.getHeight();

        this.graph = graph;
        this.inputImage = inputImage;

        this.initialPartition = initialPartition;
        this.labels = labels;

        // Menu
        final JMenuBar menu = new JMenuBar();
        setJMenuBar(menu);
        final JMenu menuEdit = new JMenu(Messages.getEdit());
        menu.add(menuEdit);
		// Ctrl+Z and Ctrl+Y trigger the shared Undo and Redo actions, which call the static
		// methods below.
		createMenuItem(menuEdit, Undo.getInstance(),
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
		createMenuItem(menuEdit, Redo.getInstance(),
                KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
		// Both start disabled because the new hierarchy has no recorded states yet.
		Undo.getInstance().setEnabled(false);
		Redo.getInstance().setEnabled(false);

		final JPanel main = new JPanel();
        main.setLayout(new BorderLayout());
        add(main, BorderLayout.CENTER);

        // Status bar
        statusBar = new StatusBar();
        main.add(statusBar, BorderLayout.SOUTH);

        // Toolbox
        toolbox = new JToolBar();
        toolbox.setOrientation(SwingConstants.VERTICAL);
        toolbox.setFloatable(false);
        toolbox.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        main.add(toolbox, BorderLayout.WEST);
        tools = new HashMap<Tool, JButton>();
        // Default tool
        createToolButton(Tool.WELDING_BRUSH);
        // Must follow createToolButton, because setSelectedTool fetches the tool's button from the
        // tools map to highlight it.
        setSelectedTool(Tool.WELDING_BRUSH);
        // Zoom
        createToolButton(Tool.ZOOM);

        // Scroll panel and images
        panelImages = new JLayeredPane();
        // Sizes at zoom 1; zoom later resets these bounds and the preferred size so the scroll
        // bars follow.
        panelImages.setBounds(0, 0, (int) (width * zoomLevel), (int) (height * zoomLevel));
        panelImages.addMouseListener(this);
        panelImages.addMouseMotionListener(this);
        panelImages.addMouseWheelListener(this);
        panelImages.setAutoscrolls(true);
        panelImages.setPreferredSize(new Dimension((int) (width * zoomLevel), (int) (height * zoomLevel)));
        panelImages.setAlignmentX(Component.CENTER_ALIGNMENT);
        final JScrollPane scrollPaneImagens = new JScrollPane(panelImages,
        		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPaneImagens.setBorder(BorderFactory.createEmptyBorder());
        scrollPaneImagens.setBounds(0, 0, (int) (width * zoomLevel), (int) (height * zoomLevel));
        scrollPaneImagens.setAlignmentX(Component.CENTER_ALIGNMENT);
        viewport = scrollPaneImagens.getViewport();
        main.add(scrollPaneImagens, BorderLayout.CENTER);
        imageIconInput = new ZoomableImageIcon(inputImage);
        labelInput = new JLabel(imageIconInput);
        labelInput.setBounds(0, 0, (int) (width * zoomLevel), (int) (height * zoomLevel));
        panelImages.add(labelInput, JLayeredPane.DEFAULT_LAYER);
        labelBasins = new JLabel();
        labelBasins.setBounds(0, 0, (int) (width * zoomLevel), (int) (height * zoomLevel));
        panelImages.add(labelBasins, Integer.valueOf(1));
        // The brush canvas has the image's size, so marked-pixel coordinates match hierarchy
        // coordinates.
        imageIconWelding = new MarkersEditor(width, height);
        imageIconWelding.setBrushColor(Color.BLACK);
        labelWelding = new JLabel(imageIconWelding);
        labelWelding.setBounds(0, 0, width, height);
        // Layer 6 keeps brush strokes above the partition on layer 1.
        panelImages.add(labelWelding, Integer.valueOf(6));

        final JPanel lateralPanel = new JPanel();
        lateralPanel.setLayout(new BorderLayout());
        lateralPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory
        		.createEmptyBorder(10, 10, 10, 10)));

		// With debug logging enabled, the side panel shares a split pane with a tree view of the
		// hierarchy.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Showing debug interface as DEBUG level is active for {}", SegmentViaHierarchy.class.getName());
            final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPane.setLeftComponent(lateralPanel);
			jTreeHierarchy = new JTreeHierarchy(null);
            splitPane.setRightComponent(jTreeHierarchy);
            add(splitPane, BorderLayout.EAST);
		} else {
			add(lateralPanel, BorderLayout.EAST);
        }

        final JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
        lateralPanel.add(optionsPanel, BorderLayout.CENTER);

		// Hook that lets subclasses place components above the navigation panel; it does nothing
		// here.
		prependComponents(optionsPanel);

        // Navigation
        final JPanel thresholdPanel = new JPanel();
		thresholdPanel.setLayout(new BoxLayout(thresholdPanel, BoxLayout.Y_AXIS));
		thresholdPanel.setBorder(BorderFactory.createTitledBorder(Messages.getHierarchyNavigation()));
        optionsPanel.add(thresholdPanel);
		final JLabel labelHelp = new JLabel(GUIUtils.toHTMLString(Messages.getHierarchyNavigationHelp()));
        createBorder(labelHelp);
		labelHelp.setFont(new Font("Dialog", Font.PLAIN, 10));
        thresholdPanel.add(labelHelp);
		final JPanel panelThresholdValue = new JPanel();
		panelThresholdValue.setLayout(new BoxLayout(panelThresholdValue, BoxLayout.X_AXIS));
        panelThresholdValue.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        thresholdPanel.add(panelThresholdValue);
		final JLabel thresholdLabel = new JLabel(Messages.getHierarchyThreshold() + ": ");
        panelThresholdValue.add(thresholdLabel);
        labelThresholdValue = new JLabel();
        panelThresholdValue.add(labelThresholdValue);

        // Its range is set later by refreshHierarchyGUI, once the hierarchy's weights are known.
        sliderThreshold = new DelayedSlider(0, 0, 0, 0, 25);
        sliderThreshold.addChangeListener(this);
        createBorder(sliderThreshold);
        thresholdPanel.add(sliderThreshold);
        alignComponents(thresholdPanel);

        // Criteria
        panelCriteria = new JPanel();
        panelCriteria.add(Box.createHorizontalGlue());
		panelCriteria.setLayout(new BoxLayout(panelCriteria, BoxLayout.Y_AXIS));
		panelCriteria.setBorder(BorderFactory.createTitledBorder(Messages.getHierarchyCriterion() + ":"));
        optionsPanel.add(panelCriteria);
        criteria = new ButtonGroup();
        criteriaRadioButtonsMap = new HashMap<HierarchyCriterion, JRadioButton>();
        // Overridable, so subclasses may offer a different set of criteria.
        createRadiosCriteria();

		// Display
        final JPanel panelVisualization = new JPanel();
        panelVisualization.add(Box.createHorizontalGlue());
		panelVisualization.setLayout(new BoxLayout(panelVisualization, BoxLayout.Y_AXIS));
		panelVisualization.setBorder(BorderFactory.createTitledBorder(Messages.getDisplay()));
        optionsPanel.add(panelVisualization);
		final JLabel labelOpacity = new JLabel(Messages.getOpacity());
        labelOpacity.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        panelVisualization.add(labelOpacity);
		sliderOpacity = new JSlider(SwingConstants.HORIZONTAL, 0, 100, INITIAL_OPACITY);
        // Runs before the partition icon exists, so here it only sets the tooltip.
        updateOpacity();
        sliderOpacity.addChangeListener(this);
        createBorder(sliderOpacity);
		panelVisualization.add(sliderOpacity);

		// Randomize
		final JButton buttonRandomize = new JButton(new AbstractAction(Messages.getRandomizeColors()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
		        // New colors are generated inside the manager, so the partition must be repainted
		        // to show them.
		        hierarchyManager.randomizeColors();
		        paintSelectedPartition();
			}
		});
        final JPanel panelRandomize = new JPanel();
        panelRandomize.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        panelVisualization.add(panelRandomize);
		panelRandomize.setLayout(new BoxLayout(panelRandomize, BoxLayout.X_AXIS));
        panelRandomize.add(Box.createHorizontalGlue());
        panelRandomize.add(buttonRandomize);
        panelRandomize.add(Box.createHorizontalGlue());

		// Display only selected partition
		final AbstractAction action = new AbstractAction(Messages.getDisplayOnlySelectedRegion()) {
			private static final long serialVersionUID = 1L;

            @Override
			public void actionPerformed(final ActionEvent e) {
				// Forwards the checkbox state to the manager, which decides what the next paint
				// shows.
				hierarchyManager.setDisplayOnlySelectedRegion(checkDisplayOnlySelectedRegion.isSelected());
				paintSelectedPartition();
			}
		};
		checkDisplayOnlySelectedRegion = new JCheckBox(action);
		checkDisplayOnlySelectedRegion.setSelected(true);
		checkDisplayOnlySelectedRegion.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		panelVisualization.add(checkDisplayOnlySelectedRegion);

		alignComponents(panelVisualization);

        optionsPanel.add(Box.createVerticalStrut(10));

        // OK and Cancel buttons
        final JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.add(Box.createHorizontalGlue());
        lateralPanel.add(buttonsPanel, BorderLayout.SOUTH);
		final JButton btnOK = new JButton(new AbstractAction(Messages.getOK()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
                confirmHierarchicalSegmentation();
            }
        });
        btnOK.setAlignmentX(Component.RIGHT_ALIGNMENT);
        buttonsPanel.add(btnOK);
        // Enter anywhere in the dialog confirms.
        getRootPane().setDefaultButton(btnOK);
        buttonsPanel.add(Box.createHorizontalStrut(10));
		final JButton btnCancel = new JButton(new AbstractAction(Messages.getCancel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent arg0) {
                cancelHierarchicalSegmentation();
            }
        });
        btnCancel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        buttonsPanel.add(btnCancel);
        alignComponents(optionsPanel);

        // Cria a hierarquia
        buildHierarchy(HierarchyCriterion.VOLUME, selectedPixel);

        // Menu
        menuContext = new JPopupMenu();
        // Acts on the pixel stored by the last right-click, not the pointer position when the item
        // is chosen.
        menuItemRefine = createMenuItem(new AbstractAction(Messages.getRefine()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
                refine(eventX, eventY);
            }
        });
        menuContext.add(menuItemRefine);
        // Merges at the stored right-click pixel, like Refine.
        menuItemMerge = createMenuItem(new AbstractAction(Messages.getMerge()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
                merge(eventX, eventY);
            }

        });
        menuContext.add(menuItemMerge);

        imageIconBasins = new ZoomableImageIcon(hierarchyManager.paintSelectedPartition());
        imageIconBasins.setZoomLevel(zoomLevel);
        imageIconBasins.setOpacity((float) sliderOpacity.getValue()
        		/ 100f);
        labelBasins.setIcon(imageIconBasins);
        labelBasins.repaint();

        // Disposing also runs the overridden dispose, which clears the static instance.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Keyboard
        GUIUtils.addKeyListenerRecursively(this, new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancelHierarchicalSegmentation();
                }
            }
        });
        addWindowListener(this);

		// Hook for subclasses, called once the widgets and the hierarchy exist; empty here.
		init();

		// Packing and showing are queued on the event thread; because the dialog is modal,
		// setVisible(true) blocks until it closes, and queuing it lets the constructor return
		// first.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
		        pack();
		        setLocationRelativeTo(SegmentationContainer.getInstance());
		        setVisible(true);
			}
		});
    }

	/**
	 * Creation order sets the radio order in the panel; VOLUME starts selected to match the
	 * criterion the constructor builds with.
	 */
	protected void createRadiosCriteria() {
		createRadioCriterion(HierarchyCriterion.MERGING_LEVEL);
		createRadioCriterion(HierarchyCriterion.DEPTH);
		createRadioCriterion(HierarchyCriterion.AREA);
		createRadioCriterion(HierarchyCriterion.VOLUME).setSelected(true);
		createRadioCriterion(HierarchyCriterion.MEAN_VALUE);
	}

	protected void init() {}

	protected void prependComponents(final JPanel panel) {}

    /**
     * The markers image goes to the main window only when a node other than the root is active;
     * when the root is active the main window's markers stay unchanged. The dialog closes in both
     * cases.
     */
    protected void confirmHierarchicalSegmentation() {

		if (!hierarchyManager.isRootActive()) {
            // Set markers image (if the root is selected, then nothing was marked)
			SegmentationContainer.getInstance().setMarkersImage(hierarchyManager.getMarkersImage());
		}

		// Close this window
        dispose();
    }

    protected void cancelHierarchicalSegmentation() {
        dispose();
    }

	/**
	 * Clears the static instance as well, so undo and redo stop targeting a closed dialog even
	 * before windowClosed arrives.
	 */
	@Override
	public void dispose() {
		super.dispose();
		clearInstance();
	}

	/**
	 * The dialog listens to each button twice: actionPerformed ignores tool commands because they
	 * are not valid criteria, and mouseClicked compares the action command with the tool's string
	 * to detect a double-click on Zoom.
	 */
	private JButton createToolButton(final Tool tool) {
        final JButton button = new JButton(tool.getAction());
		button.setActionCommand(tool.toString());
        button.addActionListener(this);
        button.addMouseListener(this);
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setSize(32, 32);
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        toolbox.add(button);
		tools.put(tool, button);
		return button;
	}

	/**
	 * Every child must be a JComponent; any other component would make the cast throw
	 * ClassCastException.
	 */
	private void alignComponents(final Container cont) {
		for (final Component comp : cont.getComponents()) {
            final JComponent jComp = (JComponent) comp;
            jComp.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
    }

	protected void createBorder(final JComponent comp) {
        comp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

	/**
	 * The action command is the criterion's name, and actionPerformed turns it back with
	 * HierarchyCriterion.isValid and valueOf, so that name must be what valueOf accepts.
	 */
	protected JRadioButton createRadioCriterion(final HierarchyCriterion criterion) {
        final JRadioButton radioCriterion = new JRadioButton(criterion.getName());
		radioCriterion.setActionCommand(criterion.getName());
        criteria.add(radioCriterion);
        radioCriterion.addActionListener(this);
        radioCriterion.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        panelCriteria.add(radioCriterion);
		criteriaRadioButtonsMap.put(criterion, radioCriterion);
		return radioCriterion;
	}

	private void createMenuItem(final JMenu parent, final AbstractAction action, final KeyStroke accelerator) {
        final JMenuItem menuItem = new JMenuItem(action);
        menuItem.setAccelerator(accelerator);
        parent.add(menuItem);
    }

	/**
	 * Popup items take their label and behavior from the action; unlike the Edit items they get no
	 * accelerator.
	 */
	private JMenuItem createMenuItem(final AbstractAction action) {
		final JMenuItem item = new JMenuItem();
		item.setAction(action);
		return item;
	}

	/**
	 * Chooses the HierarchyManager constructor from whichever seed is set. On ColorImageException
	 * the error goes to the main window, the field keeps its previous value (null on the first
	 * build), and the GUI is not refreshed.
	 */
	private void buildHierarchy(final HierarchyCriterion criterion, final Point selectedPixel) {
        try {
            if (initialPartition != null) {
				hierarchyManager = new HierarchyManager(graph, criterion, initialPartition, selectedPixel, inputImage);
            } else if (labels != null) {
            	hierarchyManager = new HierarchyManager(graph, criterion, labels, selectedPixel, inputImage);
            } else {
            	hierarchyManager = new HierarchyManager(graph, criterion, inputImage);
            }
			checkDisplayOnlySelectedRegion.setVisible(selectedPixel != null);
            refreshHierarchyGUI();
		} catch (final ColorImageException e) {
			SegmentationContainer.getInstance().error(e);
		}
	}

	/**
	 * The slider indexes into the weight array: with 5 weights the range becomes 0 to 4 and the
	 * slider is put at 4. The partition icon is then rebuilt at the current zoom and opacity.
	 */
	private void refreshHierarchyGUI() {
		// Initial threshold
        sliderThreshold.setEnabled(false);
        final int max = hierarchyManager.getTCLWeights().length - 1;
		sliderThreshold.setMaximum(max);
		sliderThreshold.setValue(max);
        labelThresholdValue.setText(Integer.toString(max));
        sliderThreshold.setEnabled(true);

        // Display
		imageIconBasins = new ZoomableImageIcon(hierarchyManager.paintSelectedPartition());
        imageIconBasins.setZoomLevel(zoomLevel);
        imageIconBasins.setOpacity((float) sliderOpacity.getValue()
        		/ 100f);
        labelBasins.setIcon(imageIconBasins);

		if (jTreeHierarchy != null) {
			jTreeHierarchy.setHierarchyNode(hierarchyManager.getHierarchyRoot());
        }
	}

	/**
	 * @return true if there is an instance of this class, false otherwise
	 */
    public static boolean isActiveNow() {
        if (instance != null) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing without an open dialog; a null state from the manager means there was nothing
     * to undo, and the GUI is left alone.
     */
    public static void undo() {
    	if (!isActiveNow()) {
    		return;
    	}

        final HierarchyState hierarchyState = instance.hierarchyManager
                .undo();
		if (hierarchyState != null) {
			instance.undoOperation(hierarchyState);
        }
    }

	/**
	 * Hook for subclasses; the default restores the criterion, slider and partition from the
	 * state.
	 */
	protected void undoOperation(final HierarchyState hierarchyState) {
		setState(hierarchyState);
	}

    /**
     * Mirrors undo: no open dialog or a null state leaves everything unchanged.
     */
    public static void redo() {
    	if (!isActiveNow()) {
    		return;
    	}

        final HierarchyState hierarchyState = instance.hierarchyManager
                .redo();
		if (hierarchyState != null) {
			instance.redoOperation(hierarchyState);
		}
	}

	protected void redoOperation(final HierarchyState hierarchyState) {
		setState(hierarchyState);
    }

	/**
	 * Reselects the state's criterion and rebuilds the GUI, which puts the slider at its maximum.
	 * For a THRESHOLD state it then moves the slider to the index of the stored weight, found with
	 * getEdgeWeightIndex.
	 */
	private void setState(final HierarchyState state) {
        if (state == null) {
            return;
        }

        selectRadioHierarchyCriterion(state.getHierarchyCriterion());

		refreshHierarchyGUI();

        // Changed threshold?
        if (state.getType() == HierarchyState.Type.THRESHOLD) {
            sliderThreshold.setEnabled(false);
            final int index = hierarchyManager.getEdgeWeightIndex(state
                    .getThreshold());
            sliderThreshold.setValue(index);
            labelThresholdValue.setText(Integer.toString(index));
			sliderThreshold.setEnabled(true);
        }
    }

	private void selectRadioHierarchyCriterion(
			final HierarchyCriterion hierarchyCriterion) {
		// Throws NullPointerException if no radio was created for the criterion.
		criteriaRadioButtonsMap.get(hierarchyCriterion).setSelected(true);
    }

    /**
     * The threshold slider gives an index: the label shows the index and the manager receives
     * getWeight(index). The opacity slider only updates the alpha.
     */
    @Override
	public void stateChanged(final ChangeEvent arg0) {
        if (arg0.getSource() instanceof JSlider) {
            final JSlider s = (JSlider) arg0.getSource();
            if (s == sliderThreshold) {
                final int threshold = hierarchyManager
                        .getWeight(s.getValue());
                labelThresholdValue.setText(Integer.toString(s.getValue()));
                setThreshold(threshold);
                paintSelectedPartition();
            } else if (s == sliderOpacity) {
                updateOpacity();
            }
        }
    }

    /**
     * A value of 80 gives alpha 0.8f; the tooltip shows the percent.
     */
    private void updateOpacity() {
        final int opacity = sliderOpacity.getValue();
		sliderOpacity.setToolTipText(Messages.getOpacity() + ": " + opacity + "%");
		if (imageIconBasins != null) {
            imageIconBasins.setOpacity((float) opacity / 100f);
            labelBasins.repaint();
        }
    }

	/**
	 * Hook through which every slider move reaches the manager; subclasses may intercept it.
	 */
	protected void setThreshold(final int threshold) {
        hierarchyManager.setThreshold(threshold, true);
    }

    /**
     * Only criterion radios pass the check. The threshold goes back to the weight at the slider's
     * maximum index before the criterion changes, and then the GUI is rebuilt for the new
     * hierarchy.
     */
    @Override
	public void actionPerformed(final ActionEvent event) {
		if (HierarchyCriterion.isValid(event.getActionCommand())) {
            final int threshold = hierarchyManager.getWeight(sliderThreshold
                    .getMaximum());
			hierarchyManager.setThreshold(threshold, false);
			hierarchyManager.setCriterion(HierarchyCriterion.valueOf(event.getActionCommand()), true);
            refreshHierarchyGUI();
		}
	}

    /**
     * A double-click on the Zoom button returns to zoom 1 around the current view center.
     */
    @Override
	public void mouseClicked(final MouseEvent event) {
        final Object source = event.getSource();
        if (source instanceof JButton) {
            final JButton button = (JButton) source;
            final String command = button.getActionCommand();
			if (command.equals(Tool.ZOOM.toString()) && event.getClickCount() == 2) {
				zoomReset();
            }
        }
    }

    @Override
	public void mouseEntered(final MouseEvent e) { /*Unused*/ }

    @Override
	public void mouseExited(final MouseEvent e) { /*Unused*/ }

    /**
     * Screen coordinates are divided by the zoom level and truncated: at zoom 4 an event at x 130
     * is image x 32. Left button zooms in or paints, right button zooms out or opens the popup.
     */
    @Override
	public void mousePressed(final MouseEvent event) {
        final int x = (int) (event.getX() / zoomLevel);
        final int y = (int) (event.getY() / zoomLevel);

        if (event.getComponent() == panelImages) {
            if (event.getButton() == MouseEvent.BUTTON1) {
				if (selectedTool == Tool.ZOOM) {
					// Namelly "zoom in" for this tool :-)
                    zoomIn(x, y);
				} else if (selectedTool == Tool.WELDING_BRUSH) {
                    imageIconWelding.paint(x, y);
                    labelWelding.repaint();
                }
            } else if (event.getButton() == MouseEvent.BUTTON3) {
				if (selectedTool == Tool.ZOOM) {
					// Namelly "zoom out" for this tool :-)
                    zoomOut(x, y);
				} else {
                    // Presses past the image's right or bottom edge, for example where the panel
                    // is wider than the image, open no popup.
                    if (x >= width || y >= height) {
                        return;
                    }
                    // Each item is enabled only if the manager allows that operation at this
                    // pixel.
                    menuItemRefine.setEnabled(hierarchyManager.isRefineEnabled(x, y));
                    menuItemMerge.setEnabled(hierarchyManager.isMergeEnabled(x, y));
                    menuContext.show(event.getComponent(), event.getX(), event.getY());
                    eventX = x;
                    eventY = y;
                }
            }
        }
    }

    /**
     * Welding happens once per stroke, when stopPainting reports a finished stroke. The marks are
     * read before the brush layer is cleared, and the GUI is rebuilt only if the manager reports
     * that it welded something.
     */
    @Override
	public void mouseReleased(final MouseEvent e) {
        if (e.getComponent() == panelImages) {
			if (selectedTool == Tool.WELDING_BRUSH && imageIconWelding.stopPainting()) {
                final Boolean[][] markedPixels = MatrixImagesUtils.getMarkedPixels((BufferedImage) imageIconWelding.getImage());
                imageIconWelding.clean();
                labelWelding.repaint();
                if (weldMarkedPixels(markedPixels)) {
                    refreshHierarchyGUI();
                }
            }
        }
    }

	protected boolean weldMarkedPixels(final Boolean[][] markedPixels) {
		return hierarchyManager.weldMarkedPixels(markedPixels);
	}

    /**
     * Negative rotation merges at the pointer and positive rotation refines; positions past the
     * image edge are ignored.
     */
    @Override
	public void mouseWheelMoved(final MouseWheelEvent event) {
        final int x = (int) (event.getX() / zoomLevel);
        final int y = (int) (event.getY() / zoomLevel);
        if (x >= width || y >= height) {
            return;
        }

        if (event.getComponent() == panelImages) {
            if (event.getWheelRotation() < 0) {
                merge(x, y);
            } else if (event.getWheelRotation() > 0) {
                refine(x, y);
            }
        }
    }

    /**
     * Continues the brush stroke only while the left button is held, matching where mousePressed
     * starts it.
     */
    @Override
	public void mouseDragged(final MouseEvent event) {
        final int x = (int) (event.getX() / zoomLevel);
        final int y = (int) (event.getY() / zoomLevel);
        if (event.getComponent() == panelImages) {
            if (selectedTool == Tool.WELDING_BRUSH && (event.getModifiers()
                    & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
                imageIconWelding.paint(x, y);
                labelWelding.repaint();
            }
        }
    }

    @Override
	public void mouseMoved(final MouseEvent event) { /*Unused*/ }

    @Override
	public void windowActivated(final WindowEvent e) { /*Unused*/ }

    @Override
	public void windowClosed(final WindowEvent e) {
        clearInstance();
		SegmentationContainer.getInstance().updateUndoRedoState();
    }

	private static void clearInstance() { instance = null; }

    @Override
	public void windowClosing(final WindowEvent e) { /*Unused*/ }

    @Override
	public void windowDeactivated(final WindowEvent e) { /*Unused*/ }

    @Override
	public void windowDeiconified(final WindowEvent e) { /*Unused*/ }

    @Override
	public void windowIconified(final WindowEvent e) { /*Unused*/ }

    @Override
	public void windowOpened(final WindowEvent e) { /*Unused*/ }

	/**
	 * Choosing the tool that is already selected does nothing; otherwise the old button's border
	 * is turned off and the new one's on.
	 */
	@Override
	public void setSelectedTool(final Tool tool) {
		if (selectedTool != tool) {
			if (selectedTool != null) {
				tools.get(selectedTool).setBorderPainted(false);
            }
			selectedTool = tool;
			statusBar.setTool(tool);
			tools.get(tool).setBorderPainted(true);
        }
    }

	/**
	 * A null node means the manager could not refine here, and nothing is repainted.
	 */
	private void refine(final int x, final int y) {
		final HierarchyNode node = doRefine(x, y);
        if (node != null) {
			paintSelectedPartition(node);
		}
    }

	protected HierarchyNode doRefine(final int x, final int y) {
		return hierarchyManager.refine(x, y);
    }

	/**
	 * As in refine, a null node leaves the display unchanged.
	 */
	private void merge(final int x, final int y) {
		final HierarchyNode node = doMerge(x, y);
        if (node != null) {
			paintSelectedPartition(node);
		}
    }

	protected HierarchyNode doMerge(final int x, final int y) {
		return hierarchyManager.merge(x, y);
	}

	/**
	 * Paints the partition for the node the manager just returned, instead of the manager's
	 * current selection.
	 */
	private void paintSelectedPartition(final HierarchyNode hierarchyNode) {
		imageIconBasins.setImage(hierarchyManager.paintSelectedPartition(hierarchyNode));
        labelBasins.repaint();
		if (jTreeHierarchy != null) {
			jTreeHierarchy.repaint();
        }
    }

	protected void paintSelectedPartition() {
		imageIconBasins.setImage(hierarchyManager.paintSelectedPartition());
		labelBasins.repaint();
		if (jTreeHierarchy != null) {
			jTreeHierarchy.repaint();
		}
    }

    /**
     * Doubles the level and then re-centers the view on the image pixel that was clicked.
     */
    private void zoomIn(final int x, final int y) {
		if (zoomLevel < MAX_ZOOM) {
            zoomLevel *= 2;
			zoom(x, y);
		}
	}

    /**
     * Halving is undone if the scaled image would truncate to zero pixels: with width 100, going
     * from 1/64 to 1/128 gives 0.78, truncated to 0, so the level goes back to 1/64.
     */
    private void zoomOut(final int x, final int y) {
        zoomLevel /= 2;
        if (getWidthZoom() == 0 || getHeightZoom() == 0) {
            zoomLevel *= 2;
			return;
        } else {
			zoom(x, y);
        }
    }

	/**
	 * Finds the image pixel at the view center before the reset: view at x 400, width 200, zoom 2
	 * gives (400 + 100) / 2 = 250, and zoom 1 is then centered on 250.
	 */
	private void zoomReset() {
		final int posX = (int) ((viewport.getViewPosition().x + viewport.getWidth() / 2) / zoomLevel);
		final int posY = (int) ((viewport.getViewPosition().y + viewport.getHeight() / 2) / zoomLevel);
		zoomLevel = 1;
		zoom(posX, posY);
	}

    private int getHeightZoom() {
        return (int) (height * zoomLevel);
    }

    private int getWidthZoom() {
		return (int) (width * zoomLevel);
	}

	/**
	 * The scroll target centers the pixel and is clamped at 0: x 250 at zoom 1 with a 200-wide
	 * view gives 150. All three layers are rescaled, and the panel bounds and preferred size are
	 * updated so the scroll pane knows the new extent.
	 */
	private void zoom(final int x, final int y) {
        final int posX = Math.max(0, (int) (x * zoomLevel) - viewport.getWidth() / 2);
        final int posY = Math.max(0, (int) (y * zoomLevel) - viewport.getHeight() / 2);

        final int widthZoom = getWidthZoom();
        final int heightZoom = getHeightZoom();

        imageIconInput.setZoomLevel(zoomLevel);
        updateZoomLabel(labelInput);

        imageIconBasins.setZoomLevel(zoomLevel);
        updateZoomLabel(labelBasins);

        imageIconWelding.setZoomLevel(zoomLevel);
        updateZoomLabel(labelWelding);

        panelImages.setBounds(0, 0, widthZoom, heightZoom);
        panelImages.setPreferredSize(new Dimension(widthZoom, heightZoom));

        viewport.setViewPosition(new Point(posX, posY));
    }

    /**
     * Resizes a layer label to the scaled image size so its icon is not clipped.
     */
    private void updateZoomLabel(final JLabel label) {
        label.setBounds(0, 0, getWidthZoom(), getHeightZoom());
        label.repaint();
    }
}
