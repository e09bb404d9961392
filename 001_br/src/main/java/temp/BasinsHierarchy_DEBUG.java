/*
 * Extends the basin hierarchy with diagnostic views that compare its selected partition against a
 * watershed-from-markers segmentation of the stored image. diferencas runs getMarkersRAGLevel,
 * segments the image from markersImage with WatershedFromMarkers.byIFT, pairs each hierarchy
 * region with its most frequent marker label and returns the disagreeing pixels.
 * CBdiferencaNaBorda, diferencaMinimo and comparaComMarcadores filter and display those pixels.
 * getMarcadoresPixelLevel builds a marker image directly at pixel level and stores it in
 * markersImage. Throughout, a Pixel's getX() is used as the row index and getY() as the column, so
 * grids are read as [getX()][getY()] and written with setRGB(getY(), getX()).
 */
package temp;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.structures.BasinsHierarchy;
import br.usp.ime.klava.segmentit.structures.CatchmentBasin;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasin;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.structures.PriorityQueue;
import br.usp.ime.klava.segmentit.structures.Queue;
import br.usp.ime.klava.segmentit.structures.ReceptiveRegion;
import br.usp.ime.klava.segmentit.structures.RegionOfInterest;
import br.usp.ime.klava.segmentit.util.ColorSpace;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;
import br.usp.ime.klava.segmentit.util.LabelingCriterion;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.util.Statistics;
import br.usp.ime.klava.segmentit.watershed.WatershedFromMarkers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class BasinsHierarchy_DEBUG extends BasinsHierarchy
{
	/**
	 * Source image handed to every WatershedFromMarkers.byIFT call in this class; set only by the
	 * constructors.
	 */
	private BufferedImage image;
	
	public BasinsHierarchy_DEBUG(BufferedImage img, PrimitiveCatchmentBasinsGraph graph,
			HierarchyCriterion hierarchyCriterion, Pixel[][] initialPartition, Point selectedPixel)
			throws ColorImageException
	{
		super(graph, hierarchyCriterion, initialPartition, selectedPixel);
		image = img;
	}

	public BasinsHierarchy_DEBUG(BufferedImage img, PrimitiveCatchmentBasinsGraph graph, HierarchyCriterion hierarchyCriterion)
			throws ColorImageException
	{
		super(graph, hierarchyCriterion);
		image = img;
	}
	
	
	
	/**
	 * Returns true when some pixel where the two segmentations disagree belongs to a primitive
	 * basin whose getDistanceToBorder value is not 1; each such basin is printed and painted red,
	 * and a window shows them beside the selected partition.
	 */
	public boolean CBdiferencaNaBorda()
	{
		boolean achou = false;
		Collection<Pixel> difs = diferencas();
		if(diferencas().isEmpty())
			return false;
		
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) img.getGraphics();
		g2d.setColor(Color.BLUE);
		for(Pixel diferenca : difs)
		{
			// The disagreeing pixels come from the marker segmentation, so the matching pixel of
			// the RAG grid is fetched to read its primitive basin label.
			Pixel p = RAG.getPixels()[diferenca.getX()][diferenca.getY()];
			PrimitiveCatchmentBasin CBp = getBasin(p.getLabel());
			int dist = getDistanceToBorder(CBp);
			if(dist != 1)
			{
				System.out.println("CB: "+CBp.getLabel()+" pixel diferenca: "+p);
				CBp.paint(img, Color.RED);
				achou = true;
			}
		}
		
		if(achou)
		{
			VisualizadorImagens vi = new VisualizadorImagens("CB_p's nao fronteira");
			vi.adicionaImagem(getSelectedPartition(), "Hierarquia");
			vi.adicionaImagem(img, "CB_p's nao fronteira");
		}
		
		return achou;
	}

	/**
	 * Same scan as CBdiferencaNaBorda, but a disagreeing pixel is flagged when its predecessor is
	 * null, which the printed message treats as a minimum pixel.
	 */
	public boolean diferencaMinimo()
	{
		boolean achou = false;
		Collection<Pixel> difs = diferencas();
		if(diferencas().isEmpty())
			return false;
		
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) img.getGraphics();
		g2d.setColor(Color.BLUE);
		for(Pixel diferenca : difs)
		{
			Pixel p = RAG.getPixels()[diferenca.getX()][diferenca.getY()];
			PrimitiveCatchmentBasin CBp = getBasin(p.getLabel());
			if(p.getPredecessor() == null)
			{
				System.out.println("CB: "+CBp.getLabel()+" pixel do minimo diferenca: "+p);
				CBp.paint(img, Color.RED);
				achou = true;
			}
		}
		
		if(achou)
		{
			VisualizadorImagens vi = new VisualizadorImagens("minimos com diferenca");
			vi.adicionaImagem(getSelectedPartition(), "Hierarquia");
			vi.adicionaImagem(img, "CB's de minimo na diferenca");
		}
		
		return achou;
	}

	/**
	 * Builds one marker per hierarchy region: the region's non-redundant receptive regions (NRRRs)
	 * are found by flooding from its frontier pixels, then a single region gets a dot at its
	 * deepest pixel and several regions get shortest connecting paths. If the hierarchy root is
	 * active, a blank image is returned and markersImage is left unchanged.
	 */
	public BufferedImage getMarcadoresPixelLevel(boolean exibirPassos)
	{
		BufferedImage imgMarcadores = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		if(hierarchyRoot.isActive())
			return imgMarcadores;
		Graphics2D g2dMarc = (Graphics2D) imgMarcadores.getGraphics();
		g2dMarc.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// distance of each pixel to the image border or to a region frontier
		int[][] distanciaBordas = new int[height][width];
		Queue<Pixel> filaDist = new Queue<>();
		for (int[] linha : distanciaBordas)
			Arrays.fill(linha, Integer.MAX_VALUE);
		for(int x = 0; x < width; x++)
		{
			// Image-border pixels are seeded at distance 1; frontier pixels are seeded at 1 later,
			// before the breadth-first pass, so every seed starts at the same distance and the
			// FIFO order yields shortest distances.
			filaDist.add(RAG.getPixels()[0][x]);
			distanciaBordas[0][x] = 1;
			filaDist.add(RAG.getPixels()[height - 1][x]);
			distanciaBordas[height - 1][x] = 1;
		}
		for(int y = 0; y < height; y++)
		{
			filaDist.add(RAG.getPixels()[y][0]);
			distanciaBordas[y][0] = 1;
			filaDist.add(RAG.getPixels()[y][width - 1]);
			distanciaBordas[y][width - 1] = 1;
		}
		VisualizadorImagens vi = new VisualizadorImagens("teste");
		if(exibirPassos)
			vi.adicionaImagem(getSelectedPartition(), "particao selecionada na hier");
		
		HashMap<Integer, RegiaoDeInteressePIXEL_LEVEL> ROIs = new HashMap<Integer, RegiaoDeInteressePIXEL_LEVEL>();
		// With an initial partition, each of its labels other than selectedLabel gets an entry
		// under the negated label, so these keys cannot collide with the positive hierarchy labels
		// added next.
		if(derivedFromInitialPartition)
		{
			for(int y = 0; y < height; y++)
				for(int x = 0; x < width; x++)
				{
					int rotulo = initialPartition[y][x].getLabel();
					if(rotulo != selectedLabel && !ROIs.containsKey(-rotulo))
						ROIs.put(-rotulo, new RegiaoDeInteressePIXEL_LEVEL());
				}
		}
		// Primitive basin i+1 maps to the label of its active ancestor; the table is filled before
		// the frontier scan that calls getHierarchyLabel.
		hierarchyLabels = new int[getNumPrimitiveCatchmentBasins()];
		for(int i = 0; i < getNumPrimitiveCatchmentBasins(); i++)
		{
			hierarchyLabels[i] = getActiveBasin(getBasin(i+1)).getLabel();
			if(!ROIs.containsKey(hierarchyLabels[i]))
				ROIs.put(hierarchyLabels[i], new RegiaoDeInteressePIXEL_LEVEL());
		}
		
		// frontier pixels: strength is the lowest pass value to a neighbouring region
		for(Pixel[] linha : RAG.getPixels())
		{
			for(Pixel pixel : linha)
			{
				int rotulo = getHierarchyLabel(pixel);
				int forca = Integer.MAX_VALUE;
				boolean fronteira = false;
				for(Pixel vizinho : RAG.getConnectivity().getNeighbors(RAG.getPixels(), pixel))
					if(rotulo != getHierarchyLabel(vizinho))
					{
						fronteira = true;
						// Strength is the lowest pass value to any other region, where a pass is
						// the brighter of the two pixels. Example: gray 10 with outside neighbours
						// of gray 30 and 5 gives min(30, 10) = 10.
						forca = Math.min(forca, Math.max(pixel.getGrayLevel(), vizinho.getGrayLevel()));
					}
				if(fronteira)
				{
					ROIs.get(rotulo).adicionaPixelFronteira(pixel, forca);
					distanciaBordas[pixel.getX()][pixel.getY()] = 1;
					filaDist.add(pixel);
				}
			}
		}
		
		// Breadth-first pass: a neighbour takes distance d+1 only if that beats its current value,
		// so each pixel ends at its step count to the nearest border or frontier pixel.
		while(!filaDist.isEmpty())
		{
			Pixel pixel = filaDist.remove();
			int distanciaAtual = distanciaBordas[pixel.getX()][pixel.getY()];
			for(Pixel vizinho : RAG.getConnectivity().getNeighbors(RAG.getPixels(), pixel))
				if(distanciaBordas[vizinho.getX()][vizinho.getY()] > distanciaAtual + 1)
				{
					distanciaBordas[vizinho.getX()][vizinho.getY()] = distanciaAtual + 1;
					filaDist.add(vizinho);
				}
		}
		
		

		// Flood indices start at 1 because the counter is incremented before use, so 0 in
		// indiceNoFronteira means no flood has claimed the pixel. The grid is never reset between
		// regions, and pixels claimed by a flood that stopped early keep their index.
		int indiceNoFronteiraAtual = 0;
		HashSet<Integer> indicesNosFronteirasDeNRRRs = new HashSet<Integer>();	
		boolean[][] pixelProcessado = new boolean[height][width]; 
		int[][] indiceNoFronteira = new int[height][width];
		int[][] custoNRRR = new int[height][width];
		
		// With a single region there is nothing to mark, so markers are drawn only when there are
		// at least two.
		if(ROIs.size() > 1)
		for(RegiaoDeInteressePIXEL_LEVEL ROI : ROIs.values())
		{
			// The region's label is read from its first frontier node, so this loop relies on
			// every ROI holding at least one frontier node.
			int rotulo = getHierarchyLabel(ROI.getNosFronteira().get(0).getPixel());
			// Colours are picked from a palette of 2 * numPrimitiveCBs - 1 entries, then darkened.
			Color cor = ColorSpace.DEFAULT.getColor(rotulo, 2 * numPrimitiveCBs - 1).darker();
			g2dMarc.setColor(cor);
			indicesNosFronteirasDeNRRRs.clear();
			ROI.ordenaNosFronteiras();
			
			// grow the receptive region of each frontier node; it is non-redundant if it reaches no earlier region
			for(RegiaoDeInteressePIXEL_LEVEL.NoFronteira noFronteira : ROI.getNosFronteira())
			{
				for(boolean[] linha : pixelProcessado)
					Arrays.fill(linha, false);
				for(int[] linha : custoNRRR)
					Arrays.fill(linha, Integer.MAX_VALUE);
				// Priority flood from one frontier node. The cost of reaching a pixel is the
				// highest pass on its path, and only same-label pixels costing strictly less than
				// the node's strength are entered. Example: strength 40, a step into gray 35 costs
				// 35 and is taken; a step into gray 45 is refused.
				PriorityQueue<Pixel> fila = new PriorityQueue<>(255);
				Pixel pixel = noFronteira.getPixel();
				custoNRRR[pixel.getX()][pixel.getY()] = 0;
				fila.add(pixel, 0);
				boolean nobreak = true;
				indiceNoFronteiraAtual++;
				while(!fila.isEmpty())
				{
					pixel = fila.remove();
					// Reaching a pixel already claimed by an earlier node means this receptive
					// region meets one found before, so it is redundant and the flood stops
					// without adding its index.
					if(indiceNoFronteira[pixel.getX()][pixel.getY()] != 0)
					{
						nobreak = false;
						break;
					}
					indiceNoFronteira[pixel.getX()][pixel.getY()] = indiceNoFronteiraAtual;
					pixelProcessado[pixel.getX()][pixel.getY()] = true;
					for(Pixel vizinho : RAG.getConnectivity().getNeighbors(RAG.getPixels(), pixel))
					{
						if(!pixelProcessado[vizinho.getX()][vizinho.getY()] && getHierarchyLabel(vizinho) == rotulo)
						{	
							int c = Math.max(custoNRRR[pixel.getX()][pixel.getY()], Math.max(pixel.getGrayLevel(), vizinho.getGrayLevel()));
							int custoVizinho = custoNRRR[vizinho.getX()][vizinho.getY()];
							if(c < custoVizinho && c < noFronteira.getForca())
							{
								// A pixel whose cost drops is removed at its old priority before
								// being re-added, so the queue never holds it twice.
								if(custoVizinho != Integer.MAX_VALUE)
									fila.remove(vizinho, custoVizinho);
								custoNRRR[vizinho.getX()][vizinho.getY()] = c;
								fila.add(vizinho, c);
							}
						}
					}
				}
				
				if(nobreak)
				{
					indicesNosFronteirasDeNRRRs.add(indiceNoFronteiraAtual);
					indiceNoFronteira[pixel.getX()][pixel.getY()] = indiceNoFronteiraAtual; 
				}
			}

			BufferedImage imgNRRRs = null;
			if(exibirPassos)
			{
				imgNRRRs = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}
			
			// Exactly one NRRR: its pixel farthest from any border or frontier gets a 5x5 dot when
			// at least 4 steps away, otherwise a single pixel. Starting the search at 0 lets any
			// reached pixel win, since distances are at least 1.
			if(indicesNosFronteirasDeNRRRs.size() == 1)
			{
				// single region: mark the pixel farthest from any border
				int indice = indicesNosFronteirasDeNRRRs.iterator().next();
				int distanciaAtual = 0;
				int yy = 0, xx = 0;
				for(int y = 0; y < height; y++)
					for(int x = 0; x < width; x++)
						if(indiceNoFronteira[y][x] == indice)
							if(distanciaBordas[y][x] > distanciaAtual)
							{
								xx = x;
								yy = y;
								distanciaAtual = distanciaBordas[y][x];
							}
				if(distanciaAtual >= 4)
					g2dMarc.fillOval(xx - 2, yy - 2, 5, 5);
				else
					g2dMarc.drawLine(xx, yy, xx, yy);
			}
			else
			{
				// several regions: connect them with shortest paths inside the basin
				HashSet<Pixel> pixelsLigacaoNRRRs = new HashSet<Pixel>();
				Iterator<Integer> it = indicesNosFronteirasDeNRRRs.iterator();
				int indiceInicial = it.next();
				int[][] distancia = new int[height][width];
				Pixel pixel;
				Pixel pixelDaNRRRInicial = null;
				while(it.hasNext())
				{
					int indiceAtual = it.next();
					
					filaDist.clear();
					for(int y = 0; y < height; y++)
						for(int x = 0; x < width; x++)
							if(indiceNoFronteira[y][x] == indiceAtual)
							{
								distancia[y][x] = 0;
								filaDist.add(RAG.getPixels()[y][x]);
							}
							else
								distancia[y][x] = Integer.MAX_VALUE;
					while(!filaDist.isEmpty())
					{
						pixel = filaDist.remove();
						int distanciaAtual = distancia[pixel.getX()][pixel.getY()];
						boolean paraBusca = false;
						for(Pixel vizinho : RAG.getConnectivity().getNeighbors(RAG.getPixels(), pixel))
						{
							if(getHierarchyLabel(vizinho) == rotulo)
								if(distancia[vizinho.getX()][vizinho.getY()] > distanciaAtual + 1)
								{
									distancia[vizinho.getX()][vizinho.getY()] = distanciaAtual + 1;
									if(indiceNoFronteira[vizinho.getX()][vizinho.getY()] == indiceInicial)
									{
										pixelDaNRRRInicial = vizinho;
										paraBusca = true;
										break;
									}
									filaDist.add(vizinho);
								}
						}
						if(paraBusca)
							break;
					}
					
					// The anchor pixel reached is kept as a link point, and the path is painted
					// back by stepping to any same-label neighbour one step closer until distance
					// 0, the other region, is reached.
					pixelsLigacaoNRRRs.add(pixelDaNRRRInicial);
					pixel = pixelDaNRRRInicial;
					int distanciaAtual = distancia[pixel.getX()][pixel.getY()];
					while(distanciaAtual > 0)
					{
						imgMarcadores.setRGB(pixel.getY(), pixel.getX(), cor.getRGB());
						for(Pixel vizinho : RAG.getConnectivity().getNeighbors(RAG.getPixels(), pixel))
							if(getHierarchyLabel(vizinho) == rotulo)
							{
								if(distancia[vizinho.getX()][vizinho.getY()] == distanciaAtual - 1)
								{
									pixel = vizinho;
									distanciaAtual--;
									break;
								}
							}
						
					}
					imgMarcadores.setRGB(pixel.getY(), pixel.getX(), cor.getRGB());
					
					// This runs after each new region, so all link points gathered so far are
					// reconnected to the first one by fresh searches restricted to the basin,
					// keeping the anchor-side ends joined into one connected marker.
					if(pixelsLigacaoNRRRs.size() > 1)
					{
						Iterator<Pixel> itPixels = pixelsLigacaoNRRRs.iterator();
						Pixel pixelInicial = itPixels.next();
						distanciaAtual = 0;
						while(itPixels.hasNext())
						{
							for(int[] linha : distancia)
								Arrays.fill(linha, Integer.MAX_VALUE);
							pixel = itPixels.next();
							distancia[pixel.getX()][pixel.getY()] = 0;
							filaDist.clear();
							filaDist.add(pixel);
							
							while(!filaDist.isEmpty())
							{
								pixel = filaDist.remove();
								distanciaAtual = distancia[pixel.getX()][pixel.getY()];
								boolean paraBusca = false;
								for(Pixel vizinho : RAG.getConnectivity().getNeighbors(RAG.getPixels(), pixel))
								{
									if(getHierarchyLabel(vizinho) == rotulo)
										if(distancia[vizinho.getX()][vizinho.getY()] > distanciaAtual + 1)
										{
											distancia[vizinho.getX()][vizinho.getY()] = distanciaAtual + 1;
											if(vizinho == pixelInicial)
											{
												paraBusca = true;
												break;
											}
											filaDist.add(vizinho);
										}
								}
								if(paraBusca)
									break;
							}
							
							// Backtrack from the first link point toward the source link point
							// along strictly decreasing distances, painting each pixel.
							distanciaAtual = distancia[pixelInicial.getX()][pixelInicial.getY()];
							pixel = pixelInicial;
							while(distanciaAtual > 0)
							{
								imgMarcadores.setRGB(pixel.getY(), pixel.getX(), cor.getRGB());
								for(Pixel vizinho : RAG.getConnectivity().getNeighbors(RAG.getPixels(), pixel))
									if(getHierarchyLabel(vizinho) == rotulo)
									{
										if(distancia[vizinho.getX()][vizinho.getY()] == distanciaAtual - 1)
										{
											pixel = vizinho;
											distanciaAtual--;
											break;
										}
									}
								
							}
							imgMarcadores.setRGB(pixel.getY(), pixel.getX(), cor.getRGB());
						}
					}
				}
			}
			
			// Debug view: pixels of each kept NRRR are coloured by flood index out of the number
			// of NRRRs.
			if(exibirPassos)
			{
				for(int y = 0; y < height; y++)
					for(int x = 0; x < width; x++)
						if(indicesNosFronteirasDeNRRRs.contains(indiceNoFronteira[y][x]))
							imgNRRRs.setRGB(x, y, ColorSpace.HUES.getColor(indiceNoFronteira[y][x], indicesNosFronteirasDeNRRRs.size()).getRGB());
			}
			
			if(exibirPassos)
				vi.adicionaImagem(imgNRRRs, indicesNosFronteirasDeNRRRs.size()+" NRRRs");
		}
		
		if(exibirPassos)
		{
			try
			{
				// Segmentation from the new markers is shown for comparison; a ColorImageException
				// only omits that image.
				vi.adicionaImagem(MatrixImagesUtils.paintBasins(
					WatershedFromMarkers.byIFT(image, imgMarcadores, RAG.getConnectivity(), LabelingCriterion.COLOR_CONNECTED_COMPONENTS), null, ColorSpace.HUES)
					, "Segm a partir dos marcadores");
			}
			catch (ColorImageException e){}
			vi.adicionaImagem(imgMarcadores, "Marcadores");
		}
		
		// Stored so that the other methods here, which read markersImage, use these markers.
		markersImage = imgMarcadores;
		return imgMarcadores;
	}
	
	/**
	 * getMarkersRAGLevel runs first; the window then shows the selected partition, the NRRRs of
	 * every region in ROIsRAGLevel, the watershed from markersImage and the markers. Any exception
	 * is only printed.
	 */
	public void visualizarTransicao()
	{
		getMarkersRAGLevel();
		
		try
		{
			BufferedImage fromMarkers = MatrixImagesUtils.paintBasins(
					WatershedFromMarkers.byIFT(image, markersImage, RAG.getConnectivity(), LabelingCriterion.COLOR_CONNECTED_COMPONENTS),
					null,
					ColorSpace.DEFAULT);
			VisualizadorImagens eic = new VisualizadorImagens("Segmentacao a partir de marcadores");
			eic.adicionaImagem(getSelectedPartition(), "Particao hierarquia");
			BufferedImage imageNRRRs = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			for(RegionOfInterest roi : ROIsRAGLevel.values())
				roi.paintNRRRs(imageNRRRs);
			eic.adicionaImagem(imageNRRRs, "NRRRs");
			eic.adicionaImagem(fromMarkers, "Particao Marcadores");
			eic.adicionaImagem(markersImage, "Marcadores");
		} catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Empty when the hierarchy root is active. Otherwise each pixel's hierarchy label is that of
	 * the active basin above its primitive basin, and a region's associated marker label is the
	 * most frequent one among its pixels.
	 */
	public Collection<Pixel> diferencas()
	{
		ArrayList<Pixel> diferencas = new ArrayList<>();
		if(hierarchyRoot.isActive())
			return diferencas;
		
		getMarkersRAGLevel();
		
		try
		{
			Pixel[][] segmMarcadores = WatershedFromMarkers.byIFT(image,
					markersImage, RAG.getConnectivity(), LabelingCriterion.COLOR_CONNECTED_COMPONENTS);
			
			
			// each hierarchy label is matched to the most frequent marker label inside it
			HashMap<Integer, Statistics<Integer>> votacao = new HashMap<Integer, Statistics<Integer>>();
			HashMap<Integer, Integer> associaRotulos = new HashMap<Integer, Integer>();
			for(Pixel[] linha : segmMarcadores)
			 for(Pixel pixel : linha)
			 {
				 int rotuloHier = getActiveBasin(getBasin(RAG.getPixels()[pixel.getX()][pixel.getY()].getLabel())).getLabel();
				 int rotuloMarc = pixel.getLabel();
				 if(!votacao.containsKey(rotuloHier))
					votacao.put(rotuloHier, new Statistics<Integer>());
				 votacao.get(rotuloHier).addSample(rotuloMarc);
			 }
			// Example: region 7 with 90 pixels of marker label 3 and 10 of label 5 is paired with
			// 3, and those 10 pixels are reported.
			for(Integer key : votacao.keySet())
				associaRotulos.put(key, votacao.get(key).mode());
			for(Pixel[] linha : segmMarcadores)
				for(Pixel pixel : linha)
				{
					int rotuloHier = getActiveBasin(getBasin(RAG.getPixels()[pixel.getX()][pixel.getY()].getLabel())).getLabel();
					int rotuloMarc = pixel.getLabel();
					if(!associaRotulos.get(rotuloHier).equals(rotuloMarc))
						diferencas.add(pixel);
				}
						
		} catch(Exception e) {e.printStackTrace();}
		
		return diferencas;
	}

	
	/**
	 * Shows primitive basins, hierarchy result, marker result and the differing pixels in red, or
	 * a message dialog when there are none. The watershed is run again here because diferencas
	 * does not return its segmentation.
	 */
	public void comparaComMarcadores()
	{
		try
		{
			Collection<Pixel> difs = diferencas();
			if(!difs.isEmpty())
			{
				Pixel[][] segmMarcadores = WatershedFromMarkers.byIFT(image,
						markersImage, RAG.getConnectivity(), LabelingCriterion.COLOR_CONNECTED_COMPONENTS);
				BufferedImage classico = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				for(PrimitiveCatchmentBasin bacia : primitiveCBs)
					bacia.paint(classico);
				BufferedImage diferencas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				for(Pixel p : difs)
					diferencas.setRGB(p.getY(), p.getX(), Color.RED.getRGB());
				
				VisualizadorImagens eic = new VisualizadorImagens("Pixels com rotulacao incompativel: "+difs.size());
				eic.adicionaImagem(classico, "Bacias primitivas");
				eic.adicionaImagem(getSelectedPartition(), "Resultado hierarquia");
				eic.adicionaImagem(MatrixImagesUtils.paintBasins(segmMarcadores, null, ColorSpace.DEFAULT), "Resultado marcadores");
				eic.adicionaImagem(diferencas, "Diferencas");
				
			}
			else
				JOptionPane.showMessageDialog(null, "Nenhuma diferenca encontrada", "Info", JOptionPane.INFORMATION_MESSAGE);
			
		} catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Opens one image of the active basin at (x, y) and one per NRRR of its RAG-level region,
	 * titled with that NRRR's strength; getMarkersRAGLevel runs first so ROIsRAGLevel is filled
	 * before the lookup.
	 */
	public void detailsROI(int x, int y)
	{
		getMarkersRAGLevel();
		
		CatchmentBasin baciaAtiva = getActiveBasin(x, y);
		RegionOfInterest ROI  = ROIsRAGLevel.get(baciaAtiva.getLabel());
		List<ReceptiveRegion> NRRRs = ROI.getNRRRs();
		VisualizadorImagens eic = new VisualizadorImagens(NRRRs.size()+" NRRRs");
		BufferedImage img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		ROI.getCatchmentBasin().paint(img);
		eic.adicionaImagem(img, "Primitive catchment basins");
		
		for(ReceptiveRegion rr : NRRRs)
		{
			img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
			rr.paintRRandFrontierNode(img, ROI.getCatchmentBasin().getColor());
			eic.adicionaImagem(img, "NRRR of strength "+rr.getStrength());
		}
		
	}

}
