/*
 * Shows one image in an internal frame as four stacked, zoomable layers (input image, filtered
 * image, marker editor and watershed lines) and lets the user paint markers and run a
 * marker-controlled watershed on them. When a filter is set, its output replaces the input as the
 * watershed source. Setting the filter, the connectivity or the marker image, or finishing a
 * marker stroke, runs segmenta again only when the container asks for automatic segmentation. All
 * layers share zoomLevel: each icon is scaled by it, each label is resized to the zoomed size, and
 * mouse coordinates are divided by it to get image pixels.
 */
package br.usp.ime.klava.tfs.gui;

import br.usp.ime.klava.tfs.estruturas.Pixel;
import br.usp.ime.klava.tfs.filtros.Filtro;
import br.usp.ime.klava.tfs.util.ImagemColoridaException;
import br.usp.ime.klava.tfs.util.MatrizesImagens;
import br.usp.ime.klava.tfs.util.Transformacoes;
import br.usp.ime.klava.tfs.util.Watershed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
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

/**
 * The frame is its own listener: checkbox actions toggle layers, mouse events on the layered pane
 * drive the tools, and slider changes adjust the filtered layer.
 */
public class FrameSegmentador extends JInternalFrame implements ActionListener,
		MouseListener, MouseMotionListener, ChangeListener {

	private static final long serialVersionUID = 1L;

	private String titulo;

	private JScrollPane scrollPaneImagens;

	private JViewport viewport;

	private JLayeredPane panelImagens;

	/**
	 * JLabel onde a imagem original é colocada.
	 */
	private JLabel imagemEntrada;

	/**
	 * JLabel onde a imagem filtrada é colocada.
	 */
	private JLabel imagemFiltrada;

	/**
	 * Width and height of the input image at 100% zoom; they are set once in the constructor, and
	 * a marker image must match them exactly.
	 */
	private int largura;

	private int altura;

	/**
	 * Janela principal.
	 */
	private ContainerSegmentador container;

	/**
	 * Tool name set by setFerramenta; mouse handlers compare it to "Pincel / Borracha", "Zoom" and
	 * "Seletor de cores", and when it matches none of them, presses and drags change nothing.
	 */
	private String ferramenta;

	/**
	 * Reduz ou amplia em quantas vezes o tamanho da imagem.
	 */
	private double zoomLevel = 1.0;

	private JPanel camadas;

	private JCheckBox checkBoxFiltrada;

	private JSlider sliderFiltrada;


	public FrameSegmentador(BufferedImage imagem, String titulo, int x, int y,
			ContainerSegmentador container) {
		// The title starts at 100% to match the initial zoomLevel of 1.0, in the same format
		// zoom() later writes.
		super(titulo + " [100.0%]", true, true, true, true);
		this.titulo = titulo;
		this.container = container;
		largura = imagem.getWidth();
		altura = imagem.getHeight();

		panelImagens = new JLayeredPane();
		panelImagens.setBackground(Color.WHITE);
		panelImagens.setOpaque(true);
		panelImagens.setBounds(0, 0, largura, altura);
		panelImagens.addMouseListener(this);
		panelImagens.addMouseMotionListener(this);
		panelImagens.setAutoscrolls(true);
		panelImagens.setPreferredSize(new Dimension(largura, altura));
		panelImagens.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		scrollPaneImagens = new JScrollPane(panelImagens, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		scrollPaneImagens.setBorder(BorderFactory.createEmptyBorder());
		scrollPaneImagens.setBounds(0, 0, largura, altura);
		add(scrollPaneImagens);
		scrollPaneImagens.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		viewport = scrollPaneImagens.getViewport();

		// Layer numbers fix the stacking order: input 0, filtered 1, markers 2, watershed 3 on
		// top. Every label starts at origin with the full image size so the layers overlap pixel
		// for pixel.
		imageIconEntrada = new ZoomableImageIcon(imagem);
		imagemEntrada = new JLabel(imageIconEntrada);
		imagemEntrada.setBounds(0, 0, largura, altura);
		imagemEntrada.setName("Imagem de entrada");
		panelImagens.add(imagemEntrada, new Integer(0));

		imageIconFiltrada = new ZoomableImageIcon();
		imagemFiltrada = new JLabel(imageIconFiltrada);
		imagemFiltrada.setBounds(0, 0, largura, altura);
		imagemFiltrada.setName("Imagem filtrada");
		panelImagens.add(imagemFiltrada, new Integer(1));

		imageIconMarcadores = new EditorDeMarcadores(largura, altura);
		labelMarcadores = new JLabel(imageIconMarcadores);
		labelMarcadores.setBounds(0, 0, largura, altura);
		labelMarcadores.setName("Marcadores");
		panelImagens.add(labelMarcadores, new Integer(2));

		imageIconWatershed = new ZoomableImageIcon();
		labelWatershed = new JLabel(imageIconWatershed);
		labelWatershed.setBounds(0, 0, largura, altura);
		labelWatershed.setName("Linhas de watershed");
		panelImagens.add(labelWatershed, new Integer(3));

		Insets insets = getBorder().getBorderInsets(this);
		setBounds(x, y, largura + insets.left + insets.right, altura + insets.top + insets.bottom + 23);
		
		camadas = new JPanel();
		camadas.setLayout(new GridLayout(0, 1));

		// Walks layers from the watershed (3) down to the input (0), so checkboxes list top layer
		// first, and each gets the action command "visibilidade" plus its layer number, which
		// actionPerformed reads back.
		for (int i = panelImagens.getLayer(labelWatershed); i >= 0 ; i--) {
			Component camada = panelImagens.getComponentsInLayer(i)[0];
			JCheckBox checkBox = new JCheckBox(camada.getName());
			checkBox.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
			checkBox.setSelected(true);
			checkBox.setActionCommand("visibilidade" + i);
			checkBox.addActionListener(this);
			checkBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			camadas.add(checkBox);
		}

		// The range is 1 to 100 with initial value 1, which stateChanged maps to alpha 1.0.
		sliderFiltrada = new JSlider(JSlider.HORIZONTAL, 1, 100, 1);
		sliderFiltrada.setToolTipText("Alpha: 1.0");
		sliderFiltrada.setPreferredSize(new Dimension(50,10));
		sliderFiltrada.addChangeListener(this);
		// Inserting at index 3 puts the slider right after the third checkbox ("Imagem filtrada")
		// and pushes "Imagem de entrada" to index 4.
		camadas.add(sliderFiltrada, 3);
		
		// Index 2 holds the filtered-image checkbox, because the loop added layers 3, 2 and 1
		// first.
		checkBoxFiltrada = (JCheckBox) camadas.getComponent(2);

		if (this.container.getOcultarImagemFiltrada()) {
			imagemFiltrada.setVisible(false);
			checkBoxFiltrada.setSelected(false);
			sliderFiltrada.setEnabled(false);
		}

		// filtra reads checkBoxFiltrada and sliderFiltrada, so it must run after both are built.
		filtra();
		conectividade = container.getConectividade();
	}

	public String getTitulo() {
		return titulo;
	}

	public Filtro getFiltro() {
		return filtro;
	}

	/**
	 * The filter is applied right away, so the watershed source is already updated when the
	 * automatic segmentation runs.
	 */
	public void setFiltro(Filtro filtro) {
		this.filtro = filtro;
		filtra();
		if (container.getSegmentarAutomaticamente()) {
			segmenta();
		}
	}

	public int getConectividade() {
		return conectividade;
	}

	public void setConectividade(int conectividade) {
		this.conectividade = conectividade;
		if (container.getSegmentarAutomaticamente()) {
			segmenta();
		}
	}

	public void setImagemMarcadores(BufferedImage imagem) {
		// A mismatched size is reported through the container and the current markers stay
		// unchanged.
		if(imagem.getWidth()!=largura||imagem.getHeight()!=altura) {
			container.erro("A imagem de marcadores deve ter as mesmas dimensões da imagem de entrada");
			return;
		}
		imageIconMarcadores.carregaImagem(imagem);
		if (container.getSegmentarAutomaticamente()) {
			segmenta();
		} else {
			labelMarcadores.repaint();
		}
	}
	
	public BufferedImage getImagemMarcadores() {
		return (BufferedImage)imageIconMarcadores.getImage();
	}
	
	private EditorDeMarcadores imageIconMarcadores;
	private JLabel labelMarcadores;

	/**
	 * Ícone com as linhas de watershed.
	 */
	private ZoomableImageIcon imageIconWatershed;

	private JLabel labelWatershed;

	/**
	 * Conectividade entre vizinhos usada no watershed.
	 */
	private int conectividade;

	/**
	 * Filtro usado na segmentação.
	 */
	private Filtro filtro;

	private ZoomableImageIcon imageIconEntrada;

	private ZoomableImageIcon imageIconFiltrada;

	/**
	 * Unmodified filter output, or null when no filter is set. segmenta uses it as the watershed
	 * source, and the alpha slider always transforms this copy, so repeated slider moves do not
	 * compound.
	 */
	private BufferedImage imagemWatershedFiltrada;

	/**
	 * Cor utilizada para desenhar as linhas de watershed.
	 */
	private Color corWatershed = Color.RED;
	
	/**
	 * The filtered image is used when present, otherwise the input image. The resulting pixel
	 * matrix is painted in corWatershed, and the label is resized to the current zoom. A colour
	 * image is reported as an error and leaves the previous lines in place.
	 */
	public void segmenta() {
		
		
		try {
		BufferedImage imagemOriginal = (imagemWatershedFiltrada != null ?
				imagemWatershedFiltrada : (BufferedImage) imageIconEntrada.getImage());
		
		Pixel[][] watershed = Watershed.watershedComMarcadores(imagemOriginal,
					(BufferedImage) imageIconMarcadores.getImage(), conectividade);
		imageIconWatershed.setImage(MatrizesImagens.coloreWatershed(watershed, corWatershed));		
		dimensionaLabelZoom(labelWatershed);
		} catch (ImagemColoridaException ice) {
			container.erro("A imagem é colorida!");
		}
	}
	
	/**
	 * Resets the slider to 1 (alpha 1.0) on every call. The filtered checkbox is enabled only
	 * while a filter exists, and the slider is enabled only if that checkbox is also selected.
	 */
	private void filtra() {
		checkBoxFiltrada.setEnabled(filtro != null);
		sliderFiltrada.setValue(1);
		if (filtro == null) {
			sliderFiltrada.setEnabled(false);
			imagemWatershedFiltrada = null;
			// A fresh empty icon is installed with the current zoom, so no stale filtered image
			// stays visible or gets exported.
			imageIconFiltrada = new ZoomableImageIcon();
			imageIconFiltrada.setZoomLevel(zoomLevel);
			imagemFiltrada.removeAll();
			imagemFiltrada.setIcon(imageIconFiltrada);
			imagemFiltrada.repaint();
		} else {
			sliderFiltrada.setEnabled(checkBoxFiltrada.isEnabled() && checkBoxFiltrada.isSelected());
			try {
				// The filter always reads the input icon's image; on a colour-image exception the
				// previous filtered image and icon are kept.
				imagemWatershedFiltrada = filtro.filtra((BufferedImage) imageIconEntrada.getImage());
				imageIconFiltrada.setImage(imagemWatershedFiltrada);
				dimensionaLabelZoom(imagemFiltrada);
			} catch (ImagemColoridaException ice) {
				container.erro(ice.getLocalizedMessage());
			}
		}
	}

	/**
	 * Segments again whether or not automatic segmentation is on.
	 */
	public void limpaMarcadores() {
		imageIconMarcadores.limpa();
		segmenta();
	}

	public void setDiametroPincel(int diametro) {
		imageIconMarcadores.setDiametroPincel(diametro);

	}

	public void setFerramenta(String ferramenta) {
		this.ferramenta = ferramenta;
	}

	public JPanel getCamadas() {
		return camadas;
	}

	public Color getCorFundo() {
		return panelImagens.getBackground();
	}

	public Color getCorMarcadores() {
		return imageIconMarcadores.getColor();
	}
	
	public Color getCorWatershed() {
		return corWatershed;
	}


	public void setCorFundo(Color c) {
		panelImagens.setBackground(c);
	}

	public void setCorMarcadores(Color c) {
		imageIconMarcadores.setColor(c);
	}
	
	public void setCorWatershed(Color c) {
		corWatershed = c;
		if(imageIconWatershed.getImage() != null) {
			Graphics2D g = (Graphics2D) imageIconWatershed.getImage().getGraphics();
			g.setColor(c);
		    // SrcIn keeps each pixel's existing alpha and replaces its colour, so transparent
		    // background stays transparent while line pixels take the new colour. The image is
		    // recoloured in place, with no new segmentation run.
		    g.setComposite(AlphaComposite.SrcIn);
		    g.fillRect(0,0,largura,altura);
		    labelWatershed.repaint();
		}
	}

	/**
	 * The mouse position is in image pixels; it is scaled and offset by half the viewport so that
	 * point ends up centred. For example, at zoom 2 with mouse (100, 50) and a 300x200 viewport,
	 * the view position is (200-150, 100-100) = (50, 0).
	 */
	private void zoom(int mouseX, int mouseY) {
		int x = (int) (mouseX * zoomLevel) - viewport.getWidth() / 2;
		int y = (int) (mouseY * zoomLevel) - viewport.getHeight() / 2;
		int w = (int) (largura * zoomLevel);
		int h = (int) (altura * zoomLevel);
		setTitle(titulo + " [" + zoomLevel * 100.0 + "%]");
		
		imageIconEntrada.setZoomLevel(zoomLevel);
		dimensionaLabelZoom(imagemEntrada);
		
		imageIconFiltrada.setZoomLevel(zoomLevel);
		dimensionaLabelZoom(imagemFiltrada);
		
		imageIconMarcadores.setZoomLevel(zoomLevel);
		dimensionaLabelZoom(labelMarcadores);
		
		imageIconWatershed.setZoomLevel(zoomLevel);
		dimensionaLabelZoom(labelWatershed);
		
		panelImagens.setBounds(0, 0, w, h);
		panelImagens.setPreferredSize(new Dimension(w, h));
		viewport.setViewPosition(new Point(x, y));
		
	}

	/**
	 * Every layer label is sized to the zoomed image, so the icons paint at the zoomed size inside
	 * matching bounds.
	 */
	private void dimensionaLabelZoom(JLabel label) {
		label.setBounds(0, 0, getLarguraZoom(), getAlturaZoom());
		label.repaint();
	}
	
	private void zoomIn(int x, int y) {
		zoomLevel *= 2.0;
		zoom(x, y);
	}

	/**
	 * If halving the zoom makes the zoomed width or height truncate to 0, the zoom level is
	 * restored and nothing changes. For example, an image 3 pixels wide at zoom 0.5 would give
	 * (int) 0.75 = 0.
	 */
	private void zoomOut(int x, int y) {
		zoomLevel /= 2.0;
		if (getLarguraZoom() != 0 && getAlturaZoom() != 0) {
			zoom(x, y);
		} else {
			zoomLevel *= 2.0;
		}
	}

	/**
	 * Centres the view on the image's middle at 100%.
	 */
	public void zoomReset() {
		zoomLevel = 1.0;
		zoom(largura / 2, altura / 2);
	}

	private int getAlturaZoom() {
		return (int) (altura * zoomLevel);
	}

	private int getLarguraZoom() {
		return (int) (largura * zoomLevel);
	}

	/**
	 * Builds an image at the original size. The base is the filtered image (if its layer is
	 * visible and a filter is set), else the input (if visible), else the background colour. The
	 * markers and then the watershed lines are drawn over it, each only while its layer is
	 * visible.
	 */
	public BufferedImage getImagemSegmentada() {
		BufferedImage imagemSegmentada = new BufferedImage(largura, altura,
				BufferedImage.TYPE_INT_RGB);
		Graphics g = imagemSegmentada.getGraphics();
		if (imagemFiltrada.isVisible() && filtro != null) {
			g.drawImage(imageIconFiltrada.getImage(), 0, 0, largura, altura, null);

		} else if (imagemEntrada.isVisible()) {
			g.drawImage(imageIconEntrada.getImage(), 0, 0, largura, altura, null);
		} else {
			g.setColor(getCorFundo());
			g.fillRect(0, 0, largura, altura);
		}

		if (labelMarcadores.isVisible()) {
			g.drawImage(imageIconMarcadores.getImage(), 0, 0, largura, altura,
					null);
		}

		if (labelWatershed.isVisible()) {
			g.drawImage(imageIconWatershed.getImage(), 0, 0, largura, altura, null);
		}
		return imagemSegmentada;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String acao = e.getActionCommand();
		// The layer comes from the command's last character, e.g. "visibilidade2" selects layer 2,
		// the filtered image. This relies on layers being single digits.
		int camada = Integer.parseInt(acao.substring(acao.length()-1));
		if (acao.startsWith("visibilidade")) {
			panelImagens.getComponentsInLayer(camada)[0].setVisible(((JCheckBox)e.getSource()).isSelected());
			if (e.getSource() == checkBoxFiltrada)
				sliderFiltrada.setEnabled(checkBoxFiltrada.isSelected());
		}
	}


	public void mousePressed(MouseEvent e) {
		// Converts view coordinates to image pixels, e.g. a click at (40, 30) with zoom 2 becomes
		// pixel (20, 15). The same truncating division is used in mouseDragged.
		int x = (int) (e.getX() / zoomLevel);
		int y = (int) (e.getY() / zoomLevel);
		if (e.getButton() == MouseEvent.BUTTON1) {

			if (ferramenta == "Pincel / Borracha" && labelMarcadores.isVisible()) {
				imageIconMarcadores.pinta(x, y);
				labelMarcadores.repaint();
			} else if (ferramenta == "Zoom") {
				zoomIn(x, y);
			}
			else if (ferramenta == "Seletor de cores") {
				// The colour is read from the marker layer; a null result leaves the container's
				// colour unchanged.
				Color c = imageIconMarcadores.getCor(x, y);
				if (c != null) {
					container.setCor(c);
				}
			}
			
		} else if (e.getButton() == MouseEvent.BUTTON3) {
			if (ferramenta == "Pincel / Borracha" && labelMarcadores.isVisible()) {
				imageIconMarcadores.apagaCor(x, y);
				labelMarcadores.repaint();
			} else if (ferramenta == "Zoom") {
				zoomOut(x, y);
			}
		} else if (e.getButton() == MouseEvent.BUTTON2
				&& ferramenta == "Pincel / Borracha" && labelMarcadores.isVisible()) {
			imageIconMarcadores.apaga(x, y);
			labelMarcadores.repaint();
		}
	}

	/*
	 * Drag de mouse apenas para pintar ou apagar com a borracha 
	 * algum trecho de imagem 
	 */
	public void mouseDragged(MouseEvent e) {
		int x = (int) (e.getX() / zoomLevel);
		int y = (int) (e.getY() / zoomLevel);
		
		if(labelMarcadores.isVisible()) {
			if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
				if (ferramenta == "Pincel / Borracha") {
					imageIconMarcadores.pinta(x, y);
					labelMarcadores.repaint();
				} 
			} else if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
				if (ferramenta == "Pincel / Borracha") {
					// com alt pressionado, apaga em vez de apagar apenas a cor
					if ((e.getModifiers()&InputEvent.ALT_MASK) == InputEvent.ALT_MASK) {
						imageIconMarcadores.apaga(x, y);
					} else {
						imageIconMarcadores.apagaCor(x, y);
					}
					labelMarcadores.repaint();
				} 
			} else if ((e.getModifiers() & MouseEvent.BUTTON2_MASK) == MouseEvent.BUTTON2_MASK
					&& ferramenta == "Pincel / Borracha") {
				imageIconMarcadores.apaga(x, y);
				labelMarcadores.repaint();
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
			// Evaluation stops at the first false operand, so paraDeEditar is called only while
			// markers are visible, and segmentation runs only if it returns true and automatic
			// segmentation is on.
			if (labelMarcadores.isVisible() && imageIconMarcadores.paraDeEditar() && container.getSegmentarAutomaticamente()) {
				segmenta();
			}
	}

	public void mouseEntered(MouseEvent e) {
		// Selects this frame again only when the container already reports it as the active
		// document; a veto is ignored.
		if (container.getDocumentoAtivo() == this) {
			try {
				this.setSelected(true);
			} catch (PropertyVetoException ex) {
			}
		}
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}
	
	public void mouseMoved(MouseEvent e) {
	}

	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == sliderFiltrada && !sliderFiltrada.getValueIsAdjusting()) {
			BufferedImage img;
			// The slider value is inverted into alpha, e.g. 1 → 1.0, 51 → 0.5, 100 → 0.01. The
			// value is applied only after dragging stops.
			double alpha = (101-sliderFiltrada.getValue())/100.0;
			try {
				img = Transformacoes.transformacaoPotenciaNormalizada(imagemWatershedFiltrada, alpha);
				imageIconFiltrada.setImage(img);
				imagemFiltrada.repaint();
			
			} catch (ImagemColoridaException ice) {
				container.erro(ice.getLocalizedMessage());
			}
			sliderFiltrada.setToolTipText("Alpha: " + alpha);

		}
		
	}

}
