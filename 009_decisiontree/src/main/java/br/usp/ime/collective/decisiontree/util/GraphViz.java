package br.usp.ime.collective.decisiontree.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Converte um texto Dot em imagem GIF executando o programa <em>dot</em> do
 * <a href="http://graphviz.org/">GraphViz</a>, que deve estar no PATH.
 */
public class GraphViz
{
	/**
	 * Gera a imagem GIF de um grafo Dot.
	 * 
	 * @param dotSource texto no formato Dot.
	 * @return bytes da imagem GIF.
	 */
	public byte[] getGraph(String dotSource)
	{
		try
		{
			ProcessBuilder builder = new ProcessBuilder("dot", "-Tgif");
			builder.redirectError(ProcessBuilder.Redirect.INHERIT);
			Process dot = builder.start();

			OutputStream in = dot.getOutputStream();
			in.write(dotSource.getBytes(StandardCharsets.UTF_8));
			in.close();

			ByteArrayOutputStream image = new ByteArrayOutputStream();
			InputStream out = dot.getInputStream();
			out.transferTo(image);
			out.close();

			if (dot.waitFor() != 0)
			{
				throw new IllegalStateException("dot failed with exit code " + dot.exitValue());
			}
			return image.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Could not run dot", e);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while running dot", e);
		}
	}

	/**
	 * Grava os bytes de uma imagem em um arquivo.
	 * 
	 * @param image bytes da imagem.
	 * @param to arquivo de destino.
	 */
	public void writeGraphToFile(byte[] image, File to)
	{
		try (FileOutputStream out = new FileOutputStream(to))
		{
			out.write(image);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Could not write " + to, e);
		}
	}
}
