package br.usp.ime.klava.segmentit.util;

/**
 * Kind of an edge between two basins: inside one region (DEFAULT), between regions split out of
 * one region of the original partition (INTERNAL_LIMITED_REGION), or between regions of the
 * original partition (EXTERNAL).
 */
public enum EdgeType {
	DEFAULT, INTERNAL_LIMITED_REGION, EXTERNAL;
}
