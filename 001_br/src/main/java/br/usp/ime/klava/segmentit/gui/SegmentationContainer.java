/*
 * Builds and runs the main window of an interactive image segmentation tool: a desktop pane
 * holding a floating toolbox, a layers panel and one internal frame per open image document. The
 * constructor wires menus, filter radio items, the toolbox buttons and the brush-diameter slider,
 * and registers this object as the listener for all of them. The list of open documents is kept
 * most-recently-activated first, so index 0 is always treated as the active document by every
 * method that forwards a menu, slider or tool change. Activating a document pushes the current
 * brush settings into it and pulls its connectivity and granularity back into the menu. Opening
 * and closing documents toggles the save, marker and color actions, and refreshes the undo and
 * redo actions.
 */
package br.usp.ime.klava.segmentit.gui;

import br.usp.ime.klava.segmentit.filters.ColorFilter;
import br.usp.ime.klava.segmentit.filters.Filter;
import br.usp.ime.klava.segmentit.filters.Filters;
import br.usp.ime.klava.segmentit.filters.GrayLevelFilter;
import br.usp.ime.klava.segmentit.filters.MorphologicalGradient;
import br.usp.ime.klava.segmentit.filters.None;
import br.usp.ime.klava.segmentit.filters.ParameterizedFilter;
import br.usp.ime.klava.segmentit.gui.actions.ArrangeWorkspace;
import br.usp.ime.klava.segmentit.gui.actions.BackgroundColor;
import br.usp.ime.klava.segmentit.gui.actions.BasinsColor;
import br.usp.ime.klava.segmentit.gui.actions.Connectivity4;
import br.usp.ime.klava.segmentit.gui.actions.Connectivity8;
import br.usp.ime.klava.segmentit.gui.actions.OpenImage;
import br.usp.ime.klava.segmentit.gui.actions.OpenMarkersImage;
import br.usp.ime.klava.segmentit.gui.actions.OpenVisiondsImage;
import br.usp.ime.klava.segmentit.gui.actions.OpenVisiondsMarkersImage;
import br.usp.ime.klava.segmentit.gui.actions.PixelsGranularity;
import br.usp.ime.klava.segmentit.gui.actions.Quit;
import br.usp.ime.klava.segmentit.gui.actions.Redo;
import br.usp.ime.klava.segmentit.gui.actions.RegionsGranularity;
import br.usp.ime.klava.segmentit.gui.actions.SaveMarkerToVisionDatasetImage;
import br.usp.ime.klava.segmentit.gui.actions.SaveMarkersImage;
import br.usp.ime.klava.segmentit.gui.actions.SaveSegmentedImage;
import br.usp.ime.klava.segmentit.gui.actions.SegmentAutomatically;
import br.usp.ime.klava.segmentit.gui.actions.SupportedFormatsHelp;
import br.usp.ime.klava.segmentit.gui.actions.Undo;
import br.usp.ime.klava.segmentit.gui.actions.WatershedColor;
import br.usp.ime.klava.segmentit.util.ColorSpace;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.Granularity;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class SegmentationContainer extends JFrame
implements
MouseListener,
ActionListener,
ChangeListener,
InternalFrameListener,
MenuListener,
ToolContainer {
  private static final long serialVersionUID = 1L;

  /**
   * Preferred size used by pack() before the window is maximized in initializeGUI.
   */
  private static final Dimension WINDOW_SIZE = new Dimension(800, 600);

  /**
   * Fixed preferred size of the layers internal frame, and therefore its width when
   * arrangeWorkspace places it against the right edge.
   */
  private static final Dimension LAYERS_SIZE = new Dimension(168, 215);

  /**
   * Initial background of the brush-color button; that background is the color handed to each
   * document on activation.
   */
  private static final Color BRUSH_COLOR = Color.GREEN;

  private JRadioButtonMenuItem radio4Connectivity, radio8Connectivity;

  private JRadioButtonMenuItem radioPixelsPrecision, radioRegionsPrecision;

  private JButton buttonBrushColor;

  private JDesktopPane desktop;

  private JToolBar toolbox;

  private JMenu menuFilters;

  private ButtonGroup groupFilters;

  private JCheckBoxMenuItem checkboxApplyGradient, checkboxHideFilteredImage;

  private JSlider sliderBrushDiameter;

  private JLabel labelBrushDiameter;

  /**
   * Tool whose button currently has its border painted; it starts as null so the first
   * setSelectedTool call has no previous border to clear.
   */
  private Tool selectedTool;

  /**
   * Open documents ordered by activation: new documents and newly activated ones are inserted at
   * index 0, which getActiveDocument returns.
   */
  private ArrayList<SegmentationDocument> segmentationDocuments =
    new ArrayList<SegmentationDocument>();

  private JInternalFrame toolboxFrame;

  private JInternalFrame layers;

  private JPanel panelLayers;

  private StatusBar statusBar;

  /**
   * Filter instances keyed by their display name, which is also the action command of the matching
   * radio item in the Filters menu.
   */
  private HashMap<String,Filter> filters;

  /**
   * Toolbox button for each tool, filled by createToolButton; setSelectedTool looks up buttons
   * here, so a tool must be registered before it can be selected.
   */
  private HashMap<Tool,JButton> tools;

  /** Singleton. */
  private static SegmentationContainer singleton;

  /**
   * Only reachable through getInstance (or a subclass), which follows construction with
   * initializeGUI to pack and show the window.
   */
  protected SegmentationContainer() {
    super(Messages.getToolTitle());

    // Configura o layout
    desktop = new JDesktopPane();
    add(desktop, BorderLayout.CENTER);
    desktop.setBackground(getBackground());

    // Configura a janela
    setIconImage(Tool.SEGMENT.getIcon().getImage());
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setPreferredSize(WINDOW_SIZE);

    // Menu
    JMenuBar menu = new JMenuBar();
    setJMenuBar(menu);
    JMenu menuFile = new JMenu(Messages.getFile());
    menu.add(menuFile);
    // Each File, Edit and Color entry wraps a shared action instance, so enabling or disabling
    // that action elsewhere updates its menu item too.
    createMenuItem(
        menuFile,
        OpenImage.getInstance(),
        KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK)
    );
    createMenuItem(
        menuFile,
        SaveSegmentedImage.getInstance(),
        KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK)
    );
    menuFile.add(new JSeparator());

    createMenuItem(
        menuFile,
        OpenMarkersImage.getInstance(),
        KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK)
    );
    createMenuItem(
        menuFile,
        SaveMarkersImage.getInstance(),
        KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK)
    );
    menuFile.add(new JSeparator());

    createMenuItem(
        menuFile,
        Quit.getInstance(),
        KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK)
    );

    JMenu menuEdit = new JMenu(Messages.getEdit());
    menu.add(menuEdit);
    createMenuItem(
        menuEdit,
        Undo.getInstance(),
        KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK)
    );
    createMenuItem(
        menuEdit,
        Redo.getInstance(),
        KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK)
    );

    JMenu menuCor = new JMenu(Messages.getColor());
    menu.add(menuCor);
    createMenuItem(
        menuCor,
        WatershedColor.getInstance(),
        KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK)
    );
    createMenuItem(
        menuCor,
        BackgroundColor.getInstance(),
        KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK)
    );
    createMenuItem(
        menuCor,
        BasinsColor.getInstance(),
        KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK)
    );

    // Menu de filtros
    menuFilters = new JMenu(Messages.getFilters());
    // The menu listener lets menuSelected recompute which filters are enabled and selected each
    // time the Filters menu opens.
    menuFilters.addMenuListener(this);
    menu.add(menuFilters);
    groupFilters = new ButtonGroup();
    filters = new HashMap<String,Filter>();
    // Gray-level filters are added first, then a separator, then color filters; the separator is a
    // null item for getItem, which menuSelected skips.
    for (Class<? extends Filter> filter : Filters.getGrayLevelFilters()) {
      addFilter(filter);
    }
    menuFilters.add(new JSeparator());
    for (Class<? extends Filter> filter : Filters.getColorFilters()) {
      addFilter(filter);
    }


    JMenu menuOptions = new JMenu(Messages.getOptions());
    menu.add(menuOptions);
    ButtonGroup groupConnectivity = new ButtonGroup();
    radio4Connectivity = new JRadioButtonMenuItem(Connectivity4.getInstance());
    radio4Connectivity.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK)
    );
    // Four-connectivity is the initial choice; getConnectivity returns the eight-connectivity
    // value whenever this item is not selected.
    radio4Connectivity.setSelected(true); // default
    groupConnectivity.add(radio4Connectivity);
    menuOptions.add(radio4Connectivity);
    radio8Connectivity = new JRadioButtonMenuItem(Connectivity8.getInstance());
    radio8Connectivity.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_8, InputEvent.CTRL_DOWN_MASK)
    );
    groupConnectivity.add(radio8Connectivity);
    menuOptions.add(radio8Connectivity);

    menuOptions.add(new JSeparator());

    ButtonGroup groupPrecision = new ButtonGroup();
    radioPixelsPrecision = new JRadioButtonMenuItem(PixelsGranularity.getInstance());
    radioPixelsPrecision.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK)
    );
    groupPrecision.add(radioPixelsPrecision);
    menuOptions.add(radioPixelsPrecision);
    radioRegionsPrecision = new JRadioButtonMenuItem(RegionsGranularity.getInstance());
    radioRegionsPrecision.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK)
    );
    // Region granularity is the initial choice; getGranularity reports it whenever the pixels item
    // is not selected.
    radioRegionsPrecision.setSelected(true); // default
    groupPrecision.add(radioRegionsPrecision);
    menuOptions.add(radioRegionsPrecision);

    menuOptions.add(new JSeparator());

    JCheckBoxMenuItem checkboxSegmentAutomatically =
      new JCheckBoxMenuItem(SegmentAutomatically.getInstance());
    // Automatic segmentation is encoded by disabling the SEGMENT tool action:
    // getSegmentAutomatically returns true exactly while that action is disabled, so the two lines
    // must stay consistent.
    checkboxSegmentAutomatically.setSelected(true);
    Tool.SEGMENT.getAction().setEnabled(false);
    menuOptions.add(checkboxSegmentAutomatically);

    checkboxApplyGradient = new JCheckBoxMenuItem(Messages.getApplyGradient());
    checkboxApplyGradient.setToolTipText(Messages.getApplyGradientDescription());
    // Read when a document is created: if checked, the document starts with a morphological
    // gradient filter, otherwise with no filter.
    checkboxApplyGradient.setSelected(true);
    menuOptions.add(checkboxApplyGradient);
    checkboxHideFilteredImage =
      new JCheckBoxMenuItem(Messages.getHideFilteredImage());
    checkboxHideFilteredImage
    .setToolTipText(Messages.getHideFilteredImageDescription());
    // Passed to each new SegmentationDocument when it is created; toggling it later does not
    // affect documents already open.
    checkboxHideFilteredImage.setSelected(true);
    menuOptions.add(checkboxHideFilteredImage);

    menuOptions.add(new JSeparator());

    menuOptions.add(new JMenuItem(ArrangeWorkspace.getInstance()));

    JMenu menuVisionds = new JMenu("VisionDataset");
    menu.add(menuVisionds);
    createMenuItem(menuVisionds, OpenVisiondsImage.getInstance(), null);
    createMenuItem(menuVisionds, OpenVisiondsMarkersImage.getInstance(), null);
    menuVisionds.add(new JSeparator());
    createMenuItem(menuVisionds, SaveMarkerToVisionDatasetImage.getInstance(), null);

    JMenu menuHelp = new JMenu(Messages.getHelp());
    menu.add(menuHelp);
    createMenuItem(menuHelp, SupportedFormatsHelp.getInstance(), null);
    createMenuItem(
        menuHelp,
        br.usp.ime.klava.segmentit.gui.actions.About.getInstance(),
        KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK)
    );

    // Barra de informações
    statusBar = new StatusBar();
    add(statusBar, BorderLayout.SOUTH);

    // Toolbox
    tools = new HashMap<Tool,JButton>();
    // Toolbox frame has no title, and is neither resizable, closable, maximizable nor iconifiable,
    // so it stays a fixed panel inside the desktop.
    toolboxFrame = new JInternalFrame(null, false, false, false, false);
    toolboxFrame.setBorder(BorderFactory.createRaisedBevelBorder());
    toolboxFrame.setFrameIcon(null);
    toolboxFrame.setVisible(true);
    // Mouse listeners on the frame, the toolbar and each button let mouseEntered bring the toolbox
    // frame to the front on hover.
    toolboxFrame.addMouseListener(this);
    desktop.add(toolboxFrame);
    toolbox = new JToolBar();
    toolbox.setOrientation(JToolBar.VERTICAL);
    toolbox.setFloatable(false);
    toolbox.addMouseListener(this);
    toolbox.add(Box.createRigidArea(new Dimension(0, 5)));
    // The eraser button must exist in the tools map before setSelectedTool runs, since that method
    // fetches the button to paint its border.
    createToolButton(Tool.BRUSH_ERASER);
    // Garante que o pincel APAGADOR será a ferramenta padrão.
    setSelectedTool(Tool.BRUSH_ERASER);
    toolbox.add(Box.createRigidArea(new Dimension(0, 5)));
    // This button's background doubles as the stored brush color, read by actionPerformed for the
    // chooser default and by internalFrameActivated.
    buttonBrushColor = createToolButton(Tool.BRUSH_COLOR);
    buttonBrushColor.setBackground(BRUSH_COLOR); // default
    buttonBrushColor.setBorder(
        BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.BLACK, 1),
            BorderFactory.createEmptyBorder(15, 15, 15, 15)
        )
    );
    buttonBrushColor.setBorderPainted(true); // default é fixo
    toolbox.add(Box.createRigidArea(new Dimension(0, 5)));
    createToolButton(Tool.COLOR_SELECTOR);
    toolbox.add(Box.createRigidArea(new Dimension(0, 5)));
    // Brush diameter ranges from 1 to 100 pixels and starts at 1; stateChanged keeps the label and
    // the active document in step with it.
    sliderBrushDiameter = new JSlider(JSlider.VERTICAL, 1, 100, 1);
    sliderBrushDiameter.setPreferredSize(new Dimension(0,150));
    sliderBrushDiameter.setPaintTicks(false);
    sliderBrushDiameter.setPaintLabels(false);
    sliderBrushDiameter.addChangeListener(this);
    sliderBrushDiameter.setAlignmentX(0.5f);
    sliderBrushDiameter.setToolTipText(Messages.getBrushDiameter());
    toolbox.add(sliderBrushDiameter);
    labelBrushDiameter = new JLabel(sliderBrushDiameter.getValue() + "px");
    labelBrushDiameter.setAlignmentX(0.5f);
    labelBrushDiameter.setToolTipText(sliderBrushDiameter.getToolTipText());
    toolbox.add(labelBrushDiameter);
    toolbox.add(Box.createRigidArea(new Dimension(0, 10)));
    createToolButton(Tool.SEGMENT);
    createToolButton(Tool.HIERARCHY);
    createToolButton(Tool.WELDING_BRUSH);
    createToolButton(Tool.ZOOM);
    toolboxFrame.add(toolbox);
    toolboxFrame.pack();

    // Painel de layers
    layers = new JInternalFrame(Messages.getLayers(), false, false, false, false);
    layers.setPreferredSize(LAYERS_SIZE);
    layers.setBorder(BorderFactory.createRaisedBevelBorder());
    layers.setFrameIcon(null);
    layers.addMouseListener(this);
    // Packing applies LAYERS_SIZE before the frame is added, so its width is known when
    // arrangeWorkspace computes its position.
    layers.pack();
    desktop.add(layers);
    panelLayers = new JPanel();
    panelLayers.setAlignmentX(0.5f);
    layers.add(panelLayers);

    // organiza o workspace e mostra os layers quando a janela é aberta
    addWindowListener(
        new WindowAdapter() {
          public void windowOpened(WindowEvent e) {
            // Arranging is deferred to a later event-queue pass so it runs after the window-open
            // event, using the frame's size at that time, since layer placement depends on
            // getWidth.
            SwingUtilities.invokeLater(
                new Runnable() {
                  public void run() {
                    arrangeWorkspace();
                    layers.setVisible(true);
                  }
                }
            );
          }
        }
    );

    // deixa os menus de salvar indisponíveis, já que não temos nada para salvar
    SaveSegmentedImage.getInstance().setEnabled(false);
    // These actions all need an active document, so they start disabled and are enabled in
    // internalFrameActivated and recomputed in internalFrameClosing.
    OpenMarkersImage.getInstance().setEnabled(false);
    SaveMarkersImage.getInstance().setEnabled(false);
    WatershedColor.getInstance().setEnabled(false);
    BackgroundColor.getInstance().setEnabled(false);
    BasinsColor.getInstance().setEnabled(false);

    // With no documents yet, this disables both Undo and Redo.
    updateUndoRedoState();
  }

  /**
   * Lazily creates the single window on first call, then packs, maximizes and shows it; later
   * calls return the same instance. main makes the first call on the Swing event thread.
   */
  public static SegmentationContainer getInstance() {
    if (singleton == null) {
      singleton = new SegmentationContainer();
      singleton.initializeGUI();
    }
    return singleton;
  }

  private void createMenuItem(
      JMenu parent, AbstractAction action, KeyStroke accelerator) {
    // A null accelerator leaves the item without a keyboard shortcut, as used by the VisionDataset
    // and help entries.
    JMenuItem menuItem = new JMenuItem(action);
    menuItem.setAccelerator(accelerator);
    parent.add(menuItem);
  }

  private JButton createToolButton(Tool tool) {
    // The button runs the tool's own action and also reports to this container; its action command
    // is the tool's toString, which actionPerformed and mouseClicked compare against.
    JButton button = new JButton(tool.getAction());
    button.setActionCommand(tool.toString());
    button.addActionListener(this);
    button.addMouseListener(this);
    // Borders are hidden by default; a painted border marks the selected tool, toggled in
    // setSelectedTool.
    button.setBorderPainted(false);
    button.setFocusPainted(false);
    button.setSize(32, 32);
    button.setAlignmentX(0.5f);
    toolbox.add(button);
    tools.put(tool, button);
    return button;
  }

  /**
   * Inicializa a interface gráfica do programa.
   */
  private void initializeGUI() {
    // Configura o tamanho preferencial da janela
    pack();
    // Maximiza a janela
    setExtendedState(Frame.MAXIMIZED_BOTH);
    // mostra a janela
    setVisible(true);
  }

  /**
   * Inicializa a aplicação.
   *
   * @param args Ignorados.
   */
  public static void main(final String[] args) {
    // Creating the window inside invokeLater keeps all Swing construction on the event dispatch
    // thread.
    SwingUtilities.invokeLater(
        new Runnable() {
          @Override
          public void run() {
            getInstance();
          }
        }
    );
  }

  /**
   * Returns null when no document is open; otherwise the most recently created or activated
   * document, kept at index 0.
   */
  public SegmentationDocument getActiveDocument() {
    if (segmentationDocuments.isEmpty()) {
      return null;
    }
    return segmentationDocuments.get(0);
  }

  /**
   * Instantiates the filter class through its no-argument constructor to read its name, then adds
   * a grouped radio item and records the instance under that name. A later filter with the same
   * name replaces the earlier map entry while both items stay in the menu.
   */
  private void addFilter(Class<? extends Filter> filter) {
    try {
      Filter filterObject = filter.newInstance();
      boolean parameterizedFilter = filterObject instanceof ParameterizedFilter;
      JRadioButtonMenuItem filterMenuItem = new JRadioButtonMenuItem(
          filterObject.getName() + (parameterizedFilter ? "..." : ""));
      filterMenuItem.setActionCommand(filterObject.getName());
      filterMenuItem.addActionListener(this);
      groupFilters.add(filterMenuItem);
      menuFilters.add(filterMenuItem);
      filters.put(filterObject.getName(), filterObject);
    } catch (Exception e) {
      error(Messages.getErrorLoadingFilter(filter.getSimpleName()));
    }
  }

  /**
   * Places the layers frame flush right, the toolbox at the top-left and the documents in a
   * cascade to the right of the toolbox.
   */
  public void arrangeWorkspace() {
    // Posiciona a janela de layers
    Insets[] insets = {getInsets(), getRootPane().getInsets()};
    // Subtracts the horizontal insets of both the frame and its root pane from the free width. For
    // example, width 1000, layers width 168 and frame insets 8 left and 8 right with zero root
    // insets give x = 816.
    int posX = getWidth() - layers.getWidth();
    for (Insets i : insets) {
      posX -= i.left + i.right;
    }
    layers.setLocation(posX, 0);

    // ToolBox
    toolboxFrame.setLocation(0, 0);

    // Janelas de segmentação: disposição sobreposta
    int x = toolboxFrame.getWidth() + 10;
    int y = 10;
    // Reversing puts the oldest document first, so the most recent ends up with the largest offset
    // and on top of the cascade. With a 50-pixel toolbox and three documents, they land at
    // (60,10), (80,30) and (100,50). The second reverse restores the active-first order.
    Collections.reverse(segmentationDocuments);
    for (SegmentationDocument frame : segmentationDocuments) {
      frame.setLocation(x, y);
      x += 20;
      y += 20;
    }
    Collections.reverse(segmentationDocuments);
  }

  /**
   * Reads the selected radio item, so the value reflects whatever the menu or setConnectivity last
   * chose.
   */
  public Connectivity getConnectivity() {
    if (radio4Connectivity.isSelected()) {
      return Connectivity.CONNECTIVITY_4;
    }
    // radio8Connectivity.isSelected()
    return Connectivity.CONNECTIVITY_8;
  }

  /**
   * Any value other than CONNECTIVITY_4 selects the eight-connectivity item; the button group
   * deselects the other one.
   */
  public void setConnectivity(Connectivity connectivity) {
    if (connectivity == Connectivity.CONNECTIVITY_4) {
      radio4Connectivity.setSelected(true);
    } else {
      // connectivity == Connectivity.CONNECTIVITY_8
      radio8Connectivity.setSelected(true);
    }
  }

  public Granularity getGranularity() {
    if (radioPixelsPrecision.isSelected()) {
      return Granularity.PIXELS;
    }
    // radioRegionsPrecision.isSelected()
    return Granularity.PRIMITIVE_CATCHMENT_BASINS;
  }

  /**
   * Any value other than PIXELS selects the regions item.
   */
  public void setGranularity(Granularity granularity) {
    if (granularity == Granularity.PIXELS) {
      radioPixelsPrecision.setSelected(true);
    } else {
      // granularity == Granularity.PRIMITIVE_CATCHMENT_BASINS
      radioRegionsPrecision.setSelected(true);
    }
  }

  /**
   * Define a ferramenta corrente.
   *
   * @param tool Ferramenta selecionada.
   */
  public void setSelectedTool(Tool tool) {
    // Border changes happen only on an actual change, but the tool is still forwarded to the
    // active document every time.
    if (selectedTool != tool) {
      if (selectedTool != null) {
        tools.get(selectedTool).setBorderPainted(false);
      }
      selectedTool = tool;
      statusBar.setTool(tool);
      tools.get(tool).setBorderPainted(true);
    }
    SegmentationDocument doc = getActiveDocument();
    if (doc != null) {
      doc.setTool(tool);
    }
  }

  /**
   * True while the SEGMENT tool action is disabled, which the constructor sets up together with
   * the automatic-segmentation checkbox.
   */
  public boolean getSegmentAutomatically() {
    return !Tool.SEGMENT.getAction().isEnabled();
  }

  /**
   * @param color A nova cor usada pelos pincéis coloridos.
   */
  public void setBrushColor(Color color) {
    // Only the button background changes here; open documents receive the new color when they are
    // next activated.
    buttonBrushColor.setBackground(color);
  }

  /**
   * Inicializa o gui para segmentar uma nova imagem.
   * @param image A imagem a ser segmentada.
   * @param name O nome do documento.
   * @return A nova janela de segmentação.
   */
  public SegmentationDocument createSegmentationDocument(
      BufferedImage image, String name) {
    try {
      // The initial filter is chosen by the gradient checkbox at creation time.
      Filter filter = checkboxApplyGradient.isSelected() ?
          new MorphologicalGradient() : new None();
          SegmentationDocument frame = new SegmentationDocument(
              image, name, filter, checkboxHideFilteredImage.isSelected());
          // Shrinks the document frame to fit between the toolbox and the layers frame, and within
          // the desktop height, with a 20-pixel margin. With layers at x 816 and a 50-pixel
          // toolbox, the width is capped at 746.
          frame.setSize(
              Math.min(
                  frame.getWidth(),
                  layers.getLocation().x - toolboxFrame.getWidth() - 20
              ),
              Math.min(
                  frame.getHeight(),
                  desktop.getHeight() - 20
              )
          );
          // New documents open just right of the toolbox, at the first cascade position used by
          // arrangeWorkspace.
          frame.setLocation(toolboxFrame.getWidth() + 10, 10);
          frame.addInternalFrameListener(this);
          frame.addMouseListener(this);
          frame.setVisible(true);
          desktop.add(frame);
          // Inserting at index 0 makes the new document active before selection fires the
          // activation event, which moves it to index 0 again.
          segmentationDocuments.add(0, frame);
          try {
            frame.setSelected(true);
          } catch (PropertyVetoException e) {
            // TODO melhorar isso aqui
          }
          return frame;
    } catch (OutOfMemoryError oome) {
      error(Messages.getOutOfMemoryError());
      System.exit(-1);
      return null;
    }
  }

  /**
   * Enables Undo and Redo from the active document's history, or disables both when no document is
   * open.
   */
  public void updateUndoRedoState() {
    SegmentationDocument active = getActiveDocument();
    if (active == null) {
      Undo.getInstance().setEnabled(false);
      Redo.getInstance().setEnabled(false);
    } else {
      Undo.getInstance().setEnabled(active.isUndoAvailable());
      Redo.getInstance().setEnabled(active.isRedoAvailable());
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // The SEGMENT button triggers an explicit segmentation of the active document; it only fires
    // while automatic segmentation is off, since the action is disabled otherwise.
    if (event.getActionCommand() == Tool.SEGMENT.toString()) {
      if (!segmentationDocuments.isEmpty()) {
        getActiveDocument().segment();
      }
    } else if (event.getActionCommand() == Tool.BRUSH_COLOR.toString()) {
      // The chooser starts on the current brush color; cancelling returns null and leaves the
      // color unchanged.
      Color color = JColorChooser.showDialog(
          this,
          Messages.getChangeBrushColor(),
          buttonBrushColor.getBackground()
      );
      if (color != null) {
        setBrushColor(color);
      }
    } else if (filters.containsKey(event.getActionCommand()) &&
        !segmentationDocuments.isEmpty()) {
      Filter filter = filters.get(event.getActionCommand());
      if (filter instanceof ParameterizedFilter) {
        ParameterizedFilter paramFilter = (ParameterizedFilter) filter;
        paramFilter.chooseParameters(getActiveDocument().getInputImage());
      } else {
        getActiveDocument().setFilter(filter);
      }
    }
  }

  @Override
  public void stateChanged(ChangeEvent event) {
    // Cast assumes every registered change source is a component; only the brush slider is
    // handled.
    JComponent source = (JComponent) event.getSource();
    if (source == sliderBrushDiameter) {
      labelBrushDiameter.setText(sliderBrushDiameter.getValue() + "px");
      if (!segmentationDocuments.isEmpty()) {
        getActiveDocument().setBrushesDiameter(sliderBrushDiameter.getValue());
      }
    }
  }

  @Override
  public void internalFrameActivated(InternalFrameEvent event) {
    // An exact class match means only SegmentationDocument frames, not the toolbox or layers
    // frames or subclasses, take this path.
    if (event.getSource().getClass() == SegmentationDocument.class) {
      SegmentationDocument activeDocument = (SegmentationDocument) event.getSource();
      // Pushes the container's current diameter, tool and color into the document, so changes made
      // while another document was active apply here too.
      activeDocument.setBrushesDiameter(sliderBrushDiameter.getValue());
      activeDocument.setTool(selectedTool);
      activeDocument.setBrushesColor(buttonBrushColor.getBackground());
      // Shows this document's layer controls in the layers panel and names the document in the
      // panel title.
      panelLayers.removeAll();
      panelLayers.add(activeDocument.getLayers());
      layers.setTitle(Messages.getLayers() + " (" + activeDocument.getDocumentName() + ")");
      panelLayers.repaint();
      // Moves the document to the front so getActiveDocument returns it.
      segmentationDocuments.remove(activeDocument);
      segmentationDocuments.add(0, activeDocument);
      // Opposite direction: the document's own connectivity and granularity are copied into the
      // Options menu radio items.
      setConnectivity(activeDocument.getConnectivity());
      setGranularity(activeDocument.getGranularity());

      // disponibiliza os menus de save pq temos o que salvar
      SaveSegmentedImage.getInstance().setEnabled(true);
      OpenMarkersImage.getInstance().setEnabled(true);
      SaveMarkersImage.getInstance().setEnabled(true);
      WatershedColor.getInstance().setEnabled(true);
      BackgroundColor.getInstance().setEnabled(true);
      BasinsColor.getInstance().setEnabled(true);

      updateUndoRedoState();
    }
  }

  @Override
  public void internalFrameClosing(InternalFrameEvent e) {
    // Removes and disposes the document being closed, then clears the layers panel, since no
    // document is shown as active afterwards.
    segmentationDocuments.remove(e.getInternalFrame());
    e.getInternalFrame().dispose();
    panelLayers.removeAll();
    layers.setTitle(Messages.getLayers());
    panelLayers.repaint();

    // enable/disable o menu salvar conforme tem coisa pra salvar
    SaveSegmentedImage.getInstance().setEnabled(!segmentationDocuments.isEmpty());
    OpenMarkersImage.getInstance().setEnabled(!segmentationDocuments.isEmpty());
    SaveMarkersImage.getInstance().setEnabled(!segmentationDocuments.isEmpty());
    WatershedColor.getInstance().setEnabled(!segmentationDocuments.isEmpty());
    BackgroundColor.getInstance().setEnabled(!segmentationDocuments.isEmpty());
    BasinsColor.getInstance().setEnabled(!segmentationDocuments.isEmpty());

    updateUndoRedoState();
  }

  @Override
  public void internalFrameClosed(InternalFrameEvent e) {}

  @Override
  public void internalFrameOpened(InternalFrameEvent e) {}

  @Override
  public void internalFrameIconified(InternalFrameEvent e) {}

  @Override
  public void internalFrameDeiconified(InternalFrameEvent e) {}

  @Override
  public void internalFrameDeactivated(InternalFrameEvent e) {}

  @Override
  public void mouseClicked(MouseEvent event) {
    Object source = event.getSource();
    if (source instanceof JButton) {
      JButton button = (JButton) source;
      String command = button.getActionCommand();
      // Double-clicking the eraser asks for confirmation and then clears all markers of the active
      // document; nothing is asked when no document is open.
      if (command == Tool.BRUSH_ERASER.toString() && event.getClickCount() == 2) {
        if (
            !segmentationDocuments.isEmpty() &&
            JOptionPane.showConfirmDialog(
                this,
                Messages.getEraseMarkersQuestion(),
                Messages.getEraseMarkers(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE
            ) == JOptionPane.YES_OPTION
        ) {
          getActiveDocument().cleanMarkers();
        }
      } else if (command == Tool.ZOOM.toString() && event.getClickCount() == 2) {
        if (!segmentationDocuments.isEmpty()) {
          getActiveDocument().zoomReset();
        }
      }
    }
  }

  @Override
  public void mouseEntered(MouseEvent event) {
    Object source = event.getSource();
    // Hovering over the layers frame selects it, only while the main window is active, so hovering
    // does not steal focus from another application.
    if (source == layers && isActive()) {
      try {
        layers.setSelected(true);
      } catch (PropertyVetoException pve) {
        /* Ignorar. */
      }
    } else {
      boolean child = false;
      // Checks whether the hovered component is a direct child of the toolbar, such as a tool
      // button, so hovering any part of the toolbox selects its frame.
      for (Component tool : toolbox.getComponents()) {
        if (source == tool) {
          child = true;
          break;
        }
      }
      if ((source == toolboxFrame || source == toolbox || child) && isActive()) {
        try {
          toolboxFrame.setSelected(true);
        } catch (PropertyVetoException pve) {
          /* Ignorar. */
        }
      }
    }
  }

  @Override
  public void mouseExited(MouseEvent evento) { /* Ignorar */ }

  @Override
  public void mousePressed(MouseEvent e) { /* Ignorar */ }

  @Override
  public void mouseReleased(MouseEvent e) { /* Ignorar */ }

  @Override
  public void menuCanceled(MenuEvent e) {/* Ignorar */}

  @Override
  public void menuDeselected(MenuEvent e) {/* Ignorar */}

  @Override
  public void menuSelected(MenuEvent e) {
    if (e.getSource() == menuFilters) {
      JMenu menu = (JMenu) e.getSource();
      // Every filter item is enabled only when a document is open; getItem returns null for the
      // separator, hence the null checks.
      for (int i = 0; i < menu.getItemCount(); i++) {
        if (menu.getItem(i) != null) {
          menu.getItem(i).setEnabled(!segmentationDocuments.isEmpty());
        }
      }

      if (!segmentationDocuments.isEmpty()) {
        for (int i = 0; i < menuFilters.getItemCount(); i++) {
          if (menuFilters.getItem(i) != null) {
            // Selects the radio item whose action command matches the active document's current
            // filter name, so the menu reflects that document.
            if (menuFilters.getItem(i).getActionCommand().equals(
                getActiveDocument().getFilter().getName()
            )) {
              menuFilters.getItem(i).setSelected(true);
            }

            // Gray-level filters are disabled for color images and color filters for gray-level
            // images, overriding the blanket enabling above.
            if (
                filters.get(menuFilters.getItem(i).getActionCommand()) instanceof GrayLevelFilter &&
                getActiveDocument().isColorImage()
            ) {
              menuFilters.getItem(i).setEnabled(false);
            }

            if (
                filters.get(menuFilters.getItem(i).getActionCommand()) instanceof ColorFilter &&
                !getActiveDocument().isColorImage()
            ) {
              menuFilters.getItem(i).setEnabled(false);
            }
          }
        }
      }
    }
  }

  /**
   * Requires an open document. After replacing its markers, segments explicitly only when
   * automatic segmentation is off.
   */
  public void setMarkersImage(BufferedImage image) {
    getActiveDocument().setMarkersImage(image);
    if (!getSegmentAutomatically()) {
      getActiveDocument().segment();
    }
  }

  /**
   * Requires an open document; stores the filtered image with its filter, then resegments the
   * document with the flag false.
   */
  public void setFilteredImage(BufferedImage image, Filter filter) {
    getActiveDocument().setFilteredImage(image, filter);
    getActiveDocument().segment(false);
  }

  /**
   * Requires an open document; the color space is forwarded unchanged.
   */
  public void setColorSpace(ColorSpace colorSpace) {
    getActiveDocument().setColorSpace(colorSpace);
  }

  /**
   * Shows the error to the user.
   *
   * @param message The error message.
   */
  public void error(String message) {
    // Modal dialog centered on this window; also used from addFilter while the window is still
    // being built.
    JOptionPane.showMessageDialog(
        this,
        message,
        Messages.getError(),
        JOptionPane.ERROR_MESSAGE
    );
  }

  /**
   * Shows the error to the user.
   */
  public void error(Exception exception) {
    // Shows the exception's localized message as the dialog text.
    error(exception.getLocalizedMessage());
  }
}
