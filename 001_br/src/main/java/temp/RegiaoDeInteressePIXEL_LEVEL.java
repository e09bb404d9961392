/*
 * Collects boundary pixels, each paired with an integer strength. ordenaNosFronteiras sorts them
 * in place by ascending strength, and the result can be seen through the list returned by
 * getNosFronteira.
 */
package temp;

import br.usp.ime.klava.segmentit.structures.Pixel;

import java.util.ArrayList;
import java.util.Collections;

public class RegiaoDeInteressePIXEL_LEVEL {

	private ArrayList<NoFronteira> nosFronteira;

	public RegiaoDeInteressePIXEL_LEVEL() {
		nosFronteira = new ArrayList<NoFronteira>();
	}

	public void adicionaPixelFronteira(Pixel pixel, int forca) {
		nosFronteira.add(new NoFronteira(pixel, forca));
	}

	public ArrayList<NoFronteira> getNosFronteira() {
		return nosFronteira;
	}

	public void ordenaNosFronteiras() {
		Collections.sort(nosFronteira);
	}

	public class NoFronteira implements Comparable<NoFronteira> {

		private Pixel pixel;
		private int forca;

		/**
		 * The private constructor means nodes are created only through adicionaPixelFronteira.
		 */
		private NoFronteira(Pixel pixel, int forca) {
			this.pixel = pixel;
			this.forca = forca;
		}

		/**
		 * Orders by ascending strength. Equal strengths compare as 0, and Collections.sort is
		 * stable, so those nodes keep their insertion order.
		 */
		public int compareTo(NoFronteira outro) {
			return this.forca - outro.forca;
		}

		public Pixel getPixel() {
			return pixel;
		}

		public int getForca() {
			return forca;
		}
	}

}
