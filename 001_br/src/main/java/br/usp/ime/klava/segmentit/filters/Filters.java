package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.util.LoggerBuilder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Filter list.<br/>
 * <br/>
 * <br/>
 * Note: the filters will appear in the <i>filters combo box</i> in the same
 * order that they appear in the respective filters list.<br/>
 * <br/>
 * <br/>
 * Implement your own filters under br.usp.ime.klava.segmentit.filters
 * package<br/>
 * (be sure they are public classes, implement {@link GrayLevelFilter} or
 * {@link ColorFilter}),<br/>
 * and add them to the respective list (gray level filter list or color filter
 * list).<br/>
 * <br/>
 * If a gray level filter requires parameters, implement the
 * br.usp.ime.klava.segmentit.filters.ParameterizedFilter interface.
 */
public final class Filters {

    private static final Logger LOGGER = LoggerBuilder.getLogger();

    /**
     * Both lists stay null until their getter is first called.
     */
    private static List<Class<? extends GrayLevelFilter>> grayLevelFilters;
    private static List<Class<? extends ColorFilter>> colorFilters;

    private Filters() {
    }

    /**
     * Gets the gray filter list.
     * 
     * @return gray filter list
     */
    public static List<Class<? extends GrayLevelFilter>> getGrayLevelFilters() {
        // Built under the class lock so concurrent first calls create and fill the list only once.
        synchronized (Filters.class) {

            if (Filters.grayLevelFilters == null) {
                Filters.grayLevelFilters = new ArrayList<Class<? extends GrayLevelFilter>>();
                // Insertion order is the display order, so the first entry added is the first one
                // shown.
                Filters.grayLevelFilters.add(MorphologicalGradient.class);
                Filters.grayLevelFilters.add(Dilation.class);
                Filters.grayLevelFilters.add(Erosion.class);
                Filters.grayLevelFilters.add(Opening.class);
                Filters.grayLevelFilters.add(Closing.class);
                Filters.grayLevelFilters.add(None.class);
            }
        }
        // The shared list itself is returned; a caller that adds or removes entries changes it for
        // every later caller.
        return Filters.grayLevelFilters;
    }

    /**
     * Gets the color filter list.
     * 
     * @return color filter list
     */
    public static List<Class<? extends ColorFilter>> getColorFilters() {
        synchronized (Filters.class) {

            if (Filters.colorFilters == null) {
                Filters.colorFilters = new ArrayList<Class<? extends ColorFilter>>();
                Filters.colorFilters.add(WeightedGradient.class);
                Filters.colorFilters.add(ColorToGray.class);
                Filters.colorFilters.add(ColorToGrayAndMorphologicalGradient.class);
            }
        }
        return Filters.colorFilters;
    }

    /**
     * Logs the registered filters.
     * 
     * @param args
     *            not used
     */
    public static void main(final String[] args) {

        LOGGER.info("Gray level filters:");
        // Calling the getters here also creates the lists if nothing else has yet.
        for (final Class<? extends Filter> filter : Filters.getGrayLevelFilters()) {
            LOGGER.info(" - {}", filter.getSimpleName());
        }

        LOGGER.info("Color filters:");
        for (final Class<? extends Filter> filter : Filters.getColorFilters()) {
            LOGGER.info(" - {}", filter.getSimpleName());
        }

    }
}
