package br.usp.ime.klava.tfs.formatos;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import javax.imageio.ImageIO;

/**
 * Classe que auxilia na manipulação de arquivos de imagens, seja para carregar
 * uma imagem ou qualquer outra operação envolvendo arquivos no programa.
 */
public class TiposArquivosImagem
{
  /**
   * Prints the detected formats for a manual check of the ImageIO setup.
   */
  public static void main(String[] args)
  {
    System.out.println(getformatosSuportados());
    System.out.println("\nPNG: " + isFormatoEscritaSuportado("PNG"));
    System.out.println("GIF: " + isFormatoEscritaSuportado("GIF"));
  }

  /**
   * Retorna a extensão do arquivo. Caso a extensão seja desconhecida, retorna
   * null.
   * 
   * @param arquivo
   *          O arquivo cuja extensão deve ser extraída.
   * 
   * @return Uma String com a extensão, em caixa baixa, por via das dúvidas. Ou
   *         null, caso a extensão seja desconhecida.
   */
  public static String getExtensao(File arquivo)
  {
    String extensao = null;
    String nome = arquivo.getName();
    int indice = nome.lastIndexOf('.');
    // The dot must be neither the first nor the last character. ".bashrc" and "foto." give null,
    // and "a.tar.gz" gives "gz".
    if (indice > 0 && indice < nome.length() - 1)
    {
      extensao = nome.substring(indice + 1).toLowerCase();
    }
    return extensao;
  }

  /**
   * Devolve uma String contendo todos os formatos suportados.
   * 
   * @return Uma String contendo todos os formatos suportados.
   */
  public static String getformatosSuportados()
  {
    String formatos = "Leitura:";
    for (String nome : getFormatosLeitura())
    {
      formatos += "\n- " + nome;
    }
    formatos += "\n\nEscrita:";
    for (String nome : getFormatosEscrita())
    {
      formatos += "\n- " + nome;
    }
    // Markers are always listed as png, whatever ImageIO reports.
    formatos += "\n\nMarcadores (leitura e escrita):";
    formatos += "\n- png";
    return formatos;
  }

  /**
   * Retorna todos os formatos de leitura de arquivos de imagens suportados.
   * 
   * @return ArrayList<String> contendo os nomes, em caixa baixa, de todos os
   *         formatos de leitura suportados.
   */
  public static ArrayList<String> getFormatosLeitura()
  {
    // The result depends on the ImageIO readers registered at run time.
    return formata(ImageIO.getReaderFormatNames());
  }

  /**
   * Retorna todos os formatos de escrita de arquivos suportados.
   * 
   * @return ArrayList<String> contendo os nomes, em caixa baixa, de todos os
   *         formatos de escrita suportados.
   */
  public static ArrayList<String> getFormatosEscrita()
  {
    return formata(ImageIO.getWriterFormatNames());
  }

  /**
   * Retorna um boolean que informa se o formato fornecido é suportado na
   * rotina de escrita de arquivos de imagens.
   * 
   * @param formato
   *          O formato a ser verificado.
   * 
   * @return O boolean verdadeiro caso o formato seja suportado, ou falso caso
   *         não seja.
   */
  public static boolean isFormatoEscritaSuportado(String formato)
  {
    // formato is lowercased to match the list, so "PNG" and "png" give the same answer. A null
    // formato throws NullPointerException.
    return getFormatosEscrita().contains(formato.toLowerCase());
  }

  /**
   * Lowercases the names, then deduplicates them through the set, since ImageIO can report names
   * that differ only in case. The list is then sorted alphabetically.
   */
  private static ArrayList<String> formata(String[] vetor)
  {
    HashSet<String> set = new HashSet<String>();
    ArrayList<String> list = new ArrayList<String>();

    for (String nome : vetor)
    {
      set.add(nome.toLowerCase());
    }

    for (String nome : set)
    {
      list.add(nome);
    }

    Collections.sort(list);
    // "wbmp" never appears in either list. remove does nothing if it is absent.
    list.remove("wbmp");
    return list;
  }
}
