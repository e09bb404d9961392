/*
 * Maps an index within a range to a color in one of two palettes, and offers a modal dialog for
 * choosing between them. getColor turns a position and a count into a color, and ColorSpaceLabel
 * paints a strip with it to preview each palette. selectColorSpace builds a ColorSpaceSelector,
 * whose constructor lays out the choices, shows itself and blocks until the dialog is closed. The
 * choice is not returned; the OK button hands it to the shared SegmentationContainer.
 */
package br.usp.ime.klava.segmentit.util;

import br.usp.ime.klava.segmentit.gui.SegmentationContainer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public enum ColorSpace {
	DEFAULT, HUES;

	/**
	 * The preview labels are static, so every dialog reuses the same two instances, and adding one
	 * to a new panel takes it out of any earlier one. An inner class needs an enclosing constant,
	 * hence DEFAULT.new and HUES.new.
	 */
	private static ColorSpaceLabel LABEL_DEFAULT = DEFAULT.new ColorSpaceLabel(DEFAULT);
	private static ColorSpaceLabel LABEL_HUES = HUES.new ColorSpaceLabel(HUES);

	/**
	 * HUES spreads positions evenly around the hue circle at full saturation and brightness, so
	 * position 0 of 3 is red and 1 of 3 is green. DEFAULT first permutes the position, then scales
	 * it into the 24-bit RGB range.
	 */
	public Color getColor(int position, int size) {
		switch (this) {
		case HUES:
			return new Color(Color.HSBtoRGB((float) position / size, 1, 1));
		default:
			position = permute(position, size);
			return new Color((int) (0xFFFFFF * (float) position / size));
		}
	}

	/**
	 * Odd values go to the lower half and even values to the upper half, so neighboring indices
	 * get far-apart colors; with matrixOrder 10, value 3 gives 2 and value 4 gives 7.
	 */
	private int permute(int value, int matrixOrder) {
		if (value % 2 == 1)
			return (value + 1) / 2;
		else
			return (value + 1 + matrixOrder) / 2;
	}

	public static void selectColorSpace(ColorSpace initial) {
		initial.new ColorSpaceSelector(initial);
	}

	private class ColorSpaceLabel extends JLabel {
		private static final long serialVersionUID = 1L;
		private ColorSpace colorSpace;

		public ColorSpaceLabel(ColorSpace colorSpace) {
			this.colorSpace = colorSpace;
		}

		@Override
		public void paintComponent(Graphics g) {
			// Draws one vertical line per pixel column, colored by that column's share of the
			// width, so the strip fits whatever size the label has.
			for (int i = 0; i < getWidth(); i++) {
				g.setColor(colorSpace.getColor(i, getWidth()));
				g.drawLine(i, 0, i, getHeight());
			}
		}
	}

	private class ColorSpaceSelector extends JDialog {
		private static final long serialVersionUID = 1L;
		private JRadioButton radioDefault;
		private JRadioButton radioHues;

		private ColorSpaceSelector(final ColorSpace initial) {
			super(SegmentationContainer.getInstance(), Messages
					.getSelectColorSpace(), Dialog.ModalityType.APPLICATION_MODAL);

			final ButtonGroup group = new ButtonGroup();
			radioDefault = new JRadioButton(Messages.getDefaultColorSpace());
			group.add(radioDefault);
			// A null initial choice preselects the default palette.
			if (initial == DEFAULT || initial == null)
				radioDefault.setSelected(true);
			add(radioDefault);

			radioHues = new JRadioButton(Messages.getHuesColorSpace());
			if (initial == HUES)
				radioHues.setSelected(true);
			group.add(radioHues);
			add(radioHues);

			JPanel panelOptions = new JPanel();
			panelOptions.setLayout(new BoxLayout(panelOptions, BoxLayout.Y_AXIS));
			panelOptions.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			add(panelOptions, BorderLayout.CENTER);

			panelOptions.add(radioDefault);
			radioDefault.setAlignmentX(Component.LEFT_ALIGNMENT);
			LABEL_DEFAULT.setMinimumSize(new Dimension(210, 25));
			LABEL_DEFAULT.setPreferredSize(new Dimension(210, 25));
			// The unbounded maximum size lets the strip stretch with the dialog, and left
			// alignment keeps the labels and buttons flush in the vertical BoxLayout.
			LABEL_DEFAULT.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
			LABEL_DEFAULT.setAlignmentX(Component.LEFT_ALIGNMENT);
			panelOptions.add(LABEL_DEFAULT);
			panelOptions.add(Box.createRigidArea(new Dimension(0, 10)));

			panelOptions.add(radioHues);
			radioHues.setAlignmentX(Component.LEFT_ALIGNMENT);
			LABEL_HUES.setMinimumSize(new Dimension(210, 25));
			LABEL_HUES.setPreferredSize(new Dimension(210, 25));
			LABEL_HUES.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
			LABEL_HUES.setAlignmentX(Component.LEFT_ALIGNMENT);
			panelOptions.add(LABEL_HUES);

			JPanel panelButtons = new JPanel();
			panelButtons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			add(panelButtons, BorderLayout.SOUTH);

			JButton buttonOK = new JButton();
			buttonOK.setAction(new AbstractAction(Messages.getOK()) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// There are only two options, so any state other than the default button being
					// selected means HUES.
					if (radioDefault.isSelected())
						SegmentationContainer.getInstance().setColorSpace(ColorSpace.DEFAULT);
					else
						SegmentationContainer.getInstance().setColorSpace(HUES);
					dispose();
				}
			});
			getRootPane().setDefaultButton(buttonOK);
			panelButtons.add(buttonOK);

			panelButtons.add(Box.createHorizontalStrut(5));

			JButton buttonCancel = new JButton();
			buttonCancel.setAction(new AbstractAction(Messages.getCancel()) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			panelButtons.add(buttonCancel);

			// Runs after every component is added, because only the components present now receive
			// the Escape listener.
			GUIUtils.addKeyListenerRecursively(this, new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
						dispose();
				}
			});

			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// setVisible comes last because the dialog is application-modal, and the call does not
			// return until the dialog is closed.
			pack();
			setLocationRelativeTo(SegmentationContainer.getInstance());
			setVisible(true);
		}
	}
}
