package br.usp.ime.klava.segmentit.gui;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.filters.Filter;
import br.usp.ime.klava.segmentit.filters.None;
import br.usp.ime.klava.segmentit.filters.WeightedGradient;
import br.usp.ime.klava.segmentit.gui.actions.Redo;
import br.usp.ime.klava.segmentit.gui.actions.Undo;
import br.usp.ime.klava.segmentit.structures.BasinsHierarchy;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.util.ColorSpace;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.Granularity;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;
import br.usp.ime.klava.segmentit.util.ImageUtils;
import br.usp.ime.klava.segmentit.util.LabelingCriterion;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.util.Messages;
import br.usp.ime.klava.segmentit.util.UndoRedo;
import br.usp.ime.klava.segmentit.watershed.WatershedFromMarkers;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.beans.PropertyVetoException;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import temp.AnimatedWatershed;

/**
 * É o quadro interno que contém a imagem a ser segmentada. O quadro possui
 * um painel de camadas e permite exibir a imagem original, a imagem filtrada,
 * as bacias da segmentação, as sementes e o divisor de águas. O filtro aplicado
 * à imagem original é o definido na construção do quadro ou o último definido
 * utilizando o método {@link #setFilter(Filter)}. Alterando-se a conectividade,
 * a granularidade ou modificando-se as sementes, a segmentação é refeita
 * automaticamente.
 *
 */
public class SegmentationDocument extends JInternalFrame implements
		ActionListener, MouseListener, MouseWheelListener,
		MouseMotionListener, ChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Número máximo de estados salvos para a função desfazer. Este número deve
	 * obrigatoriamente ser maior do que zero.
	 */
	private static final int MAX_UNDO_REDO_STATES = 10;

	/**
	 * Prefixo constante utilizado em comandos de exibição/ocultação de camada.
	 * O comando será definido pela concatenação do prefixo acrescido do número
	 * da camada.
	 */
	private static final String VISIBILITY = "LAYER_VISIBILITY";

	private static final int MAX_ZOOM = 1024;

	/**
	 * Ferramenta utilizada no quadro.
	 */
	private Tool tool;

	/**
	 * Filtro que é utilizado nesta imagem.
	 */
	private Filter filter;

	/**
	 * Conexidade utilizada na segmentação.
	 */
	private Connectivity connectivity;

	/**
	 * Granularidade utilizada na segmentação.
	 */
	private Granularity granularity;

	/**
	 * Última cor utilizada no divisor de águas.
	 */
	private Color watershedColor = Color.BLACK;

	/**
	 * Mapa de cores utilizado na coloração das bacias.
	 */
	private ColorSpace colorSpace = ColorSpace.HUES;
	private final JViewport viewport;
	private final JLayeredPane panelImages; // Painel que contém as camadas.

	private final BufferedImage inputImage; // Imagem original.
	private final ZoomableImageIcon imageIconInput;
	private final JLabel labelInput;

	private BufferedImage filteredImage; // Imagem original filtrada.
	private final ZoomableImageIcon imageIconFiltered;
	private final JLabel labelFiltered;

	private final ZoomableImageIcon imageIconBasins; // Imagem com as bacias
														// coloridas.
	private final JLabel labelBasins;

	private final MarkersEditor imageIconMarkers; // Imagem com as sementes.
	private final JLabel labelMarkers;

	private final MarkersEditor imageIconBorderMarkers;
	private final JLabel labelBorderMarkers;

	private final MarkersEditor imageIconWelding;
	private final JLabel labelWelding;

	private final ZoomableImageIcon imageIconWatershed; // Camada com o divisor
														// de águas.
	private final JLabel labelWatershed;

	private double zoomLevel = 1.0;
	private final int width; // imageIcon - largura.
	private final int height; // imageIcon - altura.
	private final String documentName;
	private final JCheckBox checkBoxWatershed;
	private final JCheckBox checkBoxFiltered;
	private final JSlider sliderFiltered;
	private final JCheckBox checkBoxBasins;
	private final JSlider sliderBasins; // Controle de transparência das bacias.
	private Pixel[][] pixels;
	private int labels[]; // Labels das bacias, utilizadas somente quando a
							// granularidade não é por pixels.
	private boolean colorImage = false;
	private PrimitiveCatchmentBasinsGraph graph; // Imagem no formato de grafo.
	private boolean isVisiondsImage = false;

	/**
	 * At most 10 marker states are kept for undo and redo.
	 */
	private final UndoRedo<BufferedImage> states = new UndoRedo<BufferedImage>(
			MAX_UNDO_REDO_STATES);

	public SegmentationDocument(BufferedImage inputImage,
			String documentName, Filter filter, boolean hideFilteredImage) {
		// The initial title matches the zoom format used later, since 1.0 * 100 gives "100.0".
		super(documentName + " [100.0%]", true, true, true, true);
		connectivity = SegmentationContainer.getInstance().getConnectivity();
		granularity = SegmentationContainer.getInstance().getGranularity();

		this.documentName = documentName;
		this.filter = filter;
		this.width = inputImage.getWidth();
		this.height = inputImage.getHeight();
		this.panelImages = new JLayeredPane();
		this.panelImages.setBackground(Color.WHITE);
		this.panelImages.setOpaque(true);
		this.panelImages.setBounds(0, 0, width, height);
		this.panelImages.addMouseListener(this);
		this.panelImages.addMouseMotionListener(this);
		this.panelImages.addMouseWheelListener(this);
		this.panelImages.setAutoscrolls(true);
		this.panelImages.setPreferredSize(new Dimension(width, height));
		this.panelImages.setAlignmentX(0.5f);

		JScrollPane scrollPaneImages = new JScrollPane(this.panelImages,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPaneImages.getBorder().getBorderInsets(scrollPaneImages)
				.set(0, 0, 0, 0);
		scrollPaneImages.setBounds(0, 0, width, height);
		add(scrollPaneImages);
		scrollPaneImages.setAlignmentX(0.5f);
		this.viewport = scrollPaneImages.getViewport();

		this.inputImage = inputImage;
		this.imageIconInput = new ZoomableImageIcon(inputImage);
		this.labelInput = new JLabel(this.imageIconInput);
		this.labelInput.setBounds(0, 0, width, height);
		this.labelInput.setName(Messages.getInputImage());
		// Depth decides drawing order: input at 0 is at the bottom and welding at 6 is on top.
		this.panelImages.add(this.labelInput, new Integer(0));

		this.imageIconFiltered = new ZoomableImageIcon();
		this.labelFiltered = new JLabel(this.imageIconFiltered);
		this.labelFiltered.setBounds(0, 0, width, height);
		this.labelFiltered.setName(Messages.getFilteredImage());
		this.panelImages.add(this.labelFiltered, new Integer(1));

		this.imageIconBasins = new ZoomableImageIcon();
		this.imageIconBasins.setOpacity(1.0f);
		this.labelBasins = new JLabel(this.imageIconBasins);
		this.labelBasins.setBounds(0, 0, width, height);
		this.labelBasins.setName(Messages.getBasinsImage());
		this.panelImages.add(this.labelBasins, new Integer(2));

		this.imageIconMarkers = new MarkersEditor(width, height);
		this.labelMarkers = new JLabel(this.imageIconMarkers);
		this.labelMarkers.setBounds(0, 0, width, height);
		this.labelMarkers.setName(Messages.getMarkersImage());
		this.panelImages.add(this.labelMarkers, new Integer(3));

		this.imageIconWatershed = new ZoomableImageIcon();
		this.labelWatershed = new JLabel(this.imageIconWatershed);
		this.labelWatershed.setBounds(0, 0, width, height);
		this.labelWatershed.setName(Messages.getWatershedImage());
		this.panelImages.add(this.labelWatershed, new Integer(4));

		this.layers = new JPanel();
		this.layers.setLayout(new GridLayout(0, 1));
		// The checkboxes are added from layer 4 down to 0, so component 0 is the watershed, 2 is
		// the basins and 4 is the input image. The getComponent indices and the slider insert
		// positions below depend on this order.
		for (int i = 4; i >= 0; i--) {
			// At this point each of the layers 0 to 4 holds exactly one label. The border and
			// welding layers are added later and get no checkbox.
			JCheckBox boxVisibility = new JCheckBox(this.panelImages
					.getComponentsInLayer(i)[0].getName());
			boxVisibility.setAlignmentX(0.0f);
			boxVisibility.setSelected(true);
			boxVisibility.setActionCommand(VISIBILITY + i);
			boxVisibility.addActionListener(this);
			this.layers.add(boxVisibility);
		}
		this.checkBoxWatershed = (JCheckBox) this.layers.getComponent(0);

		// The basins start at 75% opacity, that is 75 / 100 = 0.75f, which replaces the 1.0f set
		// above.
		this.sliderBasins = new JSlider(0, 100, 75);
		this.imageIconBasins.setOpacity(sliderBasins.getValue() / 100.0f);
		this.labelBasins.repaint();
		this.sliderBasins.setToolTipText(Messages.getOpacity() + ": "
				+ sliderBasins.getValue() + "%");
		this.sliderBasins.setPreferredSize(new Dimension(50, 10));
		this.sliderBasins.addChangeListener(this);
		// Inserting the basins slider at index 3 places it right after the basins checkbox. The
		// filtered checkbox then moves to index 3 + 1 = 4.
		this.layers.add(this.sliderBasins, 3);
		this.checkBoxBasins = (JCheckBox) this.layers.getComponent(2);

		this.sliderFiltered = new JSlider(1, 100, 1);
		this.sliderFiltered.setToolTipText(Messages.getAlpha() + ": 1.0");
		this.sliderFiltered.setPreferredSize(new Dimension(50, 10));
		this.sliderFiltered.addChangeListener(this);
		// Index 5 places the filtered slider right after the filtered checkbox at index 4. The
		// input checkbox is pushed to index 6.
		this.layers.add(this.sliderFiltered, 5);
		this.checkBoxFiltered = (JCheckBox) this.layers.getComponent(4);

		this.layers
				.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		this.imageIconBorderMarkers = new MarkersEditor(width, height);
		this.imageIconBorderMarkers.setOpacity(0.5f);
		this.labelBorderMarkers = new JLabel(this.imageIconBorderMarkers);
		this.labelBorderMarkers.setBounds(0, 0, width, height);
		this.panelImages.add(this.labelBorderMarkers, new Integer(5));

		this.imageIconWelding = new MarkersEditor(width, height);
		this.labelWelding = new JLabel(this.imageIconWelding);
		this.labelWelding.setBounds(0, 0, width, height);
		this.panelImages.add(this.labelWelding, new Integer(6));

		if (hideFilteredImage) {
			this.labelFiltered.setVisible(false);
			this.checkBoxFiltered.setSelected(false);
			this.sliderFiltered.setEnabled(false);
		}

		// filter() must run before segment(), because segmentation reads the filtered image.
		this.filter();
		this.segment();

		this.setFrameIcon(new ImageIcon(inputImage.getScaledInstance(16, 16,
				Image.SCALE_SMOOTH)));

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent evento) {
		String comando = evento.getActionCommand();
		// The layer number is taken from the last character of the command, so visibility commands
		// only work for layers 0 to 9. Any command not ending in a digit throws before the prefix
		// check.
		int layer = Integer.parseInt(comando.substring(comando.length() - 1));

		if (comando.startsWith(VISIBILITY)) {
			this.panelImages.getComponentsInLayer(layer)[0]
					.setVisible(((JCheckBox) evento.getSource()).isSelected());
			if (evento.getSource() == this.checkBoxFiltered) {
				this.sliderFiltered.setEnabled(this.checkBoxFiltered
						.isSelected());
			} else if (evento.getSource() == this.checkBoxBasins) {
				this.sliderBasins.setEnabled(this.checkBoxBasins.isSelected());
			}
		}
	}

	public void animate() {
		new AnimatedWatershed(this.inputImage, this.getMarkersImage(),
				this.getFilteredImage(), this.connectivity, this.colorSpace);
	}

	/**
	 * Clearing goes through segment(), so an empty marker state is also recorded for undo.
	 */
	public void cleanMarkers() {
		this.imageIconMarkers.clean();
		this.segment();
	}

	/**
	 * The graph is built lazily from the filtered image and the connectivity. Any change to either
	 * must set graph to null first. A ColorImageException leaves graph null.
	 */
	private void createRAGifNecessary() {
		if (this.graph == null) {
			try {
				this.graph = new PrimitiveCatchmentBasinsGraph(
						this.getFilteredImage(), this.connectivity);
			} catch (ColorImageException e) {
			}
		}
	}

	private void filter() {
		this.filter(null, null);
	}

	private void filter(BufferedImage filteredImage, Filter filter) {
		if (filter != null) {
			this.filter = filter;
		}
		try {
			// Deseleciona a imagem filtrada e seu slider:
			this.sliderFiltered.setValue(1);

			if (this.filter instanceof None) { // Não é permitido
												// selecionar imagens
												// filtradas quando são
												// nulas.
				this.checkBoxFiltered.setEnabled(false);
				this.sliderFiltered.setEnabled(false);
			} else {
				this.checkBoxFiltered.setEnabled(true);
				this.sliderFiltered.setEnabled(this.checkBoxFiltered
						.isSelected());
			}

			if (filteredImage != null) {
				// A filtered image supplied from outside replaces the derived data in the same way
				// setFilter does. When the image is computed here instead, the caller is
				// responsible for clearing pixels and graph.
				this.pixels = null;
				this.graph = null;
				this.filteredImage = filteredImage;
			} else {
				this.filteredImage = this.filter.filter(this.inputImage);
			}

			// This overwrites any image that the slider listener painted from the previous
			// filtered image when setValue(1) changed the slider.
			this.imageIconFiltered.setImage(this.filteredImage);
			this.updateZoomLabel(this.labelFiltered);
		} catch (ColorImageException cie) {
			this.colorImage = true;
			this.setFilter(new WeightedGradient()); // Filtro padrão para imagens
											// coloridas.
		}
	}

	public Color getBackgroundColor() {
		return this.panelImages.getBackground();
	}

	public Color getBrushesColor() {
		return this.imageIconMarkers.getBrushColor();
	}

	public ColorSpace getColorSpace() {
		return this.colorSpace;
	}

	public Connectivity getConnectivity() {
		return this.connectivity;
	}

	/**
	 * Obtém o nome deste quadro.
	 *
	 * @return Nome deste quadro.
	 */
	public String getDocumentName() {
		return this.documentName;
	}

	/**
	 * Obtém o filtro utilizado nesta imagem.
	 *
	 * @return Filtro utilizado nesta imagem.
	 */
	public Filter getFilter() {
		return this.filter;
	}

	// Obtém a imagem filtrada.
	private BufferedImage getFilteredImage() {
		return this.filteredImage;
	}

	public Granularity getGranularity() {
		return this.granularity;
	}

	// Retorna a altura da imagem considerando o zoom.
	private int getHeightZoom() {
		// The zoomed size is truncated, so at 0.5 a 7-pixel side becomes 3.
		return (int) (this.height * this.zoomLevel);

	}

	// Obtém a imagem original.
	public BufferedImage getInputImage() {
		return this.inputImage;
	}

	// Painel que contém as opções de visualização das camadas.
	private final JPanel layers;

	public JPanel getLayers() {
		return this.layers;
	}

	// Obtém a imagem de marcadores, a partir da qual a segmentação é efetuada.
	public BufferedImage getMarkersImage() {
		return (BufferedImage) this.imageIconMarkers.getImage();
	}

	// Gera e retorna a imagem segmentada considerando as visualizações e
	// transparências das camadas.
	public BufferedImage getSegmentedImage() {
		BufferedImage image = new BufferedImage(this.width, this.height,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = (Graphics2D) image.getGraphics();

		// Caso a imagem filtrada esteja visível, desenhe-a. Caso contrário, se
		// a imagem de entrada estiver visível, desenhe-a. Caso contrário,
		// preencha com a cor de fundo.
		if (this.labelFiltered.isVisible()) {
			// The filtered image takes precedence because its layer covers the input. The output
			// is always at original size, whatever the zoom.
			graphics.drawImage(this.imageIconFiltered.getImage(), 0, 0,
					this.width, this.height, null);
		} else if (this.labelInput.isVisible()) {
			graphics.drawImage(this.inputImage, 0, 0, this.width, this.height,
					null);

		} else {
			graphics.setColor(this.getBackgroundColor());
			graphics.fillRect(0, 0, this.width, this.height);
		}

		// Desenha a camada de bacias, considerando sua opacidade:
		if (this.labelBasins.isVisible()) {
			graphics.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, this.sliderBasins.getValue() / 100.0f));

			graphics.drawImage(this.imageIconBasins.getImage(), 0, 0,
					this.width, this.height, null);
			// The composite is reset so that markers and watershed are drawn at full opacity.
			graphics.setComposite(AlphaComposite.SrcOver);
		}

		// Desenha a camada de marcadores, se estiver visível:
		if (this.labelMarkers.isVisible()) {
			graphics.drawImage(this.imageIconMarkers.getImage(), 0, 0,
					this.width, this.height, null);
		}

		// Desenha a camada do divisor de águas, se estiver visível:
		if (this.labelWatershed.isVisible()) {
			graphics.drawImage(this.imageIconWatershed.getImage(), 0, 0,
					this.width, this.height, null);
		}

		return image;
	}

	public Color getWatershedColor() {
		return this.watershedColor;
	}

	// Retorna a largura da imagem considerando o zoom.
	private int getWidthZoom() {
		return (int) (this.width * this.zoomLevel);
	}

	public boolean isColorImage() {
		return this.colorImage;
	}

	public boolean isRedoAvailable() {
		return this.states.isRedoAvailable();
	}

	public boolean isUndoAvailable() {
		return this.states.isUndoAvailable();
	}

	public boolean isVisiondsImage() {
		return this.isVisiondsImage;
	}

	/**
	 * Invocado quando o mouse é clicado.
	 */
	public void mouseClicked(MouseEvent event) {
	}

	/**
	 * Invocado quando o mouse é arrastado com algum botão pressionado. Com o
	 * botão esquerdo, pinta com o pincel da ferramenta atual; com o botão
	 * direito ou do meio, apaga marcadores.
	 */
	public void mouseDragged(MouseEvent evento) {
		// Para evitar inconsistências entre a região da barra de rolagem
		// e a região escalonada com zoom, as coordenadas dos eventos de mouse
		// são convertidas para as coordenadas do zoom.
		int x = (int) (evento.getX() / this.zoomLevel);
		int y = (int) (evento.getY() / this.zoomLevel);
		if ((evento.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) { // Draw
																							// with
																							// left
																							// button.
			if (this.labelMarkers.isVisible()
					&& this.tool == Tool.BRUSH_ERASER) {
				this.imageIconMarkers.paint(x, y);
				this.labelMarkers.repaint();
			} else if (this.labelMarkers.isVisible()
					&& this.tool == Tool.BORDERS_BRUSH) {
				this.imageIconBorderMarkers.paint(x, y);
				this.labelBorderMarkers.repaint();
			} else if (this.tool == Tool.WELDING_BRUSH) {
				this.imageIconWelding.paint(x, y);
				this.labelWelding.repaint();
			}
		} else if ((evento.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) { // Erase
																									// with
																									// right
																									// button.
			if (this.labelMarkers.isVisible()
					&& this.tool == Tool.BRUSH_ERASER) {
				// With right and middle held together, all colours are erased. With right alone,
				// only one colour is erased.
				if ((evento.getModifiers() & MouseEvent.BUTTON2_MASK) == MouseEvent.BUTTON2_MASK) {
					// Remove all colors with middle buttom.
					this.imageIconMarkers.erase(x, y);
				} else {
					// Remove just a color of the marker with right button.
					this.imageIconMarkers.eraseColor(x, y);
				}
				this.labelMarkers.repaint();
			}
		} else if ((evento.getModifiers() & MouseEvent.BUTTON2_MASK) == MouseEvent.BUTTON2_MASK) {
			if (this.labelMarkers.isVisible()
					&& this.tool == Tool.BRUSH_ERASER) {
				// Remove all colors with middle buttom.
				this.imageIconMarkers.erase(x, y);
				this.labelMarkers.repaint();
			}
		}
	}

	public void mouseEntered(MouseEvent evento) {
		// The frame is selected only when it is already the active document and the container
		// window is active.
		if (SegmentationContainer.getInstance().getActiveDocument() == this
				&& SegmentationContainer.getInstance().isActive()) { // Ativar
																	// o
																	// quadro.
			try {
				this.setSelected(true);
			} catch (PropertyVetoException pve) {
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent event) {
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent event) {
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent evento) {
		// Para evitar inconsistências entre a região da barra de rolagem
		// e a região escalonada com zoom, as coordenadas dos eventos de mouse
		// são convertidas para as coordenadas do zoom.
		int x = (int) (evento.getX() / this.zoomLevel);
		int y = (int) (evento.getY() / this.zoomLevel);

		if (evento.getButton() == MouseEvent.BUTTON1) { // Botão esquerdo.

			if (this.tool == Tool.BRUSH_ERASER && labelMarkers.isVisible()) { // Ferramenta
																				// pincel.
				this.imageIconMarkers.paint(x, y);
				this.labelMarkers.repaint();
			} else if (this.tool == Tool.BORDERS_BRUSH
					&& labelMarkers.isVisible()) { // Ferramenta
													// pincel.
				this.imageIconBorderMarkers.paint(x, y);
				this.labelBorderMarkers.repaint();
			} else if (this.tool == Tool.WELDING_BRUSH) {
				this.imageIconWelding.paint(x, y);
				this.labelWelding.repaint();
			} else if (this.tool == Tool.ZOOM) { // Ferramenta de Zoom.
				this.zoomIn(x, y);

			} else if (this.tool == Tool.COLOR_SELECTOR) { // Selecionador de
															// cores.
				if (x >= this.width || y >= this.height) {
					return;
				}
				Color color = this.imageIconMarkers.getColor(x, y);
				if (color != null) { // Verifica se a cor não é nula.
					SegmentationContainer.getInstance().setBrushColor(color);
					this.setBrushesColor(color);
					SegmentationContainer.getInstance().setSelectedTool(
							Tool.BRUSH_ERASER);
				}
			} else if (this.tool == Tool.HIERARCHY) { // Ferramenta para geração
														// de hierarquia
				if (x >= this.width || y >= this.height) {
					return;
				}
				try {
					// Labels above 1 mean the current segmentation came from an initial partition.
					// This requires pixels to be set in PIXELS granularity, and labels to be set
					// otherwise.
					boolean derivedFromInitialPartition = false;
					// Verifica se a segmentação atual é derivada a partir de
					// uma
					// partição inicial, ou seja, se há algum pixel ou base com
					// um
					// rótulo maior do que 1.
					if (this.granularity == Granularity.PIXELS) {
						for (Pixel[] line : this.pixels) {
							for (Pixel p : line) {
								if (p.getLabel() > 1) {
									derivedFromInitialPartition = true;
									break;
								}
							}
							if (derivedFromInitialPartition) {
								break;
							}
						}
					} else {
						for (int label : this.labels) {
							if (label > 1) {
								derivedFromInitialPartition = true;
								break;
							}
						}
					}
					// SegmentViaHierarchy receives the graph, so it must exist before any of the
					// calls below.
					this.createRAGifNecessary();

					if (derivedFromInitialPartition) { // Segmentação
														// hierárquica a partir
														// de partição inicial.
						if (this.granularity == Granularity.PIXELS) {
							new SegmentViaHierarchy(this.graph,
									this.inputImage, this.getMarkersImage(),
									this.pixels, new Point(x, y));
						} else {
							new SegmentViaHierarchy(this.graph,
									this.inputImage, this.getMarkersImage(),
									this.labels, new Point(x, y));
						}
					} else { // Segmentação hierárquica original.
						new SegmentViaHierarchy(this.graph, this.inputImage,
								this.getMarkersImage());
					}
				} catch (OutOfMemoryError oome) {
					SegmentationContainer.getInstance().error(
							Messages.getOutOfMemoryError());
					// An out-of-memory error ends the whole application after the message is
					// shown.
					System.exit(-1);
				}
			}
		} else if (evento.getButton() == MouseEvent.BUTTON3) { // Botão direito.
			if (this.tool == Tool.BRUSH_ERASER && labelMarkers.isVisible()) { // Ferramenta
																				// pincel.
				this.imageIconMarkers.eraseColor(x, y);
				this.labelMarkers.repaint();
			} else if (this.tool == Tool.ZOOM) { // Ferramenta de Zoom.
				this.zoomOut(x, y);
			}
		} else if (evento.getButton() == MouseEvent.BUTTON2) { // Botão do meio
																// (scroll).
			if (this.tool == Tool.BRUSH_ERASER && labelMarkers.isVisible()) { // Ferramenta
																				// pincel.
				this.imageIconMarkers.erase(x, y);
				this.labelMarkers.repaint();
			}
		}
	}

	public void mouseReleased(MouseEvent evento) {
		if (this.labelMarkers.isVisible() && this.tool == Tool.BRUSH_ERASER) {
			// Segmentation and its undo state only happen when the stroke actually changed the
			// markers.
			if (this.imageIconMarkers.stopPainting()) { // Conforme a região de
														// marcadores
														// analisada realmente
														// houve alteração.
				if (this.granularity == Granularity.PRIMITIVE_CATCHMENT_BASINS) {
					this.createRAGifNecessary();
					// In basin granularity, the markers are tidied against the graph before
					// segmenting. Left-button strokes go to erasePreviousMarkers; middle or right
					// strokes go to eraseNonUniqueLabeledBasins.
					if ((evento.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) { // Draw
																										// with
																										// left
																										// button.
						this.imageIconMarkers
								.erasePreviousMarkers(this.graph);
					}
					if ((evento.getModifiers() & MouseEvent.BUTTON2_MASK) == MouseEvent.BUTTON2_MASK ||
							(evento.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) { // Remove
																				// colors
						this.imageIconMarkers
								.eraseNonUniqueLabeledBasins(this.graph);
					}
				}
				if (SegmentationContainer.getInstance()
						.getSegmentAutomatically()) {
					this.segment();
				}
			}
		} else if (this.labelMarkers.isVisible()
				&& this.tool == Tool.BORDERS_BRUSH) {
			if (this.imageIconBorderMarkers.stopPainting()) {
				// Border strokes are turned into their outer boundary in the brush colour and
				// merged into the marker layer. The border layer is then emptied for the next
				// stroke.
				BufferedImage img = ImageUtils.getOuterBoundaryImage(
						(BufferedImage) this.imageIconBorderMarkers.getImage(),
						this.imageIconBorderMarkers.getBrushColor());
				this.imageIconMarkers.loadMarkers(img, false);
				this.imageIconBorderMarkers.clean();
				if (SegmentationContainer.getInstance()
						.getSegmentAutomatically()) {
					this.segment();
				}
			}
		} else if (this.tool == Tool.WELDING_BRUSH) {
			if (this.imageIconWelding.stopPainting()) {
				Boolean[][] markedPixels = MatrixImagesUtils
						.getMarkedPixels((BufferedImage) this.imageIconWelding
								.getImage());
				HashSet<Integer> labelsToWeld = new HashSet<Integer>();
				Integer aLabel = null;

				if (this.granularity == Granularity.PIXELS) {
					for (int y = 0; y < this.height; y++) {
						for (int x = 0; x < this.width; x++) {
							if (markedPixels[y][x]) {
								// aLabel ends up as the label of the last marked pixel in
								// row-major order. Every other collected label is merged into it.
								labelsToWeld
										.add(aLabel = this.pixels[y][x]
												.getLabel());
							}
						}
					}
				} else {
					for (int y = 0; y < this.height; y++) {
						for (int x = 0; x < this.width; x++) {
							if (markedPixels[y][x]) {
								// Graph labels are 1-based and the labels array is 0-based, so a
								// basin labelled 5 in the graph is labels[4]. This relies on the
								// graph and labels left by the last segment() in basin
								// granularity.
								labelsToWeld
										.add(aLabel = this.labels[this.graph
												.getPixels()[y][x].getLabel() - 1]);
							}
						}
					}
				}

				// A stroke that marks no pixel collects no label, so there is nothing to weld.
				if (aLabel == null) {
					return;
				}

				if (this.granularity == Granularity.PIXELS) { // Weld labeled
																// pixels.
					for (int y = 0; y < this.height; y++) {
						for (int x = 0; x < this.width; x++) {
							if (labelsToWeld.contains(this.pixels[y][x]
									.getLabel())) {
								this.pixels[y][x].setLabel(aLabel);
							}
						}
					}
				} else { // Weld labeled basins.
					for (int i = 0; i < this.labels.length; i++) {
						if (labelsToWeld.contains(this.labels[i])) {
							this.labels[i] = aLabel;
						}
					}
				}

				try {
					this.createRAGifNecessary();
					BasinsHierarchy hierarchy;
					if (this.granularity == Granularity.PIXELS) {
						hierarchy = new BasinsHierarchy(this.graph,
								HierarchyCriterion.MERGING_LEVEL, this.pixels,
								null);
					} else {
						hierarchy = new BasinsHierarchy(this.graph,
								HierarchyCriterion.MERGING_LEVEL, this.labels,
								null);
					}
					this.imageIconWelding.clean();
					// Replacing the markers goes through setMarkersImage, which (when segmentation is
					// automatic) segments again and
					// records an undo state.
					this.setMarkersImage(hierarchy.getMarkersRAGLevel());

				} catch (ColorImageException ice) {
				} catch (OutOfMemoryError oome) {
					SegmentationContainer.getInstance().error(
							Messages.getOutOfMemoryError());
					System.exit(-1);
				}
			}
		}
	}

	/**
	 * Aplica o zoom sobre a imagem.
	 *
	 * @param evento
	 *            Evento de mouse.
	 */
	public void mouseWheelMoved(MouseWheelEvent evento) {
		// Para evitar inconsistências entre a região da barra de rolagem
		// e a região escalonada com zoom, as coordenadas dos eventos de mouse
		// são convertidas para as coordenadas do zoom.
		int x = (int) (evento.getX() / this.zoomLevel);
		int y = (int) (evento.getY() / this.zoomLevel);
		// A rotation of zero leaves the zoom unchanged.
		if (evento.getWheelRotation() < 0) { // Scroll up - Zoom-In
			this.zoomIn(x, y);
		} else if (evento.getWheelRotation() > 0) { // Scroll down - Zoom-Out
			this.zoomOut(x, y);

		}
	}

	/**
	 * Refaz a marcação de bacias na segmentação.
	 */
	public void redo() {
		if (this.isRedoAvailable()) {
			// Restoring with segment(false) keeps the restored markers from being recorded as a
			// new state.
			BufferedImage img = this.states.redo();
			this.imageIconMarkers.loadMarkers(img);
			this.segment(false);
			Undo.getInstance().setEnabled(true);
			Redo.getInstance().setEnabled(this.isRedoAvailable());
		}
	}

	/**
	 * Segmenta a imagem considerando a imagem de marcadores como definição de
	 * sementes.
	 */
	public void segment() {
		this.segment(true);
	}

	/**
	 * Segmenta a imagem considerando a imagem de marcadores como definição de
	 * sementes.
	 *
	 * @param storeState
	 *            <code>true</code> indica que o novo estado de segmentação deve
	 *            ser armazenado para fins de desfazer e refazer, caso
	 *            <code>false</code>, o estado não será salvo na lista de
	 *            redo/undo.
	 */
	public void segment(boolean storeState) {
		try {
			BufferedImage image = this.getFilteredImage();

			// The snapshot is taken from the markers as they are now, after the edit that
			// triggered the segmentation.
			if (storeState) {
				// Salva o estado atual da segmentação antes de segmentar a nova
				// versão. Deve ser uma cópia, pois a imagem de marcadores sofre
				// modificação.
				BufferedImage markers = (BufferedImage) this.imageIconMarkers.getImage();
				WritableRaster raster = markers.copyData(null);
				BufferedImage newState = new BufferedImage(
						markers.getColorModel(), raster,
						markers.isAlphaPremultiplied(), null);
				this.states.addNewState(newState);
				Undo.getInstance().setEnabled(true);
				Redo.getInstance().setEnabled(this.isRedoAvailable());
			}

			switch (this.granularity) {
				case PRIMITIVE_CATCHMENT_BASINS:
					// Basin granularity produces no watershed line image, so the watershed layer
					// is hidden and its checkbox disabled. The default branch restores visibility
					// from the checkbox.
					this.checkBoxWatershed.setEnabled(false);
					this.labelWatershed.setVisible(false);
					this.createRAGifNecessary();
					this.labels = WatershedFromMarkers
							.byIFT(
									this.graph,
									(BufferedImage) this.imageIconMarkers
											.getImage(),
									LabelingCriterion.COLOR_CONNECTED_COMPONENTS);
					this.imageIconBasins.setImage(MatrixImagesUtils
							.paintBasins(this.graph, this.labels,
									this.colorSpace));
					this.updateZoomLabel(this.labelBasins);
					this.updateZoomLabel(this.labelWatershed);
					break;

				default:
					this.checkBoxWatershed.setEnabled(true);
					// Existing pixels are reused by the in-place byIFT overload. They must
					// therefore be cleared whenever the filtered image changes.
					if (this.pixels == null) {
						this.pixels = WatershedFromMarkers.byIFT(image,
								(BufferedImage) this.imageIconMarkers
										.getImage(), this.connectivity,
								LabelingCriterion.COLOR_CONNECTED_COMPONENTS);
					} else {
						WatershedFromMarkers
								.byIFT(
										this.pixels,
										(BufferedImage) this.imageIconMarkers
												.getImage(),
										this.connectivity,
										LabelingCriterion.COLOR_CONNECTED_COMPONENTS);
					}
					this.imageIconBasins.setImage(MatrixImagesUtils
							.paintBasins(this.pixels, null, this.colorSpace));
					this.updateZoomLabel(this.labelBasins);
					this.imageIconWatershed.setImage(MatrixImagesUtils
							.paintWatershed(this.pixels, this.watershedColor,
									null));
					this.updateZoomLabel(this.labelWatershed);
					this.labelWatershed.setVisible(this.checkBoxWatershed
							.isSelected());
					break;
			}
		} catch (ColorImageException cie) {
			SegmentationContainer.getInstance().error(cie);
		} catch (OutOfMemoryError oome) {
			SegmentationContainer.getInstance().error(
					Messages.getOutOfMemoryError());
			System.exit(-1);
		}
	}

	public void setBackgroundColor(Color color) {
		this.panelImages.setBackground(color);
	}

	/**
	 * Define a cor dos pinceis de marcadores e bordas.
	 *
	 * @param color
	 *            Cor a ser utilizada na segmentação.
	 */
	public void setBrushesColor(Color color) {
		this.imageIconMarkers.setBrushColor(color);
		this.imageIconBorderMarkers.setBrushColor(color);
		this.imageIconWelding.setBrushColor(color);
	}

	public void setBrushesDiameter(int diameter) {
		this.imageIconMarkers.setBrushDiameter(diameter);
		// The border brush is never thinner than 2 pixels.
		this.imageIconBorderMarkers.setBrushDiameter(Math.max(diameter, 2));
		this.imageIconWelding.setBrushDiameter(diameter);
	}

	public void setColorSpace(ColorSpace colorSpace) {
		if (this.colorSpace != colorSpace) {
			this.colorSpace = colorSpace;
			// Repainting uses the data of the current granularity. A segment() must already have
			// run in that granularity.
			if (this.granularity == Granularity.PIXELS) {
				this.imageIconBasins.setImage(MatrixImagesUtils.paintBasins(
						this.pixels, null, colorSpace));
			} else {
				this.imageIconBasins.setImage(MatrixImagesUtils.paintBasins(
						this.graph, this.labels, colorSpace));
			}
			this.labelBasins.repaint();
		}
	}

	/**
	 * Define a conectividade utilizada neste quadro. Caso ela seja diferente da
	 * atual, a segmentação é refeita automaticamente.
	 *
	 * @param connectivity
	 *            Conectividade a ser utilizada na segmentação.
	 */
	public void setConnectivity(Connectivity connectivity) {
		if (connectivity != this.connectivity) {
			// Only the graph depends on the connectivity. The pixels are reused and the new
			// connectivity is passed to byIFT.
			this.graph = null;
			this.connectivity = connectivity;
			this.segment(false);
		}
	}

	public void setFilter(Filter filter) {
		// Filters are compared by class, so a new instance of the current filter class leaves the
		// image unchanged.
		if (filter.getClass() != this.filter.getClass()) {
			// pixels and graph are both derived from the filtered image. They are cleared here so
			// that segment() rebuilds them instead of reusing stale data.
			this.pixels = null;
			this.graph = null;
			this.filter = filter;
			this.filter();
			this.segment(false);
		}
	}

	public void setFilteredImage(BufferedImage image, Filter filter) {
		this.filter(image, filter);
	}

	public void setGranularity(Granularity granularity) {
		if (granularity != this.granularity) {
			this.granularity = granularity;
			// When switching to basins, the graph is built and the markers are tidied against it
			// before segmenting.
			if (granularity == Granularity.PRIMITIVE_CATCHMENT_BASINS) {
				createRAGifNecessary();
				this.imageIconMarkers
						.eraseNonUniqueLabeledBasins(this.graph);
			}
			this.segment(false);
		}
	}

	/**
	 * Loads a partition image (one color per region) as markers covering the whole image, so the
	 * segmentation gives back that partition.
	 */
	public void loadPartition(BufferedImage image) {
		this.setMarkersImage(image);
	}

	public BufferedImage getBasinsImage() {
		return (BufferedImage) this.imageIconBasins.getImage();
	}

	public void setMarkersImage(BufferedImage image) {
		this.imageIconMarkers.loadMarkers(image);
		// Loaded markers are segmented (and recorded as an undo state) only when segmentation is
		// automatic; otherwise the Segment tool does it.
		if (SegmentationContainer.getInstance().getSegmentAutomatically()) {
			this.segment();
		} else {
			this.labelMarkers.repaint();
		}
	}

	public void setTool(Tool tool) {
		this.tool = tool;
	}

	public void setVisiondsImage(boolean isVisiondsImage) {
		this.isVisiondsImage = isVisiondsImage;
	}

	public void setWatershedColor(Color color) {
		this.watershedColor = color;
		if (this.imageIconWatershed.getImage() != null) { // Se já houver alguma
															// linha sobre a
															// divisa
			Graphics2D graphics = (Graphics2D) this.imageIconWatershed
					.getImage().getGraphics();
			graphics.setColor(color);
			// SrcIn keeps the destination alpha, so only pixels already drawn as watershed take
			// the new colour. Transparent areas stay transparent.
			graphics.setComposite(AlphaComposite.SrcIn);
			graphics.fillRect(0, 0, this.width, this.height);
			this.labelWatershed.repaint();
		}
	}

	// Define o nível de zoom da imagem e aplica o mesmo.
	public void setZoomLevel(double zoomLevel) {
		this.zoomLevel = zoomLevel;
		// The zoom is centred on the middle of the image.
		this.zoom(this.width / 2, this.height / 2);
	}

	public void stateChanged(ChangeEvent evento) {
		if (evento.getSource() == this.sliderFiltered) {
			// Slider value v maps to alpha (101 - v) / 100, so 1 gives 1.0 and 100 gives 0.01.
			// Value 1 means the filtered image is shown unchanged.
			double alpha = (101.0 - this.sliderFiltered.getValue()) / 100.0;
			try {
				this.imageIconFiltered.setImage(ImageUtils.getNormalizedPotency(
						this.filteredImage, alpha));
				this.labelFiltered.repaint();
			} catch (ColorImageException ice) {
				SegmentationContainer.getInstance().error(ice);
			}
			this.sliderFiltered.setToolTipText(Messages.getAlpha() + ": "
					+ alpha);
		} else if (evento.getSource() == this.sliderBasins) {
			int opacity = this.sliderBasins.getValue(); // Obtém a
																// opacidade da
																// barra de
																// controle.
			this.imageIconBasins.setOpacity(opacity / 100.0f);
			this.labelBasins.repaint(); // Força a repintura da
																		// camada
																		// das
																		// bacias.
			this.sliderBasins.setToolTipText(Messages.getOpacity() + ": "
					+ opacity + "%");
		}
	}

	/**
	 * Desfaz a marcação de bacias na segmentação.
	 */
	public void undo() {
		if (this.isUndoAvailable()) {
			// As in redo, segment(false) keeps the restored markers out of the undo list.
			BufferedImage img = this.states.undo();
			this.imageIconMarkers.loadMarkers(img);
			this.segment(false);
			Undo.getInstance().setEnabled(this.isUndoAvailable());
			Redo.getInstance().setEnabled(true);
		}
	}

	/**
	 * Atualiza o rótulo considerando o zoom.
	 *
	 * @param label
	 *            Rótulo a ser atualizado.
	 */
	private void updateZoomLabel(JLabel label) {
		label.setBounds(0, 0, this.getWidthZoom(), this.getHeightZoom());
		label.repaint();
	}

	/**
	 * Aplica o zoom sobre as camadas.
	 *
	 * @param x
	 *            Coordenada x a ser usada como centro do zoom.
	 * @param y
	 *            Coordenada y a ser usada como centro do zoom.
	 */
	private void zoom(int x, int y) {
		// The zoom centre becomes the middle of the viewport, clamped at 0. For example, x = 100
		// at zoom 2 with a 300-wide viewport gives 200 - 150 = 50.
		int posX = Math.max(0, (int) (x * this.zoomLevel)
				- this.viewport.getWidth() / 2);
		int posY = Math.max(0, (int) (y * this.zoomLevel)
				- this.viewport.getHeight() / 2);
		int widthZoom = this.getWidthZoom();
		int heightZoom = this.getHeightZoom();
		// The title shows the zoom as a percentage, for example 2.0 gives "[200.0%]", matching the
		// "[100.0%]" set at construction.
		this.setTitle(this.documentName + " [" + this.zoomLevel * 100 + "%]");

		this.imageIconInput.setZoomLevel(this.zoomLevel);
		this.updateZoomLabel(this.labelInput);

		this.imageIconFiltered.setZoomLevel(this.zoomLevel);
		this.updateZoomLabel(this.labelFiltered);

		this.imageIconBasins.setZoomLevel(this.zoomLevel);
		this.updateZoomLabel(this.labelBasins);

		this.imageIconMarkers.setZoomLevel(this.zoomLevel);
		this.updateZoomLabel(this.labelMarkers);

		this.imageIconWatershed.setZoomLevel(this.zoomLevel);
		this.updateZoomLabel(this.labelWatershed);

		this.imageIconBorderMarkers.setZoomLevel(this.zoomLevel);
		this.updateZoomLabel(this.labelBorderMarkers);

		this.imageIconWelding.setZoomLevel(this.zoomLevel);
		this.updateZoomLabel(this.labelWelding);

		this.panelImages.setBounds(0, 0, widthZoom, heightZoom);
		this.panelImages.setPreferredSize(new Dimension(widthZoom, heightZoom));

		// The view position refers to the zoomed panel, so it is set last, after the panel has its
		// new size.
		this.viewport.setViewPosition(new Point(posX, posY));
	}

	/**
	 * Aplica o zoom de entrada ou Zoom-In.
	 *
	 * @param x
	 *            Coordenada x a ser usada como centro do zoom.
	 * @param y
	 *            Coordenada y a ser usada como centro do zoom.
	 */
	private void zoomIn(int x, int y) {
		// Starting from 1.0, doubling stops at 1024. A level set through setZoomLevel can still go
		// past the limit by one doubling.
		if (this.zoomLevel < MAX_ZOOM) {
			this.zoomLevel *= 2;
			this.zoom(x, y);
		}
	}

	/**
	 * Aplica o zoom de saída ou Zoom-Out.
	 *
	 * @param x
	 *            Coordenada x a ser usada como centro do zoom.
	 * @param y
	 *            Coordenada y a ser usada como centro do zoom.
	 */
	private void zoomOut(int x, int y) {
		// Halving is undone when a zoomed side truncates to zero. For example, a 3-pixel-wide
		// image at 0.5 would become (int)(3 * 0.25) = 0, so the zoom stays at 0.5.
		this.zoomLevel /= 2;
		if (this.getWidthZoom() == 0 || this.getHeightZoom() == 0) { // Evita
																		// camadas
																		// de
																		// tamanho
																		// nulo.
			this.zoomLevel *= 2;
			return;
		}
		this.zoom(x, y);
	}

	/**
	 * Restaura o zoom original, mantendo o centro da área visível.
	 */
	public void zoomReset() {
		// The viewport centre is converted to image coordinates before the zoom is reset. For
		// example, position 400 + 200 / 2 at zoom 2 gives pixel 250, which then becomes the centre
		// at 100%.
		int posX = (int) ((this.viewport.getViewPosition().x + this.viewport
				.getWidth() / 2) / this.zoomLevel);
		int posY = (int) ((this.viewport.getViewPosition().y + this.viewport
				.getHeight() / 2) / this.zoomLevel);
		this.zoomLevel = 1.0;
		this.zoom(posX, posY);
	}
}
