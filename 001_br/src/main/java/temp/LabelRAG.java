/*
 * Overlay label that draws the region adjacency graph of primitive basins as lines between their
 * minimum points. It paints in three passes: adjacency edges in cor from 8× zoom, minimum dots in
 * the inverse colour from 16×, then the merging-level edges at any zoom, coloured by edge type.
 * Because of this order, later passes cover earlier ones.
 */
package temp;

import br.usp.ime.klava.segmentit.structures.BasinsHierarchy;
import br.usp.ime.klava.segmentit.structures.Edge;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasin;
import br.usp.ime.klava.segmentit.util.EdgeType;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class LabelRAG extends ZoomableLabel {
	
	private static final long serialVersionUID = 1L;
	
	BasinsHierarchy hierarquia;
	private boolean visualizarPesos = true;
	private Color cor = Color.WHITE;
	
	public LabelRAG(BasinsHierarchy hierarquia) {
		this.hierarquia = hierarquia;
	}
	
	public void setHierarquiaBacias(BasinsHierarchy hierarquia) {
		this.hierarquia = hierarquia;
	}
	
	public void setVisualizarPesos(boolean visualizarPesos) {
		this.visualizarPesos = visualizarPesos;
	}
	
	public void setCor(Color cor) {
		this.cor = cor;
	}
	
	@Override
	public void paintComponent(Graphics g) {

		
		if (hierarquia != null) {
			
			Graphics2D g2d = (Graphics2D) g;
			g2d.setColor(cor);
			int raio = 2;
			// Each channel is inverted, so the default white gives black dots and black plain
			// merging-level edges.
			Color corInversa = new Color(255 - cor.getRed(), 255 - cor.getGreen(), 255 - cor.getBlue());
			
			if (zoomLevel >= 32.0)
				g2d.setFont(g2d.getFont().deriveFont(24.0f));
			
			

			
			// All adjacency edges are drawn only from 8× zoom, and their weights only from 16×, so
			// low zooms stay readable.
			if (zoomLevel >= 8.0) {
				for (Edge aresta : hierarquia.getRAGEdges()) {
					
					Point2D.Double c1 = aresta.getBasin1().getMinimumVisualization();
					Point2D.Double c2 = aresta.getBasin2().getMinimumVisualization();
					
					// The clip test box covers one zoom cell centred on each endpoint, so only
					// edges that may touch the repainted area are drawn.
					Rectangle2D arestaEscala = new Rectangle2D.Double(zoomLevel*(c1.getY() - 0.5), zoomLevel*(c1.getX() - 0.5), zoomLevel, zoomLevel);
					arestaEscala.add(new Rectangle2D.Double(zoomLevel*(c2.getY() - 0.5), zoomLevel*(c2.getX()-0.5), zoomLevel, zoomLevel));
					if (g2d.getClip().intersects(arestaEscala)) {
						
						g2d.drawLine((int)(c1.y*zoomLevel), (int)(c1.x*zoomLevel), (int)(c2.y*zoomLevel), (int)(c2.x*zoomLevel));
						if (visualizarPesos && zoomLevel >= 16.0)
							g2d.drawString(Integer.toString(aresta.getWeight()), (int)(zoomLevel*(c1.y + c2.y)/2)-5, (int)(zoomLevel*(c1.x + c2.x)/2)+5);
					}
				}
			}
			
			g2d.setColor(corInversa);
			
			
			// Dots of radius 2 mark each basin minimum, drawn after the edges so they sit on top
			// of the lines.
			if (zoomLevel >= 16.0) {
				for (PrimitiveCatchmentBasin bacia : hierarquia.getPrimitiveCatchmentBasins()) {
					
					Point2D.Double centroide = bacia.getMinimumVisualization();
					Rectangle2D pixelEscala = new Rectangle2D.Double(zoomLevel*(centroide.getY() - 0.5), zoomLevel*(centroide.getX()-0.5), zoomLevel, zoomLevel);
					if (g2d.getClip().intersects(pixelEscala))
						g2d.fillOval((int)(centroide.y*zoomLevel) - raio, (int)(centroide.x*zoomLevel) - raio, 2*raio, 2*raio);
				}
			}
			
			// Merging-level edges are drawn at every zoom, with weights from 4×, over the
			// adjacency edges drawn above.
			for (Edge aresta : hierarquia.getEdgesSTMergingLevel()) {
				
				// EXTERNAL edges are red, INTERNAL_LIMITED_REGION edges are orange, and all others
				// use the inverse colour.
				if (aresta.getEdgeType() == EdgeType.EXTERNAL)
					g2d.setColor(Color.RED);
				else if (aresta.getEdgeType() == EdgeType.INTERNAL_LIMITED_REGION)
					g2d.setColor(Color.ORANGE);
				else
					g2d.setColor(corInversa);
				
				Point2D.Double c1 = aresta.getBasin1().getMinimumVisualization();
				Point2D.Double c2 = aresta.getBasin2().getMinimumVisualization();
				
				Rectangle2D arestaEscala = new Rectangle2D.Double(zoomLevel*(c1.getY() - 0.5), zoomLevel*(c1.getX() - 0.5), zoomLevel, zoomLevel);
				arestaEscala.add(new Rectangle2D.Double(zoomLevel*(c2.getY() - 0.5), zoomLevel*(c2.getX()-0.5), zoomLevel, zoomLevel));
				if (g2d.getClip().intersects(arestaEscala)) {
					
					g2d.drawLine((int)(c1.y*zoomLevel), (int)(c1.x*zoomLevel), (int)(c2.y*zoomLevel), (int)(c2.x*zoomLevel));
					if (visualizarPesos && zoomLevel >= 4.0)
						g2d.drawString(Integer.toString(aresta.getWeight()), (int)(zoomLevel*(c1.y + c2.y)/2)-5, (int)(zoomLevel*(c1.x + c2.x)/2)+5);
				}
			}
			
		}

	}

	
}
