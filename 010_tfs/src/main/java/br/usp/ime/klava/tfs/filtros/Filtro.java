/*
 * filtra maps an input image to an output image; getNomeFiltro gives the filter's name.
 */
package br.usp.ime.klava.tfs.filtros;

import br.usp.ime.klava.tfs.util.ImagemColoridaException;

import java.awt.image.BufferedImage;

public interface Filtro
{
	BufferedImage filtra (BufferedImage imagem) throws ImagemColoridaException;
	
	public String getNomeFiltro ();
}
