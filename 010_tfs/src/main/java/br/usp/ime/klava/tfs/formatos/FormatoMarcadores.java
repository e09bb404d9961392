package br.usp.ime.klava.tfs.formatos;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Classe que define o filtro para arquivos PNG que podem ser escritos e
 * posteriormente carregados como marcadores da segmentação por watershed.
 */
public class FormatoMarcadores extends FileFilter
{
  /**
   * Folders are always accepted so the chooser can browse into them. Files pass only with the
   * extension "png", and getExtensao makes that case-insensitive.
   */
  @Override
  public boolean accept(File arquivo)
  {
    // caso o arquivo seja uma pasta, exibe-o sempre.
    if (arquivo.isDirectory())
    {
      return true;
    }

    String extensao = TiposArquivosImagem.getExtensao(arquivo);
    if (extensao != null)
    {
      return extensao.equals("png");
    }

    return false;
  }

  @Override
  public String getDescription()
  {
    return "*.png";
  }
}
