/*
 * Runs a marker-driven watershed over a filtered image and records every labelling event as a
 * PixelAnimacao step, then shows a window that replays those steps. The slider picks how many
 * steps to paint over the marker image. Two checkboxes toggle the LabelIFT and LabelRAG overlays.
 * Left and right mouse clicks double or halve one shared zoomLevel, which is pushed to all four
 * stacked layers so they stay aligned. The layer sizes all derive from width and height times
 * zoomLevel.
 */
package temp;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.gui.ZoomableImageIcon;
import br.usp.ime.klava.segmentit.structures.BasinsHierarchy;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.structures.PriorityQueue;
import br.usp.ime.klava.segmentit.util.ColorSpace;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.Cost;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;
import br.usp.ime.klava.segmentit.util.LabelingCriterion;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnimatedWatershed extends JFrame implements ChangeListener, MouseListener
{
	private static final long serialVersionUID = 1L;

	int width, height;
	/**
	 * Starts at 1, and zoomIn and zoomOut only double or halve it, with zoomOut refusing at 1. It
	 * therefore stays a power of two that is at least 1.
	 */
	double zoomLevel = 1;
	JViewport viewport;
	JSlider slider;
	JLabel labelBackground;
	JLabel labelAnimation;
	ZoomableImageIcon imageIconBackground;
	ZoomableImageIcon imageIconAnimation;
	JLayeredPane layers;
	LabelIFT labelIFT;
	JCheckBox checkIFT;

	LabelRAG labelRAG;
	JCheckBox checkRAG;

	BufferedImage markersImage;


	/**
	 * The same pixel can appear several times: as a seed, when it is dequeued, at each cost
	 * improvement, and when it is marked as watershed.
	 */
	ArrayList<PixelAnimacao> steps;
	/**
	 * Holds the largest label found in steps. carregaFrame divides by it to spread the label
	 * colours.
	 */
	int nulLabels;
	ColorSpace colorSpace;

	public AnimatedWatershed(BufferedImage inputImage, BufferedImage markersImage, BufferedImage filteredImage, Connectivity connectivity, ColorSpace colorSpace)
	{
		super("Animated watershed");

		this.colorSpace = colorSpace;
		this.markersImage = markersImage;

		try
		{
			Pixel[][] pixels = MatrixImagesUtils.getPixelsMatrix(filteredImage);

			// A marker image with no labelled pixels gives no seeds and no steps. The constructor
			// then returns before building any component, so the frame is never shown.
			steps = watershedComMarcadores(pixels, markersImage, connectivity);
			if(steps.isEmpty())
				return;

			for(PixelAnimacao p : steps)
				if(p.getRotulo() > nulLabels)
					nulLabels = p.getRotulo();

			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.setBackground(Color.WHITE);
			add(panel, BorderLayout.NORTH);

			// The slider value is the index of the last step painted, so 0 shows just the first
			// recorded step.
			slider = new JSlider(JSlider.HORIZONTAL, 0, steps.size() - 1, 0);
			slider.addChangeListener(this);
			slider.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			slider.setBackground(Color.WHITE);
			panel.add(slider);

			checkIFT = new JCheckBox("IFT");
			checkIFT.setBackground(Color.WHITE);
			checkIFT.addChangeListener(this);
			panel.add(checkIFT);

			checkRAG = new JCheckBox("RAG");
			checkRAG.setBackground(Color.WHITE);
			checkRAG.addChangeListener(this);
			panel.add(checkRAG);

			width = inputImage.getWidth();
			height = inputImage.getHeight();

			// Layers stack by number, higher on top: 1 background, 2 animation, 3 IFT, 4 RAG.
			layers = new JLayeredPane();
			layers.setOpaque(true);
			layers.setBackground(Color.WHITE);
			layers.setBounds(0, 0, width, height);

			JScrollPane scrollPaneImagens = new JScrollPane(layers, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPaneImagens.setBorder(BorderFactory.createEmptyBorder());
			scrollPaneImagens.setPreferredSize(new Dimension(width, height));
			scrollPaneImagens.setBounds(0, 0, width, height);
			scrollPaneImagens.setAlignmentX(Component.CENTER_ALIGNMENT);
			scrollPaneImagens.addMouseListener(this);
			add(scrollPaneImagens, BorderLayout.CENTER);

			viewport = scrollPaneImagens.getViewport();

			imageIconBackground = new ZoomableImageIcon(inputImage);
			labelBackground = criaLabel(imageIconBackground);
			layers.add(labelBackground, new Integer(1));

			imageIconAnimation = new ZoomableImageIcon();
			labelAnimation = criaLabel(imageIconAnimation);
			layers.add(labelAnimation, new Integer(2));

			labelIFT = new LabelIFT(pixels);
			labelIFT.setVisible(false);
			labelIFT.setBounds(0, 0, width, height);
			layers.add(labelIFT, new Integer(3));

			// The RAG overlay comes from its own basin hierarchy of the filtered image and does
			// not depend on steps.
			PrimitiveCatchmentBasinsGraph primitiveCatchmentBasinsGraph = new PrimitiveCatchmentBasinsGraph(filteredImage, connectivity); 
			BasinsHierarchy hierarquia = new BasinsHierarchy(primitiveCatchmentBasinsGraph, HierarchyCriterion.MERGING_LEVEL);
			labelRAG = new LabelRAG(hierarquia); 
			labelRAG.setVisible(false);
			labelRAG.setBounds(0, 0, width, height);
			layers.add(labelRAG, new Integer(4));

			pack();
			setVisible(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private JLabel criaLabel(ZoomableImageIcon icon)
	{
		JLabel label = new JLabel(icon);
		label.setBounds(0, 0, width, height);
		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		label.setAlignmentY(Component.CENTER_ALIGNMENT);
		return label;

	}

	public void stateChanged(ChangeEvent event)
	{

		if(event.getSource() == slider)
		{

			carregaFrame(slider.getValue());

		}	
		else if(event.getSource() == checkRAG)
		{
			labelRAG.setVisible(checkRAG.isSelected());
		}
		else if(event.getSource() == checkIFT)
		{

			labelIFT.setVisible(checkIFT.isSelected());

		}
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent evento)
	{
		// Turns the click into unzoomed image coordinates. With view position (100,50), click
		// (20,30) and zoom 2, this gives (60,40).
		Point view = viewport.getViewPosition();
		int x = (int) ((view.x + evento.getX()) / zoomLevel);
		int y = (int) ((view.y + evento.getY()) / zoomLevel);

		if(evento.getButton() == MouseEvent.BUTTON1)
			zoomIn(x, y);
		else if(evento.getButton() == MouseEvent.BUTTON3)
			zoomOut(x, y);
	}

	public void mouseReleased(MouseEvent arg0)
	{

	}

	private void zoomIn(int x, int y)
	{
		zoomLevel *= 2;
		zoom(x, y);
	}

	private void zoomOut(int x, int y)
	{
		if(zoomLevel <= 1)
			return;

		zoomLevel /= 2;
		zoom(x, y);
	}

	private void zoom(int x, int y)
	{

		// Centres the viewport on the image point. With x 60 at zoom 4 and a viewport 400 wide,
		// posX is 240-200=40.
		int posX = (int) (x * zoomLevel) - viewport.getWidth() / 2;
		int posY = (int) (y * zoomLevel) - viewport.getHeight() / 2;

		int larguraZoom = (int) (width * zoomLevel);
		int alturaZoom = (int) (height * zoomLevel);

		imageIconBackground.setZoomLevel(zoomLevel);
		imageIconAnimation.setZoomLevel(zoomLevel);
		labelIFT.setZoomLevel(zoomLevel);
		labelRAG.setZoomLevel(zoomLevel);

		labelBackground.setBounds(0, 0, larguraZoom, alturaZoom);
		labelAnimation.setBounds(0, 0, larguraZoom, alturaZoom);
		labelIFT.setBounds(0, 0, larguraZoom, alturaZoom);
		labelRAG.setBounds(0, 0, larguraZoom, alturaZoom);
		layers.setBounds(0, 0, larguraZoom, alturaZoom);
		// The preferred size is what lets the scroll pane's scrollbars follow the zoomed extent.
		layers.setPreferredSize(new Dimension(larguraZoom, alturaZoom));

		viewport.setViewPosition(new Point(posX, posY));

		repaint();
	}

	private void carregaFrame(int numFrame)
	{
		try
		{

			// Each call rebuilds the frame from scratch: the marker image is scaled into a fresh
			// ARGB image, and steps 0..numFrame are replayed. Work therefore grows with the slider
			// position.
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

			img.getGraphics().drawImage(markersImage, 0, 0, width, height, null);

			for(int i = 0; i <= numFrame; i++)
			{

				// Steps replay in recorded order, so a later entry for a pixel overwrites its
				// earlier colour. Label 1 with nulLabels 4 gives 0x3FFFFF.
				PixelAnimacao p = steps.get(i);

				// Spread the labels over the 24-bit RGB range
				int cor = new Color((int) ((long) p.getRotulo() * 0xFFFFFF / nulLabels)).getRGB();

				// getX is used as the row and getY as the column.
				img.setRGB(p.getY(), p.getX(), cor);



			}

			// Only the animation layer's image is replaced; the background layer keeps the input
			// image.
			imageIconAnimation.setImage(img);

			repaint();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Seeds a priority queue with every pixel that carries a marker label, keyed by its gray
	 * level. Each popped pixel then tries to conquer its neighbours through a path cost, and a
	 * neighbour whose cost drops is requeued at its cost's getMax. Each seed, pop, conquest and
	 * new border pixel is appended to the returned list in the order it happens.
	 */
	public static ArrayList<PixelAnimacao> watershedComMarcadores(Pixel[][] pixels, BufferedImage imagemMarcadores, Connectivity conectividade) throws ColorImageException
	{		ArrayList<PixelAnimacao> pixelsRotulados = new ArrayList<PixelAnimacao>();

	// Labels pixels from the colour-connected components of the marker image. Label 0 means
	// unmarked, and those pixels are not seeded.
	MatrixImagesUtils.refreshMarkers(pixels, imagemMarcadores, LabelingCriterion.COLOR_CONNECTED_COMPONENTS);

	PriorityQueue<Pixel> filaDePrioridade = new PriorityQueue<Pixel>(255);

	for(Pixel[] linha : pixels)
		for(Pixel p : linha)
		{
			if(p.getLabel() == 0)
				continue;

			// Seeds are recorded here and again when popped.
			filaDePrioridade.add(p, p.getGrayLevel());

			pixelsRotulados.add(new PixelAnimacao(p));

		}

	while(!filaDePrioridade.isEmpty())
	{
		Pixel pixel = filaDePrioridade.remove();
		pixelsRotulados.add(new PixelAnimacao(pixel));

		for(Pixel vizinho : conectividade.getNeighbors(pixels, pixel))
		{

			// Only a neighbour whose cost exceeds this pixel's cost can be improved through it.
			if(vizinho.costGreaterThan(pixel.getCost()))
			{
				Cost custo = pixel.costPathToNeighbor(vizinho);
				if(vizinho.costGreaterThan(custo))
				{
					// A finite cost means the neighbour was added earlier under that priority. It
					// is removed under that old priority so that it is queued only once, at its
					// new one.
					if(!vizinho.getCost().isInfinity())
						filaDePrioridade.remove(vizinho, vizinho.getCost().getMax());

					vizinho.setCost(custo);
					vizinho.setPredecessor(pixel);

					// A change of label is pushed down the predecessor tree, so pixels already
					// reached through this neighbour follow its new label.
					if(vizinho.getLabel() != pixel.getLabel())
					{
						vizinho.setLabel(pixel.getLabel());
						corrigeRotuloSucessores(vizinho, conectividade, pixels);
					}

					filaDePrioridade.add(vizinho, vizinho.getCost().getMax());

					pixelsRotulados.add(new PixelAnimacao(vizinho));
				}
			}

			// This check runs for every neighbour, relaxed or not. It marks only the neighbour,
			// only once, and never when either pixel is already a watershed pixel.
			if(vizinho.getLabel() != pixel.getLabel() && !vizinho.isWatershed() && !pixel.isWatershed())
			{
				vizinho.setWatershed(true);
				pixelsRotulados.add(new PixelAnimacao(vizinho));
			}
		}


	}
	return pixelsRotulados;
	}

	/**
	 * Follows only neighbours whose predecessor is this pixel. The label test stops revisits, and
	 * recursion depth grows with the length of the predecessor chain below the pixel.
	 */
	public static void corrigeRotuloSucessores(Pixel pixel, Connectivity conectividade, Pixel[][] pixels)
	{
		for(Pixel vizinho : conectividade.getNeighbors(pixels, pixel))
			if(vizinho.getPredecessor() == pixel && vizinho.getLabel() != pixel.getLabel())
			{
				vizinho.setLabel(pixel.getLabel());
				corrigeRotuloSucessores(vizinho, conectividade, pixels);
			}
	}

}
