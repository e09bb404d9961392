package br.usp.ime.klava.tfs.formatos;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Classe que define o filtro para todos os formatos de imagens possíveis de
 * serem carregados pelo programa.
 */
public class FormatosLeitura extends FileFilter
{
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
      // getFormatosLeitura queries ImageIO again on every call, so this lookup runs once per file
      // shown.
      return TiposArquivosImagem.getFormatosLeitura().contains(extensao);
    }

    return false;
  }

  @Override
  public String getDescription()
  {
    String descricao = "Formatos suportados (";
    for (String nome : TiposArquivosImagem.getFormatosLeitura())
    {
      descricao += "*." + nome + ", ";
    }
    // Drops the trailing ", ". For example, readers gif and png give "Formatos suportados (*.gif,
    // *.png)".
    descricao = descricao.substring(0, descricao.length() - 2);
    descricao += ")";
    return descricao;
  }
}
