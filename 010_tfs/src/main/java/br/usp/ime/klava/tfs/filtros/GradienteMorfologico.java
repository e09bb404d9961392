package br.usp.ime.klava.tfs.filtros;

import br.usp.ime.klava.tfs.util.ImagemColoridaException;
import br.usp.ime.klava.tfs.util.MatrizesImagens;

import java.awt.image.BufferedImage;

/**
 * Morphological gradient: each output pixel is the maximum minus the minimum gray level in its 3x3
 * neighbourhood.
 */
public class GradienteMorfologico implements Filtro
{	
	public GradienteMorfologico ()
	{	
		
	}

	@Override
	public String getNomeFiltro()
	{
		return Filtros.GRADIENTE_MORFOLOGICO;
	}
	
	@Override
	public BufferedImage filtra(BufferedImage imagem) throws ImagemColoridaException
	{		
		int[] pixel = new int[1];
		int maiorNivelDeCinza, menorNivelDeCinza;
		int altura = imagem.getHeight ();
		int largura = imagem.getWidth ();
		// The matrix is indexed [y][x], row first, so the reads below put y before x.
		int[][] pixels	 = MatrizesImagens.geraMatrizNiveisDeCinza (imagem);
		
		BufferedImage imagemFiltrada = new BufferedImage (largura, altura, BufferedImage.TYPE_BYTE_GRAY);
		
		for (int x = 0; x < largura; x++)
		{
			for (int y = 0; y < altura; y++)
			{
				// reinicia os valores de máximo e mínimo para a nova iteração
				maiorNivelDeCinza = Integer.MIN_VALUE;
				menorNivelDeCinza = Integer.MAX_VALUE;
				
				for (int i = 0; i < 3; i++)
				{
					// Neighbours outside the image are skipped, not padded, so border pixels use a
					// smaller window. The centre always counts, so both extremes get set.
					if (x+i-1 < 0 || x+i-1 >= largura)
						continue;
					for (int j = 0; j < 3; j++)
					{
						if (y+j-1 < 0 || y+j-1 >= altura)
							continue;
						int nivelDeCinza = pixels [y+j-1][x+i-1];
						if (nivelDeCinza > maiorNivelDeCinza)
						{
							// caso seja maior que o maior nível de cinza encontrado na vizinhança
							maiorNivelDeCinza = nivelDeCinza;
						}
						if (nivelDeCinza < menorNivelDeCinza)
						{
							// caso seja menor que o menor nível de cinza encontrado na vizinhança
							menorNivelDeCinza = nivelDeCinza;
						}
					}
				}
				// Example: a window spanning levels 40 to 200 gives 160, and a flat area gives 0.
				// The difference is never negative.
				pixel [0] = (maiorNivelDeCinza - menorNivelDeCinza);
				imagemFiltrada.getRaster ().setPixel (x, y, pixel);
			}
		}		
		return imagemFiltrada;
	}

}
