/*
 * Shows Swing file dialogs that save a BufferedImage or load one through ImageIO, offering only
 * the program's own format filters. save makes the file name end in the chosen filter's extension,
 * asks before overwriting, and reports write errors in a dialog. open returns the image that was
 * read, or null when the dialog is cancelled or reading fails.
 */
package br.usp.ime.klava.segmentit.util;

import br.usp.ime.klava.segmentit.formats.ImageFileFormats;
import br.usp.ime.klava.segmentit.formats.ReadFormats;
import br.usp.ime.klava.segmentit.formats.WriteFormat;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Open and save dialogs for images, in the read and write formats that the program supports.
 */
public class ImageIOUtils {

	public static void save(String titulo, BufferedImage imagem, Component parent) {

		JFileChooser fileChooser = new JFileChooser(".");
		// With the all-files filter turned off, the current filter is always one of the
		// WriteFormat filters, which the cast below depends on.
		fileChooser.setAcceptAllFileFilterUsed(false);
		for (WriteFormat formato : WriteFormat.getWriteFormatFilters())
			fileChooser.addChoosableFileFilter(formato);
		// Puts the title in the name box as the suggested file name.
		fileChooser.setSelectedFile(new File(titulo));

		if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			File arquivoSaida = fileChooser.getSelectedFile();

			String formato = ImageFileFormats.getExtension(arquivoSaida);
			String formatoSelecionado = ((WriteFormat) fileChooser.getFileFilter()).getExtension();
			// The name is made to end in the selected extension: "foto.png" saved with the jpg
			// filter becomes "foto.png.jpg", and a bare "foto" becomes "foto.jpg".
			if (formato == null || !formato.equals(formatoSelecionado)) {
				arquivoSaida = new File(arquivoSaida.getAbsolutePath() + "." + formatoSelecionado);
				formato = formatoSelecionado;
			}

			// This check runs after the extension is added, so it tests the file that will really
			// be written.
			if (arquivoSaida.exists()) {
				// Any answer other than OK, including No, Cancel or closing the dialog, leaves
				// without writing.
				if (JOptionPane.showConfirmDialog(parent,
						"Deseja sobreescrever o arquivo " + arquivoSaida.getName() + "?") != JOptionPane.OK_OPTION)
					return;
			}

			try {
				// The extension string is passed to ImageIO as the format name.
				ImageIO.write(imagem, formato, arquivoSaida);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(parent, "Erro ao escrever o arquivo " + arquivoSaida.getName(), "Erro",
						JOptionPane.ERROR_MESSAGE);
			}

		}
	}

	public static BufferedImage open(Component parent) {

		JFileChooser fileChooser = new JFileChooser(".");
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new ReadFormats());

		if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			File arquivoEntrada = fileChooser.getSelectedFile();
			try {
				// ImageIO.read also returns null when no installed reader accepts the file, so
				// callers get null in that case as well.
				return ImageIO.read(arquivoEntrada);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(parent, "Erro ao escrever o arquivo " + arquivoEntrada.getName(), "Erro",
						JOptionPane.ERROR_MESSAGE);
				return null;
			}

		}
		// Reached when the dialog is cancelled or closed.
		return null;
	}

}
