package br.usp.ime.klava.tfs.util;

/** Ferramentas para seleção na gui.
 *
 */
public class Ferramentas {
    /** Seletor de cores.*/
    public static final String SELETOR = "Seletor de cores";
    /** Pincel / Borracha*/
    public static final String PINCEL_BORRACHA = "Pincel / Borracha";
    /** Zoom*/
    public static final String ZOOM = "Zoom";
}
