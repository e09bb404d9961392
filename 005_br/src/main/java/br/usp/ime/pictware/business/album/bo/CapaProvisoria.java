package br.usp.ime.pictware.business.album.bo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Capa provisoria de um album sem capa: uma foto com a imagem padrao
 * (capa-provisoria.png, no classpath). Nao e persistida.
 */
public class CapaProvisoria extends Foto {

	public CapaProvisoria() {
		setNomeArquivo("capa-provisoria.png");
		setTipoArquivo("image/png");
		try (InputStream in = CapaProvisoria.class.getResourceAsStream("/capa-provisoria.png")) {
			setBytesArquivo(in.readAllBytes());
			setTamanhoArquivo((long) getBytesArquivo().length);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
