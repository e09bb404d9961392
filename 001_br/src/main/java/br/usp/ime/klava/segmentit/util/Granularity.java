package br.usp.ime.klava.segmentit.util;

/**
 * Unit of segmentation: single pixels or primitive catchment basins (regions).
 */
public enum Granularity {
	PIXELS, PRIMITIVE_CATCHMENT_BASINS;
}
