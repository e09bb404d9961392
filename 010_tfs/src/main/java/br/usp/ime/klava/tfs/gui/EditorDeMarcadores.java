package br.usp.ime.klava.tfs.gui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Marker layer the same size as the image. Transparent pixels carry no marker, and each painted
 * color marks a segment.
 */
public class EditorDeMarcadores extends ZoomableImageIcon {
	private static final long serialVersionUID = 1L;
	private Graphics2D graphics;
	private int largura, altura;
	private Color corPincel;
	private int diametroPincel = 1;
	/**
	 * Last point of the current stroke. It is null between strokes and cleared by paraDeEditar.
	 */
	private Integer xAnterior = null, yAnterior = null;
	private boolean editando = false;

	public EditorDeMarcadores(int largura, int altura) {
		this.largura = largura;
		this.altura = altura;
		// TYPE_INT_ARGB lets erased pixels become fully transparent, and getCor reads that alpha.
		setImage(new BufferedImage(largura, altura, BufferedImage.TYPE_INT_ARGB));
		graphics = (Graphics2D) getImage().getGraphics();
		graphics.setColor(corPincel);
	}

	/**
	 * Desenha o background (a imagem original) do editor.
	 * 
	 * @param imagem
	 *            A imagem que deve ser colocada no background do desenho.
	 */
	public void carregaImagem(Image imagem) {
		limpa();
		// limpa leaves DST_OUT installed, so SrcOver must be restored before drawing the
		// background.
		graphics.setComposite(AlphaComposite.SrcOver);
		graphics.drawImage(imagem, 0, 0, largura, altura, null);
	}

	/**
	 * Coloca toda a imagem como transparente.
	 */
	public void limpa() {
		// DST_OUT with alpha 1 makes every pixel fully transparent, whatever the fill color.
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OUT,
				1.0f));
		graphics.fillRect(0, 0, largura, altura);
	}

	/**
	 * Define a cor do pincel.
	 * 
	 * @param cor
	 *            A cor a ser colocada.
	 */
	public void setColor(Color cor) {
		corPincel = cor;
		graphics.setColor(cor);
	}

	/**
	 * Retorna a cor atual do pincel.
	 * 
	 * @return A cor atual do pincel.
	 */
	public Color getColor() {
		return corPincel;
	}

	/**
	 * Define o diâmetro do pincel.
	 * 
	 * @param diametro
	 *            O diâmetro do pincel.
	 */
	public void setDiametroPincel(int diametro) {
		diametroPincel = diametro;
		graphics.setStroke(new BasicStroke(diametroPincel, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	}

	/**
	 * Pinta com o pincel atual na coordenada fornecida.
	 * 
	 * @param x
	 *            A posição na qual pintar.
	 * @param y
	 *            A posição na qual pintar.
	 */
	public void pinta(int x, int y) {
		// Returns to painting mode after an erase. Composites compare by rule and alpha.
		if (!graphics.getComposite().equals(AlphaComposite.SrcOver)) {
			graphics.setComposite(AlphaComposite.SrcOver);
		}
		desenha(x, y);
	}

	/**
	 * Apaga com o pincel na coordenada fornecida.
	 * 
	 * @param x
	 *            A posição na qual apagar.
	 * @param y
	 *            A posição na qual apagar.
	 */
	public void apaga(int x, int y) {
		// DstOut clears everything under the brush, whatever its color.
		if (!graphics.getComposite().equals(AlphaComposite.DstOut)) {
			graphics.setComposite(AlphaComposite.DstOut);
		}
		desenha(x, y);
	}

	/**
	 * Desenha no editor.
	 * 
	 * @param x
	 *            A coordenada horizontal na imagem.
	 * @param y
	 *            A coordenada vertical na imagem.
	 */
	private void desenha(int x, int y) {
		// Reinstalled on every call because apagaCor leaves a 1-pixel square stroke behind.
		graphics.setStroke(new BasicStroke(diametroPincel, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// Within a stroke, a line joins the previous point so fast moves leave no gaps. The first
		// point of a stroke is a filled dot.
		if (editando) {
			graphics.drawLine(xAnterior, yAnterior, x, y);
		} else {
			editando = true;
			// Example: diameter 5 at (10,10) fills a 5x5 oval whose corner is (8,8).
			graphics.fillOval(x - diametroPincel / 2, y - diametroPincel / 2,
					diametroPincel, diametroPincel);
		}
		xAnterior = x;
		yAnterior = y;
	}

	/**
	 * Apaga com a cor atual do pincel a partir do <b>x</b> e <b>y</b> atuais.
	 * 
	 * @param x
	 *            A coordenada horizontal a partir da qual pintar.
	 * @param y
	 *            A coordenada vertical a partir da qual pintar.
	 */
	public void apagaCor(int x, int y) {
		// traço de 1 pixel para apagar apenas o pixel correspondente na
		// imagem, e não seus vizinhos também
		graphics.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER));
		// Drawing under DstOut clears pixels, and apagaPixelCor decides which ones.
		graphics.setComposite(AlphaComposite.DstOut);

		if (editando) {
			// Purely vertical or horizontal moves sweep a band. Any other direction stamps a
			// circle at every Bresenham point between the two positions.
			if (x == xAnterior) {
				// varre verticalmente em função de y
				int yInicial = Math.min(y, yAnterior);
				int yFinal = Math.max(y, yAnterior);
				for (int j = yInicial; j <= yFinal; j++) {
					// The band runs from x-floor(d/2) to x+(d-0.5)/2, so its width equals d. For
					// d=5 that is x-2..x+2; for d=4 it is x-2..x+1.
					for (int i = x - (int) Math.floor(diametroPincel / 2); i <= x
							+ (diametroPincel - 0.5) / 2; i++) {
						// Points outside the image are skipped, since getRGB would throw there.
						if (i < 0 || i >= largura || j < 0 || j >= altura) {
							continue;
						}
						apagaPixelCor(i, j);
					}
				}
			} else if (y == yAnterior) {
				// varre horizontalmente
				int xInicial = Math.min(x, xAnterior);
				int xFinal = Math.max(x, xAnterior);
				for (int i = xInicial; i <= xFinal; i++) {
					for (int j = y - (int) Math.floor(diametroPincel / 2); j <= y
							+ (diametroPincel - 0.5) / 2; j++) {
						if (i < 0 || i >= largura || j < 0 || j >= altura) {
							continue;
						}
						apagaPixelCor(i, j);
					}
				}
			} else {
				ArrayList<Point> pontos = linhaDeBresenham(x, y, xAnterior, yAnterior);
				for (int i = 0; i < pontos.size(); i++) {
					apagaCirculoCor(pontos.get(i));
				}
			}
		} else {
			editando = true;
		}
		// Always stamps the current point. This is the only stamp on the first call of a stroke.
		apagaCirculoCor(x, y);

		xAnterior = x;
		yAnterior = y;
	}

	/**
	 * Semelhante ao método <code>apagaCirculoCor(int x, int y)</code>, porém
	 * recebe o centro como o ponto <code>ponto</code>. Útil para substituir as
	 * seguidas chamadas do <code>apagaCirculoCor</code> que recebem como
	 * argumento o campo x e o campo y do ponto a partir da reta.
	 * 
	 * @param ponto
	 *            O ponto da reta a partir da qual deverá ser desenhado o
	 *            círculo.
	 */
	private void apagaCirculoCor(Point ponto) {
		apagaCirculoCor(ponto.x, ponto.y);
	}

	/**
	 * Apaga os pixels do círculo do pincel centrado na coordenada dada,
	 * colocando-os completamente transparentes, caso sejam da mesma cor do
	 * pincel atual. Útil para apagar um segmento de uma dada cor específica.
	 * 
	 * @param x
	 *            A coordenada horizontal.
	 * @param y
	 *            A coordenada vertical.
	 */
	private void apagaCirculoCor(int x, int y) {
		// Same box as the bands, e.g. d=5 gives x-2..x+2, then clamped to the image.
		int xmin = x - diametroPincel / 2;
		int xmax = (int) (x + (diametroPincel - 0.5) / 2);
		int ymin = y - diametroPincel / 2;
		int ymax = (int) (y + (diametroPincel - 0.5) / 2);

		xmin = Math.max(xmin, 0);
		xmax = Math.min(xmax, largura - 1);
		ymin = Math.max(ymin, 0);
		ymax = Math.min(ymax, altura - 1);

		for (int i = xmin; i <= xmax; i++) {
			for (int j = ymin; j <= ymax; j++) {
				// Keeps pixels within radius floor(d/2). For d=5 the radius is 2; for d=1 it is 0,
				// so only the centre is kept.
				if (Math.pow((i - x), 2) + Math.pow((j - y), 2) <= Math.pow(
						Math.floor(diametroPincel / 2D), 2)) {
					apagaPixelCor(i, j);
				}
			}
		}
	}

	/**
	 * Apaga um pixel caso sua cor seja a mesma do pincel atual.
	 * 
	 * @param x
	 *            A coordenada horizontal do pixel.
	 * @param y
	 *            A coordenada vertical do pixel.
	 */
	private void apagaPixelCor(int x, int y) {
		// Only an exact ARGB match, alpha included, is erased. This needs setColor to have been
		// called with a non-null color.
		if (((BufferedImage) getImage()).getRGB(x, y) == corPincel.getRGB()) {
			// A one-pixel line under DstOut clears just this pixel.
			graphics.drawLine(x, y, x, y);
		}
	}

	/**
	 * Retorna um ArrayList com pontos que passariam pela linha definida por
	 * (x0, y0) e (x1, y1), usando o algoritmo de Bresenham.
	 * 
	 * Usado para cobrir possíveis "falhas" quando o movimento do apagador for
	 * muito rápido.
	 * 
	 * @param x0
	 *            A abscissa do primeiro ponto.
	 * @param y0
	 *            A ordenada do primeiro ponto.
	 * @param x1
	 *            A abscissa do segundo ponto.
	 * @param y1
	 *            A ordenada do segundo ponto.
	 * @return ArrayList com os pontos a partir do primeiro ponto até o segundo
	 *         ponto.
	 */
	private ArrayList<Point> linhaDeBresenham(int x0, int y0, int x1, int y1) {
		ArrayList<Point> pontos = new ArrayList<Point>();

		// Steep lines are transposed so x always drives, giving one point per step.
		boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);

		if (steep) {
			// troca o x0 e o y0
			int aux = x0;
			x0 = y0;
			y0 = aux;

			// troca o x1 e o y1
			aux = x1;
			x1 = y1;
			y1 = aux;
		}

		// Swapping makes x increase, so the list may run from the second point to the first.
		// Callers only stamp each point.
		if (x0 > x1) {
			// troca o x0 e o x1
			int aux = x0;
			x0 = x1;
			x1 = aux;

			// troca o y0 e o y1
			aux = y0;
			y0 = y1;
			y1 = aux;
		}

		int deltax = x1 - x0;
		int deltay = Math.abs(y1 - y0);
		int error = 0;
		int y = y0;
		int ystep;
		if (y0 < y1) {
			ystep = 1;
		} else {
			ystep = -1;
		}
		for (int x = x0; x <= x1; x++) {
			if (steep) {
				pontos.add(new Point(y, x));
			} else {
				pontos.add(new Point(x, y));
			}
			error += deltay;
			// error << 1 is 2*error, so y steps once the slope has built up half a pixel. For
			// example, (0,0) to (4,2) gives (0,0),(1,1),(2,1),(3,2),(4,2).
			if (error << 1 >= deltax) {
				y += ystep;
				error -= deltax;
			}
		}
		return pontos;
	}

	/**
	 * Indica que o usuário parou de editar o desenho, fazendo com que esteja
	 * pronto para uma nova operação a partir de outro ponto.
	 * 
	 * @return Um <code>boolean</code> indicando se o pincel estava editando até
	 *         atual momento.
	 */
	public boolean paraDeEditar() {
		// Returns false when no stroke was in progress.
		if (!editando) {
			return false;
		}
		xAnterior = null;
		yAnterior = null;
		editando = false;
		return true;
	}

	/**
	 * Retorna a cor do pixel na coordenada especificada. Perceba que os valores
	 * estão sendo retornados como se fossem da imagem original, não do editor
	 * com zoom.
	 * 
	 * @param x
	 *            A abscissa da coordenada do pixel.
	 * @param y
	 *            A ordenada da coordenada do pixel.
	 * @return A cor do pixel na coordenada dada, ou null caso o pixel seja
	 *         transparente.
	 */
	public Color getCor(int x, int y) {
		// Coordinates are image pixels. Alpha 0 means no marker. Color(int) ignores alpha, so the
		// returned color is opaque.
		if (((BufferedImage) getImage()).getAlphaRaster().getSample(x, y, 0) == 0) {
			return null;
		}
		return new Color(((BufferedImage) getImage()).getRGB(x, y));
	}
}
