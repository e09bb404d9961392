/*
 * Shows a stack of images as layers in one window, each drawn in a JLayeredPane, with a side row
 * per layer to move it, remove it, hide it or save it. The contents list is the model. Adding,
 * clearing, removing and reordering go through refreshLayers, which rebuilds both the image pane
 * and the control rows from that list and resets zoom. Buttons carry the layer's list index as a
 * suffix of their action command, and actionPerformed parses it back. Mouse presses on the scroll
 * pane zoom around the clicked point, and mouse moves write the pixel colour under the cursor into
 * the title.
 */
package br.usp.ime.klava.segmentit.gui;

import br.usp.ime.klava.segmentit.util.GUIUtils;
import br.usp.ime.klava.segmentit.util.ImageIOUtils;
import br.usp.ime.klava.segmentit.util.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

public class ImagesViewer extends MouseAdapter implements ActionListener {

    private final static String OPEN = "Open image";
    private final static String SAVE_VISIBLE = "Save visible layers";
    private final static String UP = "UP";
    private final static String DOWN = "DOWN";
    private final static String REMOVE = "REMOVE";
    private final static String VISIBILITY = "VISIBILITY";
    /**
     * SAVE is a prefix of SAVE_VISIBLE and SAVE_ALL, so actionPerformed must test those two for
     * exact equality before its startsWith(SAVE) branch.
     */
    private final static String SAVE = "Save";
    private final static String SAVE_ALL = "Save all";

    /**
     * Visibility lives here, not in the Swing label, so a hidden layer stays hidden after
     * refreshLayers rebuilds the labels.
     */
    private static class Layer {

        private final BufferedImage image;
        private final String description;
        private boolean visible = true;

        public Layer(final BufferedImage image, final String description) {
            this.image = image;
            this.description = description;
        }
    }

	protected JFrame frame;
    /**
     * Canvas size is taken from the first image added to an empty viewer, and every layer label is
     * sized to it; later images never change it.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Index 0 is the bottom layer. The index is also the JLayeredPane layer number, so a higher
     * index paints on top.
     */
    private final ArrayList<Layer> contents;
    private final JLayeredPane layers;
    private final JPanel controlsPanel;
    private final JViewport viewport;
    /**
     * Current scale factor. It is doubled or halved and never drops below 0.125. Every rebuild of
     * the layers sets it back to 1.
     */
    private double zoomLevel = 1;
    /**
     * Serves as the base of the frame title that mouseMoved rewrites, and as the file name offered
     * when saving visible layers.
     */
    private final String title;

    public ImagesViewer(final String title) {
        this(title, false);
    }

    /**
     * With mainWindow set, closing the frame ends the JVM. The frame is not shown here;
     * refreshLayers packs and shows it on the first add or clear.
     */
    public ImagesViewer(final String title, final boolean mainWindow) {
        this.title = title;
        frame = new JFrame(title);
        if (mainWindow) {
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }
        frame.setBackground(Color.WHITE);

        // store objects:
        contents = new ArrayList<Layer>();

        // main panel (center):
        layers = new JLayeredPane();
        layers.setBackground(Color.WHITE);
        layers.setOpaque(true);
        layers.setBounds(0, 0, width, height);
        final JScrollPane scrollPaneImagens = new JScrollPane(layers,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPaneImagens.setBorder(BorderFactory.createEmptyBorder());
        scrollPaneImagens.setBounds(0, 0, width, height);
        viewport = scrollPaneImagens.getViewport();
        // Events are reported relative to the scroll pane, so the handlers add the viewport's view
        // position to reach layered-pane coordinates.
        scrollPaneImagens.addMouseListener(this);
        scrollPaneImagens.addMouseMotionListener(this);
        frame.add(scrollPaneImagens, BorderLayout.CENTER);
        
        // side panel (east):
        final JPanel lateralPanel = new JPanel();
        lateralPanel.setBackground(Color.WHITE);
        lateralPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        lateralPanel.setLayout(new BoxLayout(lateralPanel, BoxLayout.Y_AXIS));
        frame.add(lateralPanel, BorderLayout.EAST);

        // side panel: buttons
        final JButton buttonOpen = createButton(OPEN);
        buttonOpen.setAlignmentX(Component.CENTER_ALIGNMENT);
        lateralPanel.add(buttonOpen);
        final JButton buttonSave = createButton(SAVE_VISIBLE);
        buttonSave.setAlignmentX(Component.CENTER_ALIGNMENT);
        lateralPanel.add(buttonSave);
        final JButton buttonSaveAll = createButton(SAVE_ALL);
        buttonSaveAll.setAlignmentX(Component.CENTER_ALIGNMENT);
        lateralPanel.add(buttonSaveAll);

        // side panel: layer information, buttons to move up, move down,
        // remove and checkbox to hide/show:
        controlsPanel = new JPanel();
        controlsPanel.setBackground(Color.WHITE);
        controlsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        controlsPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        controlsPanel.setLayout(new BoxLayout(controlsPanel, BoxLayout.Y_AXIS));
        lateralPanel.add(controlsPanel);
    }

    private JButton createButton(final String title) {
        final JButton button = new JButton(title);
        button.setActionCommand(title);
        button.addActionListener(this);
        return button;
    }

    private JButton createButton(final String title, final String actionCommand) {
        final JButton button = new JButton(title);
        button.setActionCommand(actionCommand);
        button.addActionListener(this);
        return button;
    }

    public void addImage(final BufferedImage image) {
        addImage(image, "");
    }

    /**
     * The first image fixes width and height only when the list is empty; after clear, the next
     * image sets them anew.
     */
    public void addImage(final BufferedImage image, final String description) {
        if (contents.isEmpty()) {
            width = image.getWidth();
            height = image.getHeight();
        }
        contents.add(new Layer(image, description));
        refreshLayers();
    }

    public void clear() {
        contents.clear();
        refreshLayers();
    }

    /**
     * Zoom goes back to 1 because the labels are recreated at the unzoomed canvas size. Rows are
     * built from the top layer down, so the side panel lists the topmost layer first.
     */
    private void refreshLayers() {
        zoomLevel = 1;
        layers.removeAll();
        layers.setBounds(0, 0, width, height);
        layers.setPreferredSize(new Dimension(width, height));

        controlsPanel.removeAll();
        for (int i = contents.size() - 1; i >= 0; i--) {
            final Layer layer = contents.get(i);
            // center panel:
            final JLabel label = new JLabel(new ZoomableImageIcon(layer.image));
            label.setBounds(0, 0, width, height);
            // Passing an Integer as the constraint sets the JLayeredPane layer number; a plain int
            // would instead be taken as a child position.
            layers.add(label, Integer.valueOf(i));

            // side panel: buttons:
            final JPanel panelInfo = new JPanel();
            panelInfo.setBackground(Color.WHITE);
            panelInfo.setAlignmentX(Component.RIGHT_ALIGNMENT);
            // Caps the row height so the vertical BoxLayout does not stretch rows to fill the
            // panel.
            panelInfo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 34));
            panelInfo.setLayout(new BoxLayout(panelInfo, BoxLayout.X_AXIS));
            
            // thumbnail
            final Dimension dimThumbnail = getThumbnailSize(layer.image);
            panelInfo.add(new JLabel(new ImageIcon(layer.image
                    .getScaledInstance(dimThumbnail.width, dimThumbnail.height,
                            Image.SCALE_SMOOTH))));
            
            // label
            final JLabel labelDescription = new JLabel(layer.description);
            labelDescription.setBorder(
                    BorderFactory.createEmptyBorder(0, 5, 0, 5));
            panelInfo.add(labelDescription);
            
            // glue
            panelInfo.add(Box.createHorizontalGlue());
            
            // up button
            final JButton btnUp = new JButton();
            btnUp.setBackground(Color.WHITE);
            btnUp.setActionCommand(UP + i);
            btnUp.addActionListener(this);
            btnUp.setIcon(getIcon("up.png"));
            // Disabled for the top layer because UP re-inserts at numLayer + 1. With four layers,
            // removing index 3 leaves three, and add(4) would throw.
            if (i == contents.size() - 1) {
                btnUp.setEnabled(false);
            }
            btnUp.setBorder(BorderFactory.createEmptyBorder());
            panelInfo.add(btnUp);
            
            // down button
            final JButton btnDown = new JButton();
            btnDown.setBackground(Color.WHITE);
            btnDown.setActionCommand(DOWN + i);
            btnDown.addActionListener(this);
            btnDown.setIcon(getIcon("down.png"));
            // Disabled for the bottom layer because DOWN would re-insert at index -1.
            if (i == 0) {
                btnDown.setEnabled(false);
            }
            btnDown.setBorder(BorderFactory.createEmptyBorder());
            panelInfo.add(btnDown);
            
            // remove button
            final JButton btnRemove = new JButton();
            btnRemove.setBackground(Color.WHITE);
            btnRemove.setActionCommand(REMOVE + i);
            btnRemove.addActionListener(this);
            btnRemove.setIcon(getIcon("remove.png"));
            btnRemove.setBorder(BorderFactory.createEmptyBorder());
            panelInfo.add(btnRemove);
            
            // visibility checkbox
            final JCheckBox visibilidade = new JCheckBox();
            visibilidade.setBackground(Color.WHITE);
            visibilidade.setSelected(layer.visible);
            label.setVisible(layer.visible);
            visibilidade.setActionCommand(VISIBILITY + i);
            visibilidade.addActionListener(this);
            visibilidade.setAlignmentX(Component.RIGHT_ALIGNMENT);
            panelInfo.add(visibilidade);
            
            // save button
            final JButton btnSalvar = createButton(SAVE, SAVE + i);
            panelInfo.add(btnSalvar);

            // add
            controlsPanel.add(panelInfo);
        }

        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Each rebuild adds exactly one label per list entry, so after refreshLayers this equals
     * contents.size().
     */
    protected int getNumLayers() {
        return layers.getComponentCount();
    }

    /**
     * The longer side becomes 24 and the other is scaled to match, but never below 1. A 300x100
     * image gives 24x8. For 10x400, 240/400 is 0 in integer division, so the result is 1x24.
     */
    private Dimension getThumbnailSize(final BufferedImage image) {
        final int size = 24;
        if (image.getWidth() >= image.getHeight()) {
            return new Dimension(size, Math.max(1, (size * image.getHeight())
                    / image.getWidth()));
        }
        return new Dimension(Math.max(1, (size * image.getWidth()) / image.getHeight()),
                size);
    }
    
    private ImageIcon getIcon(final String iconFilename) {
        return GUIUtils.getIcon("imagesViewerIcons" + File.separatorChar +
                iconFilename);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // A cancelled description dialog returns null, which becomes an empty description.
        if (e.getActionCommand().equals(OPEN)) {
            final BufferedImage image = ImageIOUtils.open(frame);
            if (image != null) {
                String descr = JOptionPane.showInputDialog(
                        "Enter a description", null);
                if (descr == null) {
                    descr = "";
                }
                addImage(image, descr);
            }

        } else if (e.getActionCommand().equals(SAVE_VISIBLE)) {
            // creates an image with all areas visible from the layers
            final BufferedImage img = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_ARGB);
            // Visible layers are painted bottom to top onto a transparent ARGB canvas of the
            // viewer's size, so opaque pixels of higher layers cover lower ones.
            for (int i = 0; i < contents.size(); i++) {
                final Layer c = contents.get(i);
                if (c.visible) {
                    img.getGraphics().drawImage(c.image, 0, 0, null);
                }
            }
            ImageIOUtils.save(title, img, frame);

        } else if (e.getActionCommand().equals(SAVE_ALL)) {
            // saves all layers
            for (final Layer layer : contents) {
                // Each layer is offered under its description with spaces turned into underscores,
                // so "cell mask" becomes "cell_mask".
                ImageIOUtils.save(layer.description.replaceAll(" ", "_"),
                        layer.image, frame);
            }

        } else if (e.getActionCommand().startsWith(REMOVE)) {
            final int layer = Integer.parseInt(e.getActionCommand().substring(REMOVE.length()));
            contents.remove(layer);
            refreshLayers();

        } else if (e.getActionCommand().startsWith(UP)) {
            // Moving up swaps the layer with the one above it. For [a,b,c,d], "UP1" removes b to
            // give [a,c,d], then inserts at 2 to give [a,c,b,d].
            final int numLayer = Integer.parseInt(e.getActionCommand().substring(UP.length()));
            final Layer layer = contents.remove(numLayer);
            contents.add(numLayer + 1, layer);
            refreshLayers();

        } else if (e.getActionCommand().startsWith(DOWN)) {
            final int numLayer = Integer.parseInt(e.getActionCommand().substring(DOWN.length()));
            final Layer layer = contents.remove(numLayer);
            contents.add(numLayer - 1, layer);
            refreshLayers();

        } else if (e.getActionCommand().startsWith(VISIBILITY)) {
            // Only the one label is toggled, with no rebuild, so the zoom level is kept. Index [0]
            // works because each layer number holds exactly one label.
            final int numLayer = Integer.parseInt(e.getActionCommand().substring(VISIBILITY.length()));
            final JCheckBox checkBoxVisibilidade = (JCheckBox) e.getSource();
            final Layer layer = contents.get(numLayer);
            layer.visible = checkBoxVisibilidade.isSelected();
            layers.getComponentsInLayer(numLayer)[0].setVisible(layer.visible);

        } else if (e.getActionCommand().startsWith(SAVE)) {
            final int numLayer = Integer.parseInt(e.getActionCommand().substring(SAVE.length()));
            ImageIOUtils.save(
                    contents.get(numLayer).description.replaceAll(" ", "_"),
                    contents.get(numLayer).image, frame);
        }
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        // Screen position is mapped back to image pixels. With view (100,50), click (20,30) and
        // zoom 2, the point is (60,40). Left button zooms in and right button zooms out around it.
        final Point view = viewport.getViewPosition();
        final int x = (int) ((view.x + e.getX()) / zoomLevel);
        final int y = (int) ((view.y + e.getY()) / zoomLevel);
        if (e.getButton() == MouseEvent.BUTTON1) {
            zoomIn(x, y);
        } else if (e.getButton() == MouseEvent.BUTTON3) {
            zoomOut(x, y);
        }
    }

    @Override
    public void mouseMoved(final MouseEvent e) {
        final Point view = viewport.getViewPosition();
        final int x = (int) ((view.x + e.getX()) / zoomLevel);
        final int y = (int) ((view.y + e.getY()) / zoomLevel);

        // Layers are scanned from the top down. The first visible layer that covers the point and
        // yields a non-null colour sets the title; an index error from the lookup is ignored and
        // the scan moves to the next layer below.
        for (int i = contents.size() - 1; i >= 0; i--) {
            final Layer c = contents.get(i);
            if (c.visible) {
                if (x < c.image.getWidth() && y < c.image.getHeight()) {
                    try {
                        final Color color = ImageUtils.getColor(x, y, c.image);
                        if (color == null) {
                            continue;
                        }
                        frame.setTitle(String.format("%s (%d,%d)=%s", title, x,
                                y, color));
                        return;

                    } catch (final ArrayIndexOutOfBoundsException ex) {}
                }
            }
        }
        // If no visible layer reports a colour, the plain title is restored.
        frame.setTitle(title);
    }

    private void zoomIn(final int x, final int y) {
        // There is no upper bound; each left click doubles the zoom.
        zoomLevel *= 2;
        zoom(x, y);
    }

    private void zoomOut(final int x, final int y) {
        if (zoomLevel <= 0.125) {
            return;
        }
        zoomLevel /= 2;
        zoom(x, y);
    }

    private void zoom(final int x, final int y) {
        // Scrolls so the clicked image point lands mid-viewport. With x = 60, zoom 4 and a
        // viewport 400 wide, posX = 240 - 200 = 40.
        final int posX = (int) (x * zoomLevel) - viewport.getWidth() / 2;
        final int posY = (int) (y * zoomLevel) - viewport.getHeight() / 2;

        final int larguraZoom = (int) (width * zoomLevel);
        final int alturaZoom = (int) (height * zoomLevel);

        for (final Component comp : layers.getComponents()) {
            // The cast holds because refreshLayers adds only JLabels holding a ZoomableImageIcon
            // to the layered pane.
            final JLabel label = (JLabel) comp;
            ((ZoomableImageIcon) label.getIcon()).setZoomLevel(zoomLevel);
            label.setBounds(0, 0, larguraZoom, alturaZoom);
        }
        layers.setBounds(0, 0, larguraZoom, alturaZoom);
        // The preferred size is what the scroll pane reads, so the scrollbars follow the zoomed
        // extent.
        layers.setPreferredSize(new Dimension(larguraZoom, alturaZoom));

        viewport.setViewPosition(new Point(posX, posY));
        frame.repaint();
    }

    public static void main(final String[] args) {
        // Passing null shows the open dialog with no owner frame. A cancelled dialog returns null,
        // and no window is created.
        final BufferedImage img = ImageIOUtils.open(null);
        if (img != null) {
            final ImagesViewer vi = new ImagesViewer("Testing", true);
            vi.addImage(img);
        }
    }
}
