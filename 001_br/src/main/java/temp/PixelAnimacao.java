/*
 * Copies a Pixel's coordinates, watershed flag and label into primitive fields at construction, so
 * later changes to that Pixel do not alter this snapshot.
 */
package temp;

import br.usp.ime.klava.segmentit.structures.Pixel;

public class PixelAnimacao {

	private int x;
	private int y;
	private boolean linhaDeWatershed;
	private int rotulo;

	public PixelAnimacao(Pixel pixel) {

		this.x = pixel.getX();
		this.y = pixel.getY();
		this.linhaDeWatershed = pixel.isWatershed();
		this.rotulo = pixel.getLabel();
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean isLinhaDeWatershed() {
		return linhaDeWatershed;
	}

	public int getRotulo() {
		return rotulo;
	}

}
