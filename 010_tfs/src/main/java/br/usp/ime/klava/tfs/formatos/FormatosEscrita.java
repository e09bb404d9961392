/*
 * Swing file-chooser filter for one image write format, built per lowercase name from
 * TiposArquivosImagem.getFormatosEscrita; accept shows directories and files whose lowercased
 * extension equals that name.
 */
package br.usp.ime.klava.tfs.formatos;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

public class FormatosEscrita extends FileFilter
{
  private String extensao;

  /**
   * Package-private, so code outside this package obtains instances only through
   * getFormatosEscrita.
   */
  FormatosEscrita(String extensao)
  {
    this.extensao = extensao;
  }

  public static ArrayList<FormatosEscrita> getFormatosEscrita()
  {
    ArrayList<FormatosEscrita> formatos = new ArrayList<FormatosEscrita>();
    for (String formato : TiposArquivosImagem.getFormatosEscrita())
    {
      formatos.add(new FormatosEscrita(formato));
    }
    return formatos;
  }

  public String getExtensao()
  {
    return extensao;
  }

  @Override
  public boolean accept(File arquivo)
  {
    // caso o arquivo seja uma pasta, exibe-o sempre.
    if (arquivo.isDirectory())
    {
      return true;
    }

    String extensao = TiposArquivosImagem.getExtensao(arquivo);
    // Null covers names with no dot, a dot only at the start, or a trailing dot; such files are
    // hidden.
    if (extensao != null)
    {
      return this.extensao.equals(extensao);
    }

    return false;
  }

  @Override
  public String getDescription()
  {
    return "*." + extensao;
  }
}
