/*
 * Debounces slider change events: each change while enabled restarts a one-shot Swing timer, and
 * listeners are told only once the timer runs out with no newer change. The timer callback then
 * forwards the event only if the value differs from the last one forwarded, or the user is still
 * dragging.
 */
package br.usp.ime.klava.segmentit.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSlider;
import javax.swing.Timer;

public class DelayedSlider extends JSlider {
    
	private static final long serialVersionUID = 1L;
	
	private final Timer timer;
    private int lastValue;

    public DelayedSlider(final int orientation, final int min, final int max, final int value,
            final int delay) {
        super(orientation, min, max, value);
        lastValue = getValue();
        timer = new Timer(delay, new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent evt) {
                fireDelayedStateChanged();
            }
        });
        timer.stop();
        timer.setRepeats(false);
    }

    @Override
	protected void fireStateChanged() {
        if (isEnabled()) {
            timer.restart();
        }
    }

    private void fireDelayedStateChanged() {
        // A burst that ends where it began, such as dragging 5 to 7 and back to 5 within the
        // delay, compares equal to lastValue and is dropped.
        if (getValueIsAdjusting() || getValue() != lastValue) {
            lastValue = getValue();
            super.fireStateChanged();
        }
    }
}
