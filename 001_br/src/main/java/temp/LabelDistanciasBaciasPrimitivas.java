/*
 * Overlay label that writes each primitive basin's distance to the border as text at the basin's
 * minimum point, scaled by the inherited zoomLevel. Nothing is painted while no hierarchy is set.
 */
package temp;

import br.usp.ime.klava.segmentit.structures.BasinsHierarchy;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class LabelDistanciasBaciasPrimitivas extends ZoomableLabel {
	
	private static final long serialVersionUID = 1L;
	private BasinsHierarchy hierarquia;
	private Color cor = Color.WHITE;
	
	public LabelDistanciasBaciasPrimitivas(BasinsHierarchy hierarquia) {
		this.hierarquia = hierarquia;
	}
	
	public void setHierarquiaBacias(BasinsHierarchy hierarquia) {
		this.hierarquia = hierarquia;
	}
	
	public void setCor(Color cor) {
		this.cor = cor;
	}
	
	@Override
	public void paintComponent(Graphics g) {

		if (hierarquia != null) {
			
			Graphics2D g2d = (Graphics2D) g;
			g2d.setColor(cor);
			
			
			for (PrimitiveCatchmentBasin bacia : hierarquia.getPrimitiveCatchmentBasins()) {
				Point2D.Double centroide = bacia.getMinimumVisualization();
				// The point's X is the row, so it maps to screen y, and Y maps to screen x. At
				// zoom 10, a minimum at row 2, column 5 puts the text baseline at (53, 27).
				g.drawString(Integer.toString(hierarquia.getDistanceToBorder(bacia)), (int)(zoomLevel*(centroide.getY()+0.3)), (int)(zoomLevel*(centroide.getX() + 0.7)));
			}
			
		}

	}

}
