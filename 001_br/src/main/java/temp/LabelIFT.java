/*
 * Overlay label that draws an image foresting forest. Each pixel gets a line to its predecessor,
 * or a dot if it is a root, and at high zoom its gray level and cost are written on two outlined
 * text lines. Painting skips cells outside the clip.
 */
package temp;

import br.usp.ime.klava.segmentit.structures.Pixel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

public class LabelIFT extends ZoomableLabel {
	
	private Color cor = Color.GRAY;
	
	private static final long serialVersionUID = 1L;

	Pixel[][] pixels;
	
	public LabelIFT(Pixel[][] pixels) {
		this.pixels = pixels;
	}
	
	public void setPixels(Pixel[][] pixels) {
		this.pixels = pixels;
	}
	
	public void setCor(Color cor) {
		this.cor = cor;
	}
	
	@Override
	public void paintComponent(Graphics g) {
		
		if (pixels != null) {
			
			// Below 4× zoom the cells are too small, so nothing is drawn.
			if (zoomLevel < 4.0) {
				return;
			}
			
			g.setColor(cor);
			// Root dot radius is zoom/4, kept between 1 and 16: zoom 8 gives 2, and zoom 100 gives
			// 16.
			int raio = Math.min(Math.max(1, (int)zoomLevel / 4), 16);
			for (Pixel[] linha : pixels) {
				for (Pixel pixel : linha) {
					// Pixel X is the row, so it is scaled onto the vertical axis. The box is
					// widened to cover the predecessor's cell, so a line that crosses the clip is
					// still drawn when its own cell lies outside.
					Rectangle2D pixelEscala = new Rectangle2D.Double(zoomLevel*pixel.getY(), zoomLevel*pixel.getX(), zoomLevel, zoomLevel);
					
					if (pixel.getPredecessor() != null)
						pixelEscala.add(new Rectangle2D.Double(zoomLevel*pixel.getPredecessor().getY(), zoomLevel*pixel.getPredecessor().getX(), zoomLevel, zoomLevel));
					
					if (g.getClip().intersects(pixelEscala)) {

						if (pixel.getPredecessor() != null)
							g.drawLine((int)(zoomLevel*(pixel.getY()+0.5)), (int)(zoomLevel*(pixel.getX()+0.5)), 
									(int)(zoomLevel*(pixel.getPredecessor().getY()+0.5)), (int)(zoomLevel*(pixel.getPredecessor().getX()+0.5)));
						else
							g.fillOval((int)(zoomLevel*(pixel.getY()+0.5)) - raio, (int)(zoomLevel*(pixel.getX() + 0.5)) - raio, 2*raio, 2*raio);
					}
				}
			}
			
			// Text appears only from 32× zoom. The font is resized only at exactly 32 (to 8
			// points); at higher zooms the current font is used unchanged.
			if (zoomLevel >= 32.0) {
				if (zoomLevel == 32.0)
					g.setFont(g.getFont().deriveFont(((float)0.25*(float)zoomLevel)));
				for (Pixel[] linha : pixels) {
					for (Pixel pixel : linha) {
						Rectangle2D pixelEscala = new Rectangle2D.Double(zoomLevel*pixel.getY(), zoomLevel*pixel.getX(), zoomLevel, zoomLevel);
						if (g.getClip().intersects(pixelEscala))
							desenhaStringCusto(g, Integer.toString(pixel.getGrayLevel()), pixel.getCostString(), (int)(zoomLevel*(pixel.getY()+0.5)), (int)(zoomLevel*(pixel.getX() + 0.5)));
					}
				}
			}
			
		}
	
	}
	
	/**
	 * Writes the gray level centred on x, and the cost one font height below it. Each string is
	 * first drawn in white at the eight 1-pixel offsets, then in black on top, which gives an
	 * outline that reads on any background.
	 */
	private void desenhaStringCusto(Graphics g, String nivel, String custo, int x, int y) {
		
		int xOriginal = x;
		FontMetrics metrics = g.getFontMetrics(g.getFont());
		x -= metrics.stringWidth(nivel) / 2;
		y--;
		
		g.setColor(Color.WHITE);
		g.drawString(nivel, x-1, y-1);
		g.drawString(nivel, x+1, y+1);
		g.drawString(nivel, x-1, y+1);
		g.drawString(nivel, x+1, y-1);
		g.drawString(nivel, x+1, y);
		g.drawString(nivel, x-1, y);
		g.drawString(nivel, x, y+1);
		g.drawString(nivel, x, y-1);
		g.setColor(Color.BLACK);
		g.drawString(nivel, x, y);
		
		// Centres the cost on the original x, not on the shifted x of the first string.
		x = xOriginal - metrics.stringWidth(custo) / 2;
		y += metrics.getHeight();
		
		g.setColor(Color.WHITE);
		g.drawString(custo, x-1, y-1);
		g.drawString(custo, x+1, y+1);
		g.drawString(custo, x-1, y+1);
		g.drawString(custo, x+1, y-1);
		g.drawString(custo, x+1, y);
		g.drawString(custo, x-1, y);
		g.drawString(custo, x, y+1);
		g.drawString(custo, x, y-1);
		g.setColor(Color.BLACK);
		g.drawString(custo, x, y);
	}
	
}
