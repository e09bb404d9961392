/*
 * Lets the user pick an image file, takes its morphological gradient and runs
 * ClassicalWatershed.byVincentSoille on it with 4-connectivity. It then shows the original, the
 * painted basins and the black watershed lines as three layers of a VisualizadorImagens.
 * Cancelling the dialog does nothing, and exceptions are printed.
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

public class TesteVincentSoille {

    public static void main(String[] args) {
        try {
            JFileChooser fileChooser = new JFileChooser(".");
            if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                BufferedImage original =
                        ImageIO.read(fileChooser.getSelectedFile());
                BufferedImage gradiente =
                        new MorphologicalGradient().filter(original);
                Pixel[][] pixels = ClassicalWatershed.byVincentSoille(gradiente,
                        Connectivity.CONNECTIVITY_4);
                BufferedImage bacias = MatrixImagesUtils.paintBasins(pixels,
                        null, ColorSpace.DEFAULT);
                BufferedImage watershed = MatrixImagesUtils.paintWatershed(
                        pixels, Color.BLACK, null);
                VisualizadorImagens eic = new VisualizadorImagens(
                        "Watershed classico (Vincent & Soille)");
                // Added in this order, the original sets the canvas size and sits at the bottom,
                // with the watershed layer on top.
                eic.adicionaImagem(original, "Original");
                eic.adicionaImagem(bacias, "Bacias");
                eic.adicionaImagem(watershed, "Watershed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
