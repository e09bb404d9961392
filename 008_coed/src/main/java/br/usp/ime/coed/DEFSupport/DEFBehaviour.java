package br.usp.ime.coed.DEFSupport;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * This interface represents a mouse Listener
 */	
public interface DEFBehaviour extends MouseListener, MouseMotionListener {
}
