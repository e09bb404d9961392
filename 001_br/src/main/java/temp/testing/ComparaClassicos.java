/*
 * Lets the user pick an image file, takes its morphological gradient and runs both
 * ClassicalWatershed methods on that gradient. Their basins and watershed lines can then be
 * compared as layers of one VisualizadorImagens window. Both runs use 4-connectivity and the same
 * painting calls, so the layers differ only by method. Cancelling the file dialog does nothing,
 * and any exception is printed.
 */
package temp.testing;

import br.usp.ime.klava.segmentit.filters.MorphologicalGradient;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.util.ColorSpace;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.watershed.ClassicalWatershed;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import temp.VisualizadorImagens;

public class ComparaClassicos {

    public static void main(String[] args) {
        try {
            JFileChooser fileChooser = new JFileChooser(".");
            if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                // ImageIO.read returns null when no registered reader accepts the file.
                BufferedImage original =
                        ImageIO.read(fileChooser.getSelectedFile());
                BufferedImage gradiente =
                        new MorphologicalGradient().filter(original);
                Pixel[][] pixels = ClassicalWatershed.byIFT(gradiente,
                        Connectivity.CONNECTIVITY_4);
                BufferedImage bacias = MatrixImagesUtils.paintBasins(pixels,
                        null, ColorSpace.DEFAULT);
                BufferedImage watershed = MatrixImagesUtils.paintWatershed(
                        pixels, Color.BLACK, null);
                Pixel[][] pixelsVS = ClassicalWatershed.byVincentSoille(
                        gradiente, Connectivity.CONNECTIVITY_4);
                BufferedImage baciasVS = MatrixImagesUtils.paintBasins(pixelsVS,
                        null, ColorSpace.DEFAULT);
                BufferedImage watershedVS = MatrixImagesUtils.paintWatershed(
                        pixelsVS, Color.BLACK, null);
                // The one-argument constructor keeps the default close action rather than
                // EXIT_ON_CLOSE.
                VisualizadorImagens eic = new VisualizadorImagens(
                        "Watershed classico: a partir de minimos (marcadores)" +
                        " vs. Vincent & Soille");
                // The first image added fixes the canvas size and becomes the bottom layer. Each
                // later one is stacked above it, so the Vincent & Soille watershed ends up on top.
                eic.adicionaImagem(original, "Original");
                eic.adicionaImagem(bacias, "Bacias");
                eic.adicionaImagem(watershed, "Watershed");
                eic.adicionaImagem(baciasVS, "Bacias (VS)");
                eic.adicionaImagem(watershedVS, "Watershed (VS)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
