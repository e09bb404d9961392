/*
 * Tests the image tools on small synthetic images: the morphological gradient, watershed with two
 * markers under both connectivities, file format helpers, a normalized power transform and the
 * segmentation frame with no filter. Most tests start from duasRegioes, whose only edge lies
 * between columns 9 and 10, so the expected values can be worked out by hand.
 */
package br.usp.ime.klava.tfs;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Test;

import br.usp.ime.klava.tfs.estruturas.Pixel;
import br.usp.ime.klava.tfs.filtros.GradienteMorfologico;
import br.usp.ime.klava.tfs.formatos.FormatoMarcadores;
import br.usp.ime.klava.tfs.formatos.TiposArquivosImagem;
import br.usp.ime.klava.tfs.gui.ContainerSegmentador;
import br.usp.ime.klava.tfs.gui.FrameSegmentador;
import br.usp.ime.klava.tfs.util.ImagemColoridaException;
import br.usp.ime.klava.tfs.util.Transformacoes;
import br.usp.ime.klava.tfs.util.Watershed;

public class TfsTest {

	/** Left half level 50, right half level 200, 20x10. */
	private static BufferedImage duasRegioes() {
		// A byte-gray raster, so band 0 holds the grey level directly.
		BufferedImage imagem = new BufferedImage(20, 10, BufferedImage.TYPE_BYTE_GRAY);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 10; y++)
				imagem.getRaster().setSample(x, y, 0, x < 10 ? 50 : 200);
		return imagem;
	}

	@Test
	public void watershedComMarcadoresSeparaAsDuasRegioes() throws Exception {
		BufferedImage gradiente = new GradienteMorfologico().filtra(duasRegioes());
		BufferedImage marcadores = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		// One opaque marker in each half, at columns 2 and 17 of row 5, each with its own color.
		marcadores.setRGB(2, 5, 0xFFFF0000);
		marcadores.setRGB(17, 5, 0xFF00FF00);
		for (int conectividade : new int[] {Watershed.CONECTIVIDADE_4, Watershed.CONECTIVIDADE_8}) {
			Pixel[][] pixels = Watershed.watershedComMarcadores(gradiente, marcadores, conectividade);
			for (int linha = 0; linha < 10; linha++) {
				// pixels is indexed row first, then column. Columns 0 and 2 share a basin, as do
				// 17 and 19, and the two halves differ.
				assertEquals(pixels[linha][2].getRotuloBacia(), pixels[linha][0].getRotuloBacia());
				assertEquals(pixels[linha][17].getRotuloBacia(), pixels[linha][19].getRotuloBacia());
				assertNotEquals(pixels[linha][0].getRotuloBacia(), pixels[linha][19].getRotuloBacia());
				// The watershed line must fall on one of the two edge columns, never at columns 3
				// or 16 inside the flat areas.
				boolean linhaNaBorda = pixels[linha][9].isLinhaDeWatershed() || pixels[linha][10].isLinhaDeWatershed();
				assertTrue("linha " + linha, linhaNaBorda);
				assertFalse(pixels[linha][3].isLinhaDeWatershed() || pixels[linha][16].isLinhaDeWatershed());
			}
		}
	}

	@Test
	public void gradienteMorfologicoMarcaSoABorda() throws Exception {
		BufferedImage gradiente = new GradienteMorfologico().filtra(duasRegioes());
		assertEquals(0, gradiente.getRaster().getSample(3, 4, 0));
		// Columns 9 and 10 touch both levels, 200 - 50 = 150; columns 3 and 12 see one level only,
		// giving 0.
		assertEquals(150, gradiente.getRaster().getSample(9, 4, 0));
		assertEquals(150, gradiente.getRaster().getSample(10, 4, 0));
		assertEquals(0, gradiente.getRaster().getSample(12, 4, 0));
	}

	@Test(expected = ImagemColoridaException.class)
	public void imagemColoridaERecusada() throws Exception {
		BufferedImage colorida = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		// One red pixel makes the image colored, which the filter refuses.
		colorida.setRGB(0, 0, 0xFF0000);
		new GradienteMorfologico().filtra(colorida);
	}

	@Test
	public void formatos() {
		// The extension comes after the last dot, lower-cased; a name without a dot gives null.
		assertEquals("png", TiposArquivosImagem.getExtensao(new File("a.b.PNG")));
		assertNull(TiposArquivosImagem.getExtensao(new File("semextensao")));
		assertTrue(TiposArquivosImagem.getFormatosLeitura().contains("png"));
		assertTrue(TiposArquivosImagem.isFormatoEscritaSuportado("PNG"));
		assertFalse(TiposArquivosImagem.isFormatoEscritaSuportado("xyz"));
		// Marker files are accepted as PNG but not as BMP.
		assertTrue(new FormatoMarcadores().accept(new File("m.png")));
		assertFalse(new FormatoMarcadores().accept(new File("m.bmp")));
	}

	@Test
	public void transformacaoPotenciaNormalizada() throws Exception {
		BufferedImage imagem = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
		imagem.setRGB(0, 0, 0x000000);
		// 0x40 puts the middle pixel at level 64.
		imagem.setRGB(1, 0, 0x404040);
		imagem.setRGB(2, 0, 0xFFFFFF);
		BufferedImage saida = Transformacoes.transformacaoPotenciaNormalizada(imagem, 0.5);
		assertEquals(0, saida.getRaster().getSample(0, 0, 0));
		// Normalized, 64/255 ≈ 0.251; its square root ≈ 0.501, times 255 ≈ 127.8, rounded to 128.
		// Levels 0 and 255 map to themselves.
		assertEquals(128, saida.getRaster().getSample(1, 0, 0));
		assertEquals(255, saida.getRaster().getSample(2, 0, 0));
	}

	@Test
	public void imagemSegmentadaSemFiltroMostraAImagemDeEntrada() {
		// A dynamic proxy implements the container: boolean methods return false, int methods 4,
		// all others null.
		ContainerSegmentador container = (ContainerSegmentador) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ContainerSegmentador.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 4 : null);
		BufferedImage segmentada = new FrameSegmentador(duasRegioes(), "duas", 0, 0, container).getImagemSegmentada();
		// With no filter, the segmented image equals the input: 50 on the left, 200 on the right.
		assertEquals(50, segmentada.getRaster().getSample(3, 4, 0));
		assertEquals(200, segmentada.getRaster().getSample(16, 4, 0));
	}
}
