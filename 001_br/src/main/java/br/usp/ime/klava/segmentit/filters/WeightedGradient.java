package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.GUIUtils;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Filtro para obter um gradiente de um pixel a partir de gradientes em bandas
 * de cor, usando um algoritmo adaptativo para achar o peso de cada gradiente.
 * 
 */
public class WeightedGradient extends ColorFilter implements
		ParameterizedFilter {

	/**
	 * Dimensões da imagem.
	 */
	private int width, height;

	/**
	 * Pesos automáticos.
	 */
	private float automaticWeightH, automaticWeightS, automaticWeightB;

	/**
	 * Gradiente de cada componente da imagem (máscara).
	 */
	private float[][] gradH, gradS, gradB;

	/**
	 * Imagem do gradiente a partir dos pesos adaptativos.
	 */
	private BufferedImage gradientImageAutomaticWeights;

	// "instância" da classe, para poder verificar o filtro da imagem que veio
	// do mecanismo de diálogos.
	private static WeightedGradient instance;

	/**
	 * Construtor.
	 */
	public WeightedGradient() {
		// Each construction overwrites the shared instance. The dialog's OK button reports the
		// most recently constructed filter.
		instance = this ;
	}

	/**
	 * Devolve um nome para ser exibido pela interface.
	 */
	public String getName() {
		return Messages.getWeightedGradient() ;
	}

	/**
	 * Aplica o filtro.
	 */
	@Override
	public BufferedImage filter(BufferedImage image) {

		// Every helper reads width and height from these fields, so they must be set before any of
		// them runs.
		width = image.getWidth();
		height = image.getHeight();

		// Obtém a matriz HSB da imagem.
		float[][][] HSB = getHSBMatrix(image);

		// Obtém o gradiente na matriz HSB da imagem.
		gradH = angularGradient(HSB, 0); // H
		gradS = morphologicalGradient(HSB, 1); // S
		gradB = morphologicalGradient(HSB, 2); // B

		// cria o histograma para cada matriz H, S e B, com
		// multiplicadores 510, 255 e 255, respectivamente.
		int[] histogramH = histogram(gradH, 510);
		// The bin index is floor(multiplier × value) and must stay within 0..255. S and B
		// gradients lie in [0, 1], so 255 is used. H gradients lie in [0, 0.5], so 510 × 0.5 = 255
		// is used for H.
		int[] histogramS = histogram(gradS, 255);
		int[] histogramB = histogram(gradB, 255);

		// Média do valor de cada pixel em cada componente de cor.
		int numPixels = height * width;
		float meanH = (float) weightedSum(histogramH) / numPixels;
		float meanS = (float) weightedSum(histogramS) / numPixels;
		float meanB = (float) weightedSum(histogramB) / numPixels;

		// compara os histogramas com a média.
		// quanto maior a distância, mais diferentes são
		// os níveis de cada distribuição
		// em relação à média.
		this.automaticWeightH = 1 - brayCurtisDistance(histogramH, meanH);
		this.automaticWeightS = 1 - brayCurtisDistance(histogramS, meanS);
		this.automaticWeightB = 1 - brayCurtisDistance(histogramB, meanB);

		// normaliza os pesos, deixando-os entre 0 e 1
		float sumWeights = this.automaticWeightH + this.automaticWeightS
				+ this.automaticWeightB;
		// The weights are left as they are when all three are 0, which avoids dividing by zero.
		// Otherwise they sum to 1.
		if (sumWeights != 0) {
			this.automaticWeightH /= sumWeights;
			this.automaticWeightS /= sumWeights;
			this.automaticWeightB /= sumWeights;
		}

		this.gradientImageAutomaticWeights = this.getWeightedGradientImage(
				automaticWeightH, automaticWeightS, automaticWeightB);

		return gradientImageAutomaticWeights;

	}

	private BufferedImage getWeightedGradientImage(float weightH,
			float weightS, float weightB) {

		float[][] gradient = new float[height][width];
		for (int x = 0; x < height; x++) {
			for (int y = 0; y < width; y++) {
				// The hue gradient is at most 0.5, so doubling it puts it on the same [0, 1] scale
				// as S and B. With weights summing to 1 the result stays within [0, 1]. If all
				// weights are 0, the image is black.
				gradient[x][y] = (gradH[x][y] * 2 * weightH)
						+ (gradS[x][y] * weightS) + (gradB[x][y] * weightB);
			}
		}

		return grayLevelImage(gradient, 255);
	}

	/**
	 * Cria a matriz HSB pré-alocada correspondente ao mapa RGB
	 */
	private float[][][] getHSBMatrix(BufferedImage image) {

		float[][][] matrix = new float[height][width][3];

		for (int x = 0; x < height; x++) {
			for (int y = 0; y < width; y++) {
				// Arrays are indexed [row][column], so here x is the row and y the column, and
				// getRGB takes (column, row).
				int color = image.getRGB(y, x);
				// Alpha is dropped; only the RGB channels feed the HSB conversion.
				int r = (color & 0x00FF0000) >>> 16;
				int g = (color & 0x0000FF00) >>> 8;
				int b = (color & 0x000000FF);

				// Color.RGBtoHSB with null allocates a new three-element array for each pixel,
				// with every component in [0, 1].
				matrix[x][y] = Color.RGBtoHSB(r, g, b, null);
			}
		}

		return matrix;
	}

	/**
	 * Compute the morphological gradient of a band.
	 */
	private float[][] morphologicalGradient(float[][][] HSB, int band) {

		float min, max;
		float level;
		float[][] gradient = new float[height][width];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Starting at 1 and 0 works because HSB components lie in [0, 1]. The centre pixel
				// always supplies at least one sample, even on a border.
				min = 1.0f;
				max = 0.0f;
				for (int i = 0; i < 3; i++) {
					if ((x + i - 1 >= 0) && (x + i - 1 < width)) {
						for (int j = 0; j < 3; j++) {
							if ((y + j - 1 >= 0) && (y + j - 1 < height)) {
								level = HSB[y + j - 1][x + i - 1][band];
								if (level > max)
									max = level;
								if (level < min)
									min = level;
							}
						}
					}
				}
				gradient[y][x] = max - min;
			}
		}

		return gradient;
	}

	/**
	 * Compute the angular gradient of a band.
	 */
	private float[][] angularGradient(float[][][] HSB, int band) {

		float min, max;
		float diff, distance;
		float[][] gradient = new float[height][width];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				min = 1.0f;
				max = 0.0f;
				for (int i = 0; i < 3; i++) {
					if ((x + i - 1 >= 0) && (x + i - 1 < width)) {
						for (int j = 0; j < 3; j++) {
							if ((y + j - 1 >= 0) && (y + j - 1 < height)) {
								diff = Math.abs(HSB[y + j - 1][x + i - 1][band]
										- HSB[y][x][band]);
								// Hue is circular in [0, 1], so the distance takes the shorter way
								// round. For example, 0.95 against 0.05 gives diff 0.9 but
								// distance 0.1. This keeps every hue gradient within [0, 0.5].
								distance = Math.min(diff, 1.0f - diff);
								if (distance > max)
									max = distance;
								if (distance < min)
									min = distance;
							}
						}
					}
				}
				// The centre pixel is always inside the window and its distance to itself is 0, so
				// min always ends at 0 and the hue gradient is the largest circular distance from
				// the centre to any neighbour.
				gradient[y][x] = max - min;
			}
		}

		return gradient;
	}

	/**
	 * Cria um histograma
	 */
	private int[] histogram(float[][] data, int multiplier) {

		// histograma é um array
		int[] histogram = new int[256];

		// percorre a imagem
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// obtém o valor da posição no histograma
				int level = (int) Math.floor(multiplier * data[y][x]);
				// incrementa o histograma na posição obtida
				histogram[level]++;
			}
		}

		return histogram;
	}

	/**
	 * Soma ponderada. é uma E(probabilidade*valor) para achar o centro de massa
	 * da distribuição do histograma.
	 */
	private int weightedSum(int[] hist) {

		int sum = 0;

		for (int i = 0; i < 256; i++) {
			// The sum is level × count over all bins. Divided by the pixel count it gives the mean
			// level. The int holds 255 × pixels only below about 8.4 million pixels.
			sum += i * hist[i];
		}

		return sum;
	}

	/**
	 * Soma todos os valores.
	 */
	private int sum(int[] hist) {

		int sum = 0;

		for (int i : hist) {
			sum += i;
		}

		return sum;
	}

	/**
	 * Compara histograma com média.
	 */
	private float brayCurtisDistance(int[] histogram, float mean) {

		float difference = 0;

		for (int i : histogram) {
			difference += Math.abs(i - mean);
		}

		// The denominator is 256 × mean plus the total count, which equals the number of pixels.
		// Each term |count − mean| is at most count + mean, so the distance lies in [0, 1] and
		// each automatic weight 1 − distance also lies in [0, 1].
		float sum = 256 * mean + sum(histogram);

		return difference / sum;

	}

	/**
	 * Cria uma imagem só com níveis de cinza.
	 */
	private BufferedImage grayLevelImage(float[][] data, int multiplier) {

		// cria array para pegar os valores da matriz
		int[] pixel = new int[1];

		// cria a imagem
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_BYTE_GRAY);

		// percorre os pixels da matriz
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// With data in [0, 1] and multiplier 255, pixel values fall within 0..255 for the
				// byte gray raster.
				pixel[0] = (int) Math.floor(multiplier * data[y][x]);
				image.getRaster().setPixel(x, y, pixel);
			}
		}

		return image;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.usp.ime.klava.segmentit.filters.ParameterizedFilter#chooseParameters(java
	 * .awt.image.BufferedImage)
	 */
	public void chooseParameters(BufferedImage image) {
		// The dialog reads the gradients, dimensions and automatic weights set by filter, so
		// filter must run first.
		filter(image); // obtém as imagens usando pesos automáticos
		// The dialog is application-modal and becomes visible in its constructor, so this call
		// blocks until the dialog is disposed.
		new ChoosingWeights(); // abre o dialog para utilizador alterar os pesos
	}

	/**
	 * Mecanismo de diálogos para escolher os pesos do algoritmo.
	 */
	private class ChoosingWeights extends JDialog implements ChangeListener {

		/**
		 * Para calar o compilador.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Número de "degraus" do slider.
		 */
		private static final int SLIDER_STEPS = 100;

		/**
		 * Componentes do Slider.
		 */
		private JRadioButton radioAutomatic, radioChoose;
		private JCheckBox checkH, checkS, checkB;
		private JSlider sliderH, sliderS, sliderB;

		/**
		 * Imagem sendo mostrada.
		 */
		private ImageIcon imageIcon;

		/**
		 * Label da imagem.
		 */
		private JLabel labelImage;

		public ChoosingWeights() {

			// Realiza a chamada ao container, já centralizando e segurando o
			// foco.
			super(SegmentationContainer.getInstance(),
					Messages.getWeightedGradient(),
					Dialog.ModalityType.APPLICATION_MODAL);

			// Adiciona um painel para exibir a imagem resultado do filtro.
			imageIcon = new ImageIcon(gradientImageAutomaticWeights);
			labelImage = new JLabel(imageIcon);
			add(labelImage, BorderLayout.CENTER);

			// Adiciona o painel para mostrar as opções disponíveis.
			JPanel lateralPanel = new JPanel();
			lateralPanel.setLayout(new BorderLayout());
			lateralPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createBevelBorder(BevelBorder.RAISED),
					BorderFactory.createEmptyBorder(10, 10, 10, 10)));

			add(lateralPanel, BorderLayout.EAST);

			// Cria dois radio buttons para selecionar o modo de cálculo
			// dos pesos, se será automático ou manual.
			JPanel optionsPanel = new JPanel();
			optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
			lateralPanel.add(optionsPanel, BorderLayout.CENTER);
			ButtonGroup radios = new ButtonGroup();

			radioAutomatic = new JRadioButton();
			radioAutomatic.setAlignmentX(LEFT_ALIGNMENT);
			radioAutomatic.setSelected(true);
			radioAutomatic.setAction(new AbstractAction(
					Messages.getUseAutomaticWeights()) {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					imageIcon.setImage(gradientImageAutomaticWeights);
					labelImage.repaint();
				}
			});
			radios.add(radioAutomatic);
			optionsPanel.add(radioAutomatic);

			radioChoose = new JRadioButton();
			radioChoose.addChangeListener(this);
			radioChoose.setAlignmentX(LEFT_ALIGNMENT);
			radioChoose.setAction(new AbstractAction(Messages.getChooseWeights()) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					refreshWeights();
				}
			});
			radios.add(radioChoose);
			optionsPanel.add(radioChoose);

			// Cria o slider para ajustar o peso da banda H.
			JPanel panelH = new JPanel();
			optionsPanel.add(panelH);
			panelH.setAlignmentX(LEFT_ALIGNMENT);
			panelH.setLayout(new BoxLayout(panelH, BoxLayout.X_AXIS));

			checkH = new JCheckBox();
			checkH.setSelected(true);
			checkH.setAction(new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					sliderH.setEnabled(checkH.isSelected());
					refreshWeights();
				}
			});
			panelH.add(checkH);
			panelH.add(new JLabel(Messages.getHue()));
			panelH.add(Box.createHorizontalGlue());

			sliderH = new JSlider(SwingConstants.HORIZONTAL, 0, SLIDER_STEPS,
					(int) (automaticWeightH * SLIDER_STEPS));
			sliderH.setPreferredSize(new Dimension(100, 0));
			sliderH.setMinimumSize(new Dimension(100, 0));
			sliderH.setMaximumSize(new Dimension(100, 20));
			sliderH.setAlignmentX(LEFT_ALIGNMENT);
			sliderH.addChangeListener(this);
			panelH.add(sliderH);

			// Cria o slider para ajustar o peso da banda S.
			JPanel panelS = new JPanel();
			optionsPanel.add(panelS);
			panelS.setAlignmentX(LEFT_ALIGNMENT);
			panelS.setLayout(new BoxLayout(panelS, BoxLayout.X_AXIS));

			checkS = new JCheckBox();
			checkS.setSelected(true);
			checkS.setAction(new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					sliderS.setEnabled(checkS.isSelected());
					refreshWeights();
				}
			});
			panelS.add(checkS);
			panelS.add(new JLabel(Messages.getSaturation()));
			panelS.add(Box.createHorizontalGlue());

			sliderS = new JSlider(SwingConstants.HORIZONTAL, 0, SLIDER_STEPS,
					(int) (automaticWeightS * SLIDER_STEPS));
			sliderS.setPreferredSize(new Dimension(100, 0));
			sliderS.setMinimumSize(new Dimension(100, 0));
			sliderS.setMaximumSize(new Dimension(100, 20));
			sliderS.setAlignmentX(LEFT_ALIGNMENT);
			sliderS.addChangeListener(this);
			panelS.add(sliderS);

			// Cria o slider para ajustar o peso da banda B.
			JPanel panelB = new JPanel();
			optionsPanel.add(panelB);
			panelB.setAlignmentX(LEFT_ALIGNMENT);
			panelB.setLayout(new BoxLayout(panelB, BoxLayout.X_AXIS));

			checkB = new JCheckBox();
			checkB.setSelected(true);
			checkB.setAction(new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					sliderB.setEnabled(checkB.isSelected());
					refreshWeights();
				}
			});
			panelB.add(checkB);
			panelB.add(new JLabel(Messages.getBrightness()));
			panelB.add(Box.createHorizontalGlue());

			sliderB = new JSlider(SwingConstants.HORIZONTAL, 0, SLIDER_STEPS,
					(int) (automaticWeightB * SLIDER_STEPS));
			sliderB.setPreferredSize(new Dimension(100, 0));
			sliderB.setMinimumSize(new Dimension(100, 0));
			sliderB.setMaximumSize(new Dimension(100, 20));
			sliderB.setAlignmentX(LEFT_ALIGNMENT);
			sliderB.addChangeListener(this);
			panelB.add(sliderB);

			optionsPanel.add(Box.createVerticalStrut(10));

			JPanel panelButtons = new JPanel();
			panelButtons.setLayout(new BoxLayout(panelButtons, BoxLayout.X_AXIS));
			panelButtons.add(Box.createHorizontalGlue());
			lateralPanel.add(panelButtons, BorderLayout.SOUTH);

			// Botão de OK
			JButton btnOK = new JButton(Messages.getOK());
			btnOK.setAlignmentX(RIGHT_ALIGNMENT);
			btnOK.setAction(new AbstractAction(Messages.getOK()) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// The cast holds because the icon is only ever given BufferedImages built by
					// this class.
					SegmentationContainer.getInstance().setFilteredImage(
							(BufferedImage) imageIcon.getImage(),
							WeightedGradient.instance);
					dispose();
				}

			});
			panelButtons.add(btnOK);
			getRootPane().setDefaultButton(btnOK);

			panelButtons.add(Box.createHorizontalStrut(10));

			// Botão de cancelar
			JButton btnCancel = new JButton();
			btnCancel.setAlignmentX(RIGHT_ALIGNMENT);
			btnCancel.setAction(new AbstractAction(Messages.getCancel()) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent arg0) {
					// Cancel and Esc only dispose the dialog, so the container's filtered image is
					// left unchanged.
					dispose();
				}

			});
			panelButtons.add(btnCancel);

			// Evento para fechar através do esc.
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			GUIUtils.addKeyListenerRecursively(this, new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_ESCAPE: // pressionou esc
						dispose();
						break;
					}
				}
			});

			pack();
			setLocationRelativeTo(SegmentationContainer.getInstance());
			// For a modal dialog, this call does not return until the dialog is disposed.
			setVisible(true);
		}

		/**
		 * Refresca a imagem a partir dos pesos atuais no slider.
		 */
		private void refreshWeights() {

			// Any slider or checkbox change switches the dialog to manual mode before the image is
			// recomputed.
			radioChoose.setSelected(true);
			float weightB = 0.0f;
			float weightS = 0.0f;
			float weightH = 0.0f;

			// An unchecked band contributes 0 whatever its slider shows.
			if (checkH.isSelected()) {
				weightH = sliderH.getValue() / (float) SLIDER_STEPS;
			}

			if (checkS.isSelected()) {
				weightS = sliderS.getValue() / (float) SLIDER_STEPS;
			}

			if (checkB.isSelected()) {
				weightB = sliderB.getValue() / (float) SLIDER_STEPS;
			}

			// normaliza os pesos, deixando-os entre 0 e 1
			float sumWeights = weightH + weightS + weightB;
			// When every band is unchecked or at 0, all weights stay 0 and the preview turns
			// black.
			if (sumWeights != 0) {
				weightH /= sumWeights;
				weightS /= sumWeights;
				weightB /= sumWeights;
			}

			// atualiza a imagem mostrada.
			imageIcon.setImage(getWeightedGradientImage(weightH, weightS,
					weightB));
			labelImage.repaint();
		}

		/**
		 * Detecta os eventos na janela e refresca a imagem.
		 */
		public void stateChanged(ChangeEvent e) {
			// Sliders fire during dragging, so the whole gradient image is rebuilt on every step.
			if (e.getSource() == sliderH || e.getSource() == sliderS
					|| e.getSource() == sliderB) {
				refreshWeights(); // refresca a mescla
			}
			if (e.getSource() == radioAutomatic) {
				imageIcon.setImage(gradientImageAutomaticWeights);
				labelImage.repaint();
			}
		}

	}

}
