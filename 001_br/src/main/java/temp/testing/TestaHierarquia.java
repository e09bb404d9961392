package temp.testing;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.filters.MorphologicalGradient;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.gui.ZoomableImageIcon;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;
import br.usp.ime.klava.segmentit.util.ImageIOUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import temp.BasinsHierarchy_DEBUG;
import temp.JTreeHierarquia;
import temp.LabelDistanciasBaciasPrimitivas;
import temp.LabelIFT;
import temp.LabelRAG;

/**
 * Frame for stepping through a basins hierarchy. It has a threshold slider, overlays for the
 * partition, RAG, IFT and distances, zoom by mouse buttons, and merge or refine by mouse wheel.
 */
public class TestaHierarquia extends JFrame implements ChangeListener, ActionListener, MouseListener, MouseWheelListener, MouseMotionListener {

	private static final long serialVersionUID = 1L;
	private static final String ABRIR_MARCADORES = "Abrir marcadores PIXEL LEVEL";
	private static final String ABRIR_MARCADORES_RAG = "Abrir marcadores RAG LEVEL";
	private static final String VISUALIZAR_TRANSICAO = "Visualizar marcadores PIXEL LEVEL";
	private static final String VISUALIZAR_TRANSICAO_RAG = "Visualizar marcadores RAG LEVEL";
	private static final String DIFERENCA = "Diferencas";
	private static final String LOCALIZA_DIFERENCA = "Localiza primeira diferenca";
	private static final String LOCALIZA_CASO = "Localiza CB_p's nao fronteira";
	private static final String LOCALIZA_CASO_2 = "Localiza minimo na diferenca";
	private static final String GERA_PARTICOES = "Gerar particoes";
	private static final String VISUALIZAR_DISTANCIAS = "VISUALIZAR_DISTANCIAS";
	private static final String VISUALIZAR_RAG = "VISUALIZAR_RAG";
	private static final String VISUALIZAR_PESOS = "VISUALIZAR_PESOS";
	private static final String VISUALIZAR_IFT = "VISUALIZAR_IFT";	
	private static final String BRANCO = "BRANCO";
	private static final String PRETO = "PRETO";
	private static final String SALVAR = "Salvar imagem";
	private static final String REFINE = "Refine";
	private static final String MERGE = "Merge";	
	private static final String ROI = "Detalhes ROI";	

	private int largura;
	private int altura;	
	private JViewport viewport;
	private JLabel labelBacias;
	private LabelRAG labelRAG;
	private LabelIFT labelIFT;
	private LabelDistanciasBaciasPrimitivas labelDistancias;
	
	private JLabel labelOriginal;
	private ZoomableImageIcon imageIconOriginal;	
	private BufferedImage imagemEntrada;
	private ZoomableImageIcon imageIconBacias;
	private JLayeredPane panelImagens;
	private JSlider sliderLimiar;
	private JSlider sliderTransparencia;
	private JCheckBox checkRAG;
	private JCheckBox checkDistancias;
	private JCheckBox checkPesos;
	private JCheckBox checkIFT;
	private JRadioButton radioBranco;
	private JRadioButton radioPreto;
	private double zoomLevel=1.0;
	private JLabel labelStatusBar;	
	private ButtonGroup radiosCriterioFusao;
	private JPanel panelOpcoes;
	private JPopupMenu menuContexto;
	private BasinsHierarchy_DEBUG hierarquia;
	
	private static File arquivo;
	private Integer eventoX;
	private Integer eventoY;
	
	private static BufferedImage imagemOriginal;
	private static String nomeArquivo;
	
	private JTreeHierarquia arvoreALC;

	private boolean eventosAtivos=false;

	public static void main(final String args[]) {
		//Se o nome do arquivo foi passado como argumento, usar este arquivo
		if (args.length >= 1) {
			arquivo=new File(args[0]);
		}

		SwingUtilities.invokeLater(
				new Runnable(){
					@Override
					public void run(){
						try {		

							//Se não foi passado o nome de um arquivo como argumento, selecionar um através de um dialog
							if(arquivo == null){
								// The dialog opens only when no path was given. If it is
								// cancelled, no window is created.
								JFileChooser fileChooser = new JFileChooser(".");		
								if(fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION){
									arquivo = fileChooser.getSelectedFile(); 						
								}
							}
							//Se o arquivo não é null
							if(arquivo != null){							
								//Ler a imagem
								imagemOriginal=ImageIO.read(arquivo);
								//Extrair o nome (sem a extensão) do arquivo
								nomeArquivo = arquivo.getName();
								// Drops the extension after the last dot, so "a.b.png" becomes
								// "a.b". A name with no dot is kept as is.
								int indicePonto = nomeArquivo.lastIndexOf(".");
								if(indicePonto >= 0){
									nomeArquivo = nomeArquivo.substring(0, indicePonto);
								}

								//Calcular o gradiente morfologico da imagem original, que será usada na inicialização da GUI
								BufferedImage grad = new MorphologicalGradient().filter(imagemOriginal);
								// The morphological gradient is what the hierarchy works on. The
								// original image is only displayed, underneath the partition.
								new TestaHierarquia("Testando Hierarquia", grad, imagemOriginal, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}				
					}
				}
				);		

	}
	
	public TestaHierarquia(String titulo, BufferedImage imagem, BufferedImage imagemOriginal, Pixel [][] particaoDesejada) throws ColorImageException{
		super(titulo);

		//Armazenar as dimensoes da imagem
		largura=imagem.getWidth();
		altura=imagem.getHeight();

		//Armazenar a referencia para a imagem de entrada
		this.imagemEntrada=imagem;
		
		//Criar o panel que contera as imagens sobrepostas
		panelImagens=new JLayeredPane();
		// Layer numbers set the stacking order, with higher layers drawn on top. The original
		// image is at 0, the partition at 1, the RAG at 3, the IFT at 4 and the distances at 5.
		panelImagens.setBounds(0, 0, (int)(largura*zoomLevel), (int)(altura*zoomLevel));
		panelImagens.addMouseListener(this);
		//Fazer autoscroll, seja por muito grande, seja por zoom, o posicionamento fica melhor
		panelImagens.setAutoscrolls(true);		
		panelImagens.setPreferredSize(new Dimension((int)(largura*zoomLevel), (int)(altura*zoomLevel)));
		panelImagens.setAlignmentX(0.5f);		
		JScrollPane scrollPaneImagens=new JScrollPane(panelImagens, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		//Remover a borda
		scrollPaneImagens.setBorder(BorderFactory.createEmptyBorder());
		scrollPaneImagens.setBounds(0, 0, (int)(largura*zoomLevel), (int)(altura*zoomLevel));
		scrollPaneImagens.setAlignmentX(0.5f);		
		this.viewport=scrollPaneImagens.getViewport();

		//Panel da imagem original
		imageIconOriginal=new ZoomableImageIcon(imagemOriginal);		
		labelOriginal=new JLabel(imageIconOriginal);
		//Usar o mesmo tamanho da imagem para o clique funcionar corretamente
		labelOriginal.setBounds(0,0, (int)(largura*zoomLevel), (int)(altura*zoomLevel));
		//Adicionar o label ao panelImagens na camada 0
		panelImagens.add(labelOriginal, new Integer(0));

		//Panel da segmentacao		
		labelBacias=new JLabel();		
		//Usar o mesmo tamanho da imagem para o clique funcionar corretamente
		labelBacias.setBounds(0,0, (int)(largura*zoomLevel), (int)(altura*zoomLevel));
		//Adicionar o label ao panelImagens na camada 1
		panelImagens.add(labelBacias, new Integer(1));
		// Only labelBacias listens for wheel and motion events, so merge, refine and status
		// updates work over the partition layer.
		labelBacias.addMouseListener(this);
		labelBacias.addMouseWheelListener(this);
		labelBacias.addMouseMotionListener(this);
		
		//Panel de visualizacao do RAG
		labelRAG=new LabelRAG(null);
		//Usar o mesmo tamanho da imagem para o clique funcionar corretamente
		labelRAG.setBounds(0,0, (int)(largura*zoomLevel), (int)(altura*zoomLevel));
		//Adicionar o label ao panelImagens na camada 3 (acima da segmentacao e da imagem original)
		panelImagens.add(labelRAG, new Integer(3));

		//Panel de visualizacao da IFT
		labelIFT=new LabelIFT((Pixel[][]) null);
		//Usar o mesmo tamanho da imagem para o clique funcionar corretamente
		labelIFT.setBounds(0,0, (int)(largura*zoomLevel), (int)(altura*zoomLevel));
		labelIFT.setVisible(false);	
		panelImagens.add(labelIFT, new Integer(4));	

		//Panel de visualizacao das distancias
		labelDistancias=new LabelDistanciasBaciasPrimitivas(null);
		//Usar o mesmo tamanho da imagem para o clique funcionar corretamente
		labelDistancias.setBounds(0,0, (int)(largura*zoomLevel), (int)(altura*zoomLevel));
		labelDistancias.setVisible(false);	
		panelImagens.add(labelDistancias, new Integer(5));	

		//A esquerda vao estar os sliders, de limiar e transparencia
		JPanel panelSlider=new JPanel();
		panelSlider.setLayout(new BoxLayout(panelSlider, BoxLayout.Y_AXIS));

		// The range starts empty and is set from the number of edge weights once the hierarchy
		// exists.
		sliderLimiar = new JSlider(JSlider.VERTICAL, 0, 0, 0);
		sliderLimiar.addChangeListener(this);
		panelSlider.add(sliderLimiar);

		panelSlider.add(Box.createRigidArea(new Dimension(0,5)));

		// Starts at 100, which is full opacity.
		sliderTransparencia = new JSlider(JSlider.VERTICAL, 0, 100, 100);
		sliderTransparencia.addChangeListener(this);
		panelSlider.add(sliderTransparencia);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelSlider, scrollPaneImagens);
		add(splitPane, BorderLayout.CENTER);	
		
		//No Sul está o statusbar
		labelStatusBar =new JLabel();		
		add(labelStatusBar, BorderLayout.SOUTH);

		//No Leste estão as opções
		panelOpcoes = new JPanel();
		panelOpcoes.setLayout(new BoxLayout(panelOpcoes, BoxLayout.Y_AXIS));

		JPanel panelPixel=new JPanel();
		panelPixel.setLayout(new BoxLayout(panelPixel, BoxLayout.Y_AXIS));
		panelPixel.setBorder(BorderFactory.createTitledBorder("PIXEL LEVEL"));
		panelOpcoes.add(panelPixel);
		
		JPanel panelRAG=new JPanel();
		panelRAG.setLayout(new BoxLayout(panelRAG, BoxLayout.Y_AXIS));
		panelRAG.setBorder(BorderFactory.createTitledBorder("RAG LEVEL"));
		panelOpcoes.add(panelRAG);

		JButton btn = new JButton("Visualiza transicao");
		btn.addActionListener(this);
		btn.setActionCommand(VISUALIZAR_TRANSICAO);
		panelPixel.add(btn);

		btn = new JButton("Visualiza transicao");
		btn.addActionListener(this);
		btn.setActionCommand(VISUALIZAR_TRANSICAO_RAG);
		panelRAG.add(btn);

		btn=new JButton("Abrir marcadores");
		btn.addActionListener(this);
		btn.setActionCommand(ABRIR_MARCADORES);		
		panelPixel.add(btn);

		btn=new JButton("Abrir marcadores");
		btn.addActionListener(this);
		btn.setActionCommand(ABRIR_MARCADORES_RAG);		
		panelRAG.add(btn);
		
		btn=new JButton("Diferencas");
		btn.addActionListener(this);
		btn.setActionCommand(DIFERENCA);		
		panelRAG.add(btn);
		
		btn=new JButton("Localiza primeira diferenca");
		btn.addActionListener(this);
		btn.setActionCommand(LOCALIZA_DIFERENCA);		
		panelRAG.add(btn);
		
		btn=new JButton("Localiza CB_p's nao fronteira");
		btn.addActionListener(this);
		btn.setActionCommand(LOCALIZA_CASO);		
		panelRAG.add(btn);
		
		btn=new JButton("Localiza minimo na diferenca");
		btn.addActionListener(this);
		btn.setActionCommand(LOCALIZA_CASO_2);		
		panelRAG.add(btn);
		
		btn=new JButton("Gerar particoes");
		btn.addActionListener(this);
		btn.setActionCommand(GERA_PARTICOES);		
		panelOpcoes.add(btn);		

		checkRAG = new JCheckBox("Visualizar RAG");
		checkRAG.setSelected(false);
		checkRAG.setActionCommand(VISUALIZAR_RAG);
		checkRAG.addActionListener(this);
		panelOpcoes.add(checkRAG);

		checkDistancias = new JCheckBox("Visualizar Distancias");
		checkDistancias.setSelected(false);
		checkDistancias.setActionCommand(VISUALIZAR_DISTANCIAS);
		checkDistancias.addActionListener(this);
		panelOpcoes.add(checkDistancias);

		ButtonGroup radiosCores = new ButtonGroup();

		radioBranco = new JRadioButton("Branco");
		radioBranco.setSelected(true);
		radioBranco.setActionCommand(BRANCO);
		radioBranco.addActionListener(this);
		panelOpcoes.add(radioBranco);
		radiosCores.add(radioBranco);

		radioPreto = new JRadioButton("Preto");
		// Both radios share a ButtonGroup, so the later setSelected wins and Preto starts
		// selected. setSelected fires no ActionEvent, so labelRAG's color is not changed by it.
		radioPreto.setSelected(true);
		radioPreto.setActionCommand(PRETO);
		radioPreto.addActionListener(this);
		panelOpcoes.add(radioPreto);
		radiosCores.add(radioPreto);

		checkPesos = new JCheckBox("Pesos");
		checkPesos.setSelected(true);
		checkPesos.setActionCommand(VISUALIZAR_PESOS);
		checkPesos.addActionListener(this);
		panelOpcoes.add(checkPesos);

		checkIFT = new JCheckBox("IFT");
		checkIFT.setSelected(false);
		checkIFT.setActionCommand(VISUALIZAR_IFT);
		checkIFT.addActionListener(this);
		panelOpcoes.add(checkIFT);

		panelOpcoes.add(new JLabel("Criterio fusao:"));

		radiosCriterioFusao=new ButtonGroup();

		//Criar os radios para os HierarchyCriterion
		JRadioButton radioCriterio;
		radioCriterio=criaRadioCriterioHierarquia(HierarchyCriterion.MERGING_LEVEL);
		radioCriterio=criaRadioCriterioHierarquia(HierarchyCriterion.DEPTH);
		radioCriterio=criaRadioCriterioHierarquia(HierarchyCriterion.AREA);
		// Only the last returned radio is kept, so VOLUME is the one selected. This matches the
		// criterion the hierarchy is built with below.
		radioCriterio=criaRadioCriterioHierarquia(HierarchyCriterion.VOLUME);		
		//Selecionar o radio para o VOLUME
		radioCriterio.setSelected(true);

		//Colocar elastico abaixo do ultimo componente, para ele nao ser esticado sem necessidade
		panelOpcoes.add(Box.createVerticalGlue());

		add(panelOpcoes, BorderLayout.EAST);

		//Antes de criar a GUI da hierarquia, criar a própria hierarquia
		if(particaoDesejada == null){
			// The hierarchy must exist before the tree, the RAG label and the partition icon
			// below, since all of them read from it. A given desired partition is passed on to the
			// hierarchy.
			constroiHierarquia(HierarchyCriterion.VOLUME);
		}else{
			constroiHierarquia(HierarchyCriterion.VOLUME, particaoDesejada);
		}
		
		labelRAG.setVisible(false);

		//Menu de contexto
		menuContexto=new JPopupMenu();
		menuContexto.add(criaItemMenu(REFINE));
		menuContexto.add(criaItemMenu(MERGE));
		menuContexto.add(new JSeparator());
		menuContexto.add(criaItemMenu(ROI));
		menuContexto.add(new JSeparator());
		menuContexto.add(criaItemMenu(SALVAR));

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		pack();
		setVisible(true);
		
		// Created only after the hierarchy exists, since it needs the root basin.
		arvoreALC = new JTreeHierarquia("ALC", hierarquia.getRoot());
		arvoreALC.setLocation(this.getWidth(), 0);	
				
		//Mostrar a imagem do label de bacias
		imageIconBacias= new ZoomableImageIcon(hierarquia.getSelectedPartition());
		imageIconBacias.setZoomLevel(zoomLevel);
		imageIconBacias.setOpacity(sliderTransparencia.getValue()/100f);
		labelBacias.setIcon(imageIconBacias);
		
		//Indicar que daqui no pra frente, são eventos válidos
		eventosAtivos=true;
		labelBacias.repaint();
	}


	/**
	 * Cria o radio para o HierarchyCriterion simples e o retorna.
	 * 
	 * @param criterio criterio.
	 */
	private JRadioButton criaRadioCriterioHierarquia(HierarchyCriterion criterio){

		JRadioButton radioCriterio = new JRadioButton(criterio.getName());
		radioCriterio.setActionCommand(criterio.toString());
		radiosCriterioFusao.add(radioCriterio);
		radioCriterio.addActionListener(this);
		panelOpcoes.add(radioCriterio);
		return radioCriterio;
	}

	private JMenuItem criaItemMenu(String texto){
		JMenuItem item=new JMenuItem(texto);
		item.setActionCommand(texto);
		item.addActionListener(this);
		return item;
	}

	

	private void constroiHierarquia(HierarchyCriterion criterio){
		try {
			// The hierarchy is built from imagemEntrada, the image passed to the constructor,
			// using a 4-connected graph of primitive catchment basins.
			this.hierarquia=new BasinsHierarchy_DEBUG(imagemEntrada, new PrimitiveCatchmentBasinsGraph(imagemEntrada, Connectivity.CONNECTIVITY_4), criterio);
			this.labelIFT.setPixels(this.hierarquia.getPixels());
			this.labelDistancias.setHierarquiaBacias(this.hierarquia);
			atualizaGUIHierarquia();
		} catch (ColorImageException e) {
			e.printStackTrace();
		}
	}
	
	private void constroiHierarquia(HierarchyCriterion criterio, Pixel [][] particaoDesejada){
		try {
			this.hierarquia=new BasinsHierarchy_DEBUG(imagemEntrada, new PrimitiveCatchmentBasinsGraph(imagemEntrada, Connectivity.CONNECTIVITY_4), criterio, particaoDesejada, null);
			this.labelIFT.setPixels(this.hierarquia.getPixels());
			this.labelDistancias.setHierarquiaBacias(this.hierarquia);
			atualizaGUIHierarquia();
		} catch (ColorImageException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Atualiza a GUI após ter sido construída uma hierarquia.
	 */
	private void atualizaGUIHierarquia(){
		// Turns off stateChanged while the slider range is reset, so setMaximum and setValue do
		// not call setThreshold on a half-updated GUI. The flag is set true again before the
		// partition icon is rebuilt.
		eventosAtivos=false;		

		//Configurar o slider do limiar
		sliderLimiar.setMaximum(this.hierarquia.getNumEdgeWeights()-1);
		sliderLimiar.setValue(sliderLimiar.getMaximum());
		
		eventosAtivos=true;
		
		//Mostrar a estrutura do RAG
		labelRAG.setHierarquiaBacias(this.hierarquia);

		//Mostrar a imagem do label de bacias
		imageIconBacias= new ZoomableImageIcon(hierarquia.getSelectedPartition());
		imageIconBacias.setZoomLevel(zoomLevel);
		imageIconBacias.setOpacity(sliderTransparencia.getValue()/100f);
		labelBacias.setIcon(imageIconBacias);
		
	}

	private void atualizaStatusBar(){
		// The zoom is printed from a double, so zoomLevel 2 shows as "200.0%".
		labelStatusBar.setText("Zoom: "+(zoomLevel*100)+"%     Valor slidder limiar: "+ sliderLimiar.getValue());
	}

	private void atualizaStatusBar(int x, int y, int rotulo, int rotulo2){
		labelStatusBar.setText("Zoom: "+(zoomLevel*100)+"%     Valor slidder limiar: "+ sliderLimiar.getValue()+"     ("+x+","+y+")     Bacia primitiva: "+rotulo+"     Bacia hierarquica: "+rotulo2);
	}

	@Override
	public void stateChanged(ChangeEvent evento) {

		// Slider events are ignored until the constructor reaches its end, and while
		// atualizaGUIHierarquia rewrites the threshold slider's range. The threshold branch below
		// uses arvoreALC and imageIconBacias, which the constructor creates only after the
		// hierarchy is built.
		if(!eventosAtivos)
			return;

		if(evento.getSource() instanceof JSlider){
			JSlider s=(JSlider) evento.getSource();
			
			if(s==sliderLimiar){
				// The threshold slider holds an index into the hierarchy's edge weights, from 0 to
				// getNumEdgeWeights()-1, not a weight. The weight is looked up here.
				int limiar=this.hierarquia.getEdgeWeight(s.getValue());
				this.hierarquia.setThreshold(limiar,true);				
				//Atualizar a imagem sendo mostrada
				imageIconBacias= new ZoomableImageIcon(this.hierarquia.getSelectedPartition());
				// A new icon is built for the new partition, so the current zoom and opacity must
				// be copied onto it.
				imageIconBacias.setZoomLevel(zoomLevel);
				imageIconBacias.setOpacity(sliderTransparencia.getValue()/100f);
				labelBacias.setIcon(imageIconBacias);
				//Atualizar o labelRAG tambem
				labelRAG.repaint();				
				//Atualizar a barra de status
				atualizaStatusBar();				
				//Redesenhar a arvore ALC
				arvoreALC.repaint();
			}else{
				// The transparency slider runs from 0 to 100 and maps to opacity 0.0 to 1.0. For
				// example, 40 gives 0.4f. Only the current icon is changed.
				imageIconBacias.setOpacity(s.getValue()/100f);				
				labelBacias.repaint();
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if(e.getActionCommand().equals(VISUALIZAR_RAG)){
			labelRAG.setVisible(checkRAG.isSelected());
		}else if(e.getActionCommand().equals(VISUALIZAR_PESOS)){
			labelRAG.setVisualizarPesos(checkPesos.isSelected());
			labelRAG.repaint();
		}else if(e.getActionCommand().equals(VISUALIZAR_IFT)){
			labelIFT.setVisible(checkIFT.isSelected());
		}else if(e.getActionCommand().equals(VISUALIZAR_DISTANCIAS)){
			labelDistancias.setVisible(checkDistancias.isSelected());
		}else if(e.getActionCommand().equals(BRANCO)){
			labelRAG.setCor(Color.WHITE);
			labelRAG.repaint();
		}else if(e.getActionCommand().equals(PRETO)){
			labelRAG.setCor(Color.BLACK);
			labelRAG.repaint();
		}else if(e.getActionCommand().equals(REFINE)){
			refine(this.eventoX,this.eventoY);
		}else if(e.getActionCommand().equals(MERGE)){
			merge(this.eventoX,this.eventoY);
		}else if(e.getActionCommand().equals(ROI)){
			this.hierarquia.detailsROI(eventoX,eventoY);
		}else if(e.getActionCommand().equals(SALVAR)){
			//Imagem gerada pela hierarquia
			ImageIOUtils.save("hier", hierarquia.getSelectedPartition(), this);
		}else if(e.getActionCommand().equals(ABRIR_MARCADORES)){
			// Deferred with invokeLater, so the segmentation document is created after this action
			// event has been handled.
			SwingUtilities.invokeLater(
					new Runnable(){
						public void run(){
							//Criar o projeto com a imagem original e ajustar a imagem dos marcadores, que está nos atributos da hierarquia
							SegmentationContainer.getInstance().createSegmentationDocument(imagemOriginal, nomeArquivo)
								.setMarkersImage(hierarquia.getMarcadoresPixelLevel(false));
						}
					}
					);
		}else if(e.getActionCommand().equals(ABRIR_MARCADORES_RAG)){
			SwingUtilities.invokeLater(
					new Runnable(){
						public void run(){
							//Criar o projeto com a imagem original e ajustar a imagem dos marcadores, que está nos atributos da hierarquia
							SegmentationContainer.getInstance().createSegmentationDocument(imagemOriginal, nomeArquivo)
								.setMarkersImage(hierarquia.getMarkersRAGLevel());
						}
					}
					);
		}else if(e.getActionCommand().equals(VISUALIZAR_TRANSICAO)){
			hierarquia.getMarcadoresPixelLevel(true);
		}else if(e.getActionCommand().equals(VISUALIZAR_TRANSICAO_RAG)){			
			hierarquia.visualizarTransicao();		
		}else if(e.getActionCommand().equals(DIFERENCA)){
			//Compara as diferencas
			hierarquia.comparaComMarcadores();
		}else if(e.getActionCommand().equals(LOCALIZA_DIFERENCA)){
			//Localiza primeira diferenca
			//1. Fazer um for percorrendo todos os possiveis limiares
			boolean achouDiferenca = false;
			// Each setValue fires stateChanged, which applies the threshold before diferencas() is
			// queried. Setting the value the slider already holds fires no event, so the first
			// pass uses the threshold already in force. The scan goes from the highest index down,
			// stops at the first index with a difference, and leaves the slider there.
			for(int limiar = sliderLimiar.getMaximum(); limiar >= sliderLimiar.getMinimum(); limiar--) {
				sliderLimiar.setValue(limiar);
				Collection<Pixel> diferencas = hierarquia.diferencas();
				//Se encontrou alguma diferenca
				if(!diferencas.isEmpty()) {
					achouDiferenca = true;
					//Compara o ultimo caso de limiar com diferenca
					hierarquia.comparaComMarcadores();
					break;
				}
			}
			//Se não encontrou diferença
			if(!achouDiferenca){
				JOptionPane.showMessageDialog(this, "Nenhuma diferenca encontrada", "Info", JOptionPane.INFORMATION_MESSAGE);
			}
		}else if(e.getActionCommand().equals(LOCALIZA_CASO)){
			//Localiza o caso que existem CB_p's nao fronteira
			//1. Fazer um for percorrendo todos os possiveis limiares
			boolean achouDiferenca = false;
			// Same downward scan as above. The slider is left at the first index where
			// CBdiferencaNaBorda() is true.
			for(int limiar = sliderLimiar.getMaximum(); limiar >= sliderLimiar.getMinimum(); limiar--) {
				sliderLimiar.setValue(limiar);
				if(hierarquia.CBdiferencaNaBorda()){
					achouDiferenca = true;
					break;
				}
			}
			//Se não encontrou diferença
			if(!achouDiferenca){
				JOptionPane.showMessageDialog(this, "Nenhum caso encontrado", "Info", JOptionPane.INFORMATION_MESSAGE);
			}
		}else if(e.getActionCommand().equals(LOCALIZA_CASO_2)){
			//Localiza o caso que a diferenca eh o limiar minimo
			//1. Fazer um for percorrendo todos os possiveis limiares
			boolean achouDiferenca = false;
			// Same downward scan. The slider is left at the first index where diferencaMinimo() is
			// true.
			for(int limiar = sliderLimiar.getMaximum(); limiar >= sliderLimiar.getMinimum(); limiar--) {
				sliderLimiar.setValue(limiar);
				if(hierarquia.diferencaMinimo()){
					achouDiferenca = true;
					break;
				}
			}
			//Se não encontrou diferença
			if(!achouDiferenca){
				JOptionPane.showMessageDialog(this, "Nenhum caso encontrado", "Info", JOptionPane.INFORMATION_MESSAGE);
			}
		}else if (e.getActionCommand().equals(GERA_PARTICOES)) {
			try {
				// For every criterion and every threshold index, writes
				// ex1/<criterion>/<index>.png relative to the working directory. The directories
				// are not created here. The try encloses both loops, so the first IOException ends
				// the whole export.
				for(HierarchyCriterion criterio : HierarchyCriterion.values()) {
					hierarquia.setCriterion(criterio,true);
					// Resets the slider to the new criterion's range. The inner loop then relies
					// on setValue triggering stateChanged to apply each threshold.
					atualizaGUIHierarquia();
					arvoreALC.setBaciaHierarquica(hierarquia.getRoot());
					for(int limiar = sliderLimiar.getMaximum(); limiar >= sliderLimiar.getMinimum(); limiar--) {
						sliderLimiar.setValue(limiar);
						ImageIO.write(hierarquia.getSelectedPartition(), "PNG", new File("ex1/"+criterio.toString()+File.separator+limiar+".png"));
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}			
		}else{
			// Any action command not matched above must be the name of a HierarchyCriterion
			// constant, as set on the criterion radios. Any other string makes valueOf throw
			// IllegalArgumentException, so a new command needs its own branch above.
			hierarquia.setCriterion(HierarchyCriterion.valueOf(e.getActionCommand()), true);
			atualizaGUIHierarquia();
			arvoreALC.setBaciaHierarquica(hierarquia.getRoot());
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {		
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Event positions are divided by zoomLevel to get image coordinates. For example, a press at
	 * 101 with zoomLevel 2 gives 50. Every overlay label has the zoomed image size, so the same
	 * mapping holds on each of them.
	 */
	@Override
	public void mousePressed(MouseEvent evento) {
		//Tornar as coordenadas não ampliadas
		int x = (int) (evento.getX()/zoomLevel);
		int y = (int) (evento.getY()/zoomLevel);

		//Se clicar botão 1, simples aproximar
		if (evento.getButton() == MouseEvent.BUTTON1) {
			zoomIn(x,y);
		}else if (evento.getButton() == MouseEvent.BUTTON3) {
			zoomOut(x,y);
		}else if (evento.getButton() == MouseEvent.BUTTON2) {
			//Mostrar o menu de contexto
			if(evento.getComponent()==labelBacias){
				// Unzoomed coordinates are kept for the REFINE, MERGE and ROI menu items, which
				// run later. They stay null until the first middle click on labelBacias.
				menuContexto.show(evento.getComponent(), evento.getX(), evento.getY());
				//Salvar as coordenadas corretas
				eventoX=x;
				eventoY=y;
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/*Se a rodinha for rodada para frente, fazer merge.
	Se for pra tras, fazer refine. a direcao é invertida mesmo.*/
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		int x = (int) (e.getX()/zoomLevel);
		int y = (int) (e.getY()/zoomLevel);

		// Negative rotation, with the wheel turned away from the user, merges. Positive rotation
		// refines, and zero does nothing.
		if(e.getWheelRotation()<0){			
			merge(x,y);
		}else if(e.getWheelRotation()>0){		
			refine(x, y);					
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// The status bar shows both basin labels under the cursor, read at unzoomed coordinates.
		int x = (int) (e.getX()/zoomLevel);
		int y = (int) (e.getY()/zoomLevel);
		//Atualizar a status bar
		atualizaStatusBar(x,y, hierarquia.getLabelPrimitiveCatchmentBasin(x, y), hierarquia.getLabelActiveBasin(x, y));
	}
	

	private void refine(int x, int y) {
		//Refinar a bacia sobre as coordenadas correspondentes
		hierarquia.refine(x,y);
		atualizaAposRefineOuMerge();
	}

	private void merge(int x,int y){
		//Merge do pixel em questao
		hierarquia.merge(x,y);
		atualizaAposRefineOuMerge();
	}
	
	/**
	 * setImage reuses the current icon, so it keeps the zoom and opacity it already holds.
	 */
	private void atualizaAposRefineOuMerge(){
		//Atualizar a imagem realcada
		imageIconBacias.setImage(hierarquia.getSelectedPartition());
		//Atualizar o labelBacias mostrando o novo icon
		labelBacias.repaint();
		arvoreALC.repaint();
	}

	
	private void zoomIn(int x, int y){		
		//Aumentar o zoomLevel
		this.zoomLevel*=2;
		//Chamar o zoom para fazer o efeito
		zoom(x,y);
	}

	/**
	 * Halves the zoom unless the truncated width or height would become 0. In that case the
	 * halving is undone and nothing is redrawn. For example, a width of 300 at zoom 1/512 gives
	 * 0.58, which truncates to 0. Zooming in has no upper limit.
	 */
	private void zoomOut(int x, int y){		
		//Diminuir o zoomLevel
		this.zoomLevel/=2;
		//Não deixar com dimensão menor do que podemos
		if(getLarguraZoom()==0 || getAlturaZoom()==0){
			//Setar o zoomLevel novamente se estiver muito pequeno
			this.zoomLevel*=2;
		}else{
			//Chamar o zoom para fazer o efeito
			zoom(x,y);
		}
	}

	private int getAlturaZoom(){
		return (int) (altura*zoomLevel);
	}

	private int getLarguraZoom(){
		return (int) (largura*zoomLevel);
	}

	/**
	 * Scrolls so the zoom point sits at the centre of the viewport. For example, x=300 with
	 * zoomLevel 2 and a viewport width of 400 gives 600-200=400. Near the left or top edge the
	 * position is clamped to 0.
	 */
	private void zoom(int x, int y){		
		/*Pegar a posicao do ponto em que fez zoom e tentar configurar para que ele continue naquela posicao no viewport,a menos que aproxime mais perto que a largura/altura do componente/2*/
		int posX =Math.max(0,(int)(x*zoomLevel)-viewport.getWidth()/2);
		int posY =Math.max(0,(int)(y*zoomLevel)-viewport.getHeight()/2);	

		//Guardar a largura e altura ampliadas
		int larguraZoom=getLarguraZoom();
		int alturaZoom=getAlturaZoom();

		//Tornar os iconsImages com o novo zoomLevel
		imageIconOriginal.setZoomLevel(zoomLevel);
		// Every layered label gets the same zoomed size as the pane, which keeps clicks on
		// labelBacias aligned with the other layers.
		dimensionaLabelZoom(labelOriginal);

		imageIconBacias.setZoomLevel(zoomLevel);
		dimensionaLabelZoom(labelBacias);

		labelRAG.setZoomLevel(zoomLevel);
		dimensionaLabelZoom(labelRAG);
		
		labelDistancias.setZoomLevel(zoomLevel);
		dimensionaLabelZoom(labelDistancias);
		
		labelIFT.setZoomLevel(zoomLevel);
		dimensionaLabelZoom(labelIFT);

		//Demensionar o painel de imagens de acordo com a nova dimensao da imagem
		panelImagens.setBounds(0,0, larguraZoom, alturaZoom);
		// The scroll pane reads the preferred size to size its scrollbars.
		panelImagens.setPreferredSize(new Dimension(larguraZoom, alturaZoom)); 

		//Ajustar a posicao
		this.viewport.setViewPosition(new Point(posX,posY));

		//Atualizar o statusbar
		atualizaStatusBar();
	}

	private void dimensionaLabelZoom(JLabel label){
		//Dimensionar o label de acordo com a nova dimensao da imagem
		label.setBounds(0,0, getLarguraZoom(), getAlturaZoom());
		//Repaint
		label.repaint();
	}


}
