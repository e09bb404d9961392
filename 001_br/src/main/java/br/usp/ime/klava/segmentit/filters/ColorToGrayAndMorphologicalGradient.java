/*
 * Converts a color image to gray levels and then applies a morphological gradient to that gray
 * result, presenting the pair as one color filter. Both stages are created on the first filter
 * call and reused by later calls. If the gradient fails, the error goes to the segmentation
 * container and the gray image is returned instead.
 */
package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.image.BufferedImage;

/**
 * Chains a ColorToGray filter and a Morphological Gradient.
 */
public class ColorToGrayAndMorphologicalGradient extends ColorFilter {

    /** Color to gray filter. */
    private ColorToGray colorToGray;
    /** Morphological gradient. */
    private MorphologicalGradient morphologicalGradient;

    /*
     * (non-Javadoc)
     * 
     * @see br.usp.ime.klava.segmentit.filters.Filter#getName()
     */
    @Override
    public String getName() {
        // The combo box label joins the two stage names with a plus sign.
        return Messages.getColorToGray() + " + " + Messages.getMorphologicalGradient();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * br.usp.ime.klava.segmentit.filters.ColorFilter#filter(java.awt.image.
     * BufferedImage)
     */
    @Override
    public BufferedImage filter(final BufferedImage originalImage) {
        if (this.colorToGray == null) {
            this.colorToGray = new ColorToGray();
        }
        if (this.morphologicalGradient == null) {
            this.morphologicalGradient = new MorphologicalGradient();
        }
        // Conversion runs first because the gradient stage rejects color input with
        // ColorImageException.
        final BufferedImage grayScale = this.colorToGray.filter(originalImage);

        // Starts as the gray image so that a failed gradient still yields the gray conversion
        // rather than null.
        BufferedImage gradImage = grayScale;
        try {
            gradImage = this.morphologicalGradient.filter(grayScale);
        } catch (final ColorImageException exception) {
            // Reports the error without rethrowing, so filter always returns an image.
            SegmentationContainer.getInstance().error(exception);
        }

        return gradImage;
    }

}
