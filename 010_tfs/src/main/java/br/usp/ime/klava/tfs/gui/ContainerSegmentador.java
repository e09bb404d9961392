/*
 * Exposes the active FrameSegmentador, segmentation option flags and connectivity, plus hooks to
 * set a color and report errors.
 */
package br.usp.ime.klava.tfs.gui;

import java.awt.Color;

public interface ContainerSegmentador
{
	FrameSegmentador getDocumentoAtivo();

	boolean getOcultarImagemFiltrada();

	boolean getAplicarGradienteMorfologico();

	boolean getSegmentarAutomaticamente();

	int getConectividade();

	void setCor(Color cor);

	void erro(String mensagem);
}
