/*
 * Builds and runs the main window of an image segmentation tool: a desktop pane holding one
 * internal frame per open image, a tool palette, a layers palette and menus for files, colours,
 * filters and options. Every menu item and tool button sends its action command to
 * actionPerformed, which picks a branch by that string and forwards the request to the active
 * document. The active document is always element 0 of documentosAbertos: opening an image inserts
 * it there, and activating a frame moves it there. When a frame is activated, the current brush
 * diameter, tool and colour are pushed into it. When a menu opens, menuSelected enables or
 * disables items and syncs the radio buttons to the active document, so the handlers can assume a
 * document exists.
 */
package br.usp.ime.klava.tfs.gui;

import br.usp.ime.klava.tfs.filtros.Filtro;
import br.usp.ime.klava.tfs.filtros.Filtros;
import br.usp.ime.klava.tfs.formatos.FormatoMarcadores;
import br.usp.ime.klava.tfs.formatos.FormatosEscrita;
import br.usp.ime.klava.tfs.formatos.FormatosLeitura;
import br.usp.ime.klava.tfs.formatos.TiposArquivosImagem;
import br.usp.ime.klava.tfs.util.Watershed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class Principal
	extends JFrame
	implements ContainerSegmentador, MouseListener, ActionListener, ChangeListener, InternalFrameListener, MenuListener
	//JFrame-------superclasse
	//Janela principal, que gerencia todos os componentes GUI do programa
{
	/**
	 * Needed because JFrame is Serializable; the value is a fixed constant.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Action commands matched in actionPerformed; each must equal, character for character, the
	 * string passed to setActionCommand or criaBotao for its item.
	 */
	private final String
		ABRIR = "Abrir arquivo de imagem",
		SALVAR = "Salvar imagem segmentada",
		ABRIR_MARCADORES = "Abrir imagem de marcadores",
		SALVAR_MARCADORES = "Salvar imagem de marcadores",
		SAIR = "Sair",
		SEGMENTAR = "Segmentar",
		COR = "Cor",
		COR_WATERSHED = "Cor do watershed",
		COR_MARCADORES = "Cor dos marcadores",
		COR_FUNDO = "Cor do fundo",
		CONECTIVIDADE_4 = "4-conectividade",
		CONECTIVIDADE_8 = "8-conectividade",
		REPOSICIONAR_JANELAS = "Reposicionar janelas",
		FORMATOS_IMAGEM = "Formatos de imagem suportados"; //constantes
	/**
	 * Brush colour for markers; it starts green and is shown as the background of botaoCorPincel,
	 * which is what gets pushed to frames on activation.
	 */
	private Color corPincel = Color.GREEN;
	private JButton botaoCorPincel;
	private JDesktopPane desktop;
	/**
	 * Vertical toolbar inside the toolbox frame; it holds the tool buttons, the diameter slider
	 * and its label, and mouseEntered scans its children.
	 */
	private JToolBar ferramentas; //barra de ferramentas do software
	private JMenu
		menuArquivo,
		menuCor,
		menuFiltros,
		menuOpcoes;
	/**
	 * Kept as fields so menuSelected can enable them only while a document is open.
	 */
	private JMenuItem
		menuArquivoSalvar,
		menuArquivoAbrirMarcadores,
		menuArquivoSalvarMarcadores,
		menuCorWatershed,
		menuCorFundo;
	private ButtonGroup radiosFiltros;
	private ButtonGroup radiosConectividade;
	private JRadioButtonMenuItem menuOpcoes4Conectividade;
	private JRadioButtonMenuItem menuOpcoes8Conectividade;
	/**
	 * These checkboxes are read through the public getters below, which the segmentation frames
	 * can call through ContainerSegmentador.
	 */
	private JCheckBoxMenuItem checkboxSegmentarAutomaticamente;
	private JCheckBoxMenuItem checkboxAplicarGradienteMorfologico;
	private JCheckBoxMenuItem checkboxOcultarImagemFiltrada;
	private JFileChooser fileChooser = new JFileChooser();
	private ArrayList<FormatosEscrita> formatosEscrita;
	private FormatoMarcadores formatoMarcadores;
	private FormatosLeitura formatosLeitura;
	private JSlider sliderDiametroPincel;
	private JLabel labelDiametroPincel;
	private JPanel panelCamadas;
	/**
	 * Tool button currently drawn with a border; its action command is the tool name handed to a
	 * frame when that frame is activated.
	 */
	private JButton ferramentaSelecionada;
	/**
	 * Element 0 is the active document, and the rest follow in the order they were last activated;
	 * many handlers use get(0) directly.
	 */
	private ArrayList<FrameSegmentador> documentosAbertos; //lista com os documentos correntes
	private JInternalFrame toolbox;
	private JInternalFrame camadas;
	/**
	 * Keyed by each filter's getNomeFiltro(), which is also the menu item's action command, so
	 * actionPerformed can look a filter up by the event string.
	 */
	private HashMap<String,Filtro> filtros; //lista com os objetos Filtro de cada filtro

	/**
	 * Builds every component but does not show the window; iniciaGUI must be called afterwards to
	 * size, show and place the palettes.
	 */
	private Principal()
	{
		super("TFS BK"); //título da janela
		// Starts the chooser in the working directory; the same chooser is reused by all open and
		// save dialogs, which swap its filters each time.
		fileChooser.setCurrentDirectory(new File(".")); //seta pasta atual como pasta inicial do FileChooser
		formatosEscrita = FormatosEscrita.getFormatosEscrita();
		formatoMarcadores = new FormatoMarcadores();
		formatosLeitura = new FormatosLeitura(); //cria filtros para o file chooser
		desktop = new JDesktopPane();
		setContentPane(desktop); //cria o JDesktopPane e o seta como o painel de conteúdo da janela principal
		// Gives the desktop the frame's own background colour, so the empty area matches the
		// window.
		desktop.setBackground(getBackground());
		add(new JLabel());
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setPreferredSize(new Dimension(800,600)); //dimensões da janela principal
		JMenuBar menu = new JMenuBar(); //menu principal
		setJMenuBar(menu);
		menuArquivo = new JMenu("Arquivo");
		menuArquivo.setMnemonic(KeyEvent.VK_A);
		menuArquivo.addMenuListener(this);
		menu.add(menuArquivo);
		JMenuItem menuArquivoAbrir = new JMenuItem("Abrir arquivo de imagem");
		menuArquivoAbrir.setMnemonic(KeyEvent.VK_I);
		menuArquivoAbrir.setActionCommand("Abrir arquivo de imagem");
		menuArquivoAbrir.addActionListener(this);
		menuArquivo.add(menuArquivoAbrir);
		menuArquivoSalvar = new JMenuItem("Salvar imagem segmentada");
		menuArquivoSalvar.setMnemonic(KeyEvent.VK_S);
		menuArquivoSalvar.setActionCommand("Salvar imagem segmentada");
		menuArquivoSalvar.addActionListener(this);
		menuArquivo.add(menuArquivoSalvar);
		menuArquivo.add(new JSeparator());
		menuArquivoAbrirMarcadores = new JMenuItem("Abrir imagem de marcadores");
		menuArquivoAbrirMarcadores.setMnemonic(KeyEvent.VK_M);
		menuArquivoAbrirMarcadores.setActionCommand("Abrir imagem de marcadores");
		menuArquivoAbrirMarcadores.addActionListener(this);
		menuArquivo.add(menuArquivoAbrirMarcadores);
		menuArquivoSalvarMarcadores = new JMenuItem("Salvar imagem de marcadores");
		menuArquivoSalvarMarcadores.setMnemonic(KeyEvent.VK_V);
		menuArquivoSalvarMarcadores.setActionCommand("Salvar imagem de marcadores");
		menuArquivoSalvarMarcadores.addActionListener(this);
		menuArquivo.add(menuArquivoSalvarMarcadores);
		menuArquivo.add(new JSeparator());
		JMenuItem menuArquivoSair = new JMenuItem("Sair");
		menuArquivoSair.setMnemonic(KeyEvent.VK_R);
		menuArquivoSair.setActionCommand("Sair");
		menuArquivoSair.addActionListener(this);
		menuArquivo.add(menuArquivoSair);
		menuCor = new JMenu("Cor");
		menuCor.addMenuListener(this);
		menuCor.setMnemonic(KeyEvent.VK_C);
		menu.add(menuCor);
		menuCorWatershed = new JMenuItem("Watershed");
		menuCorWatershed.setMnemonic(KeyEvent.VK_W);
		menuCorWatershed.setActionCommand("Cor do watershed");
		menuCorWatershed.addActionListener(this);
		menuCor.add(menuCorWatershed);
		menuCorFundo = new JMenuItem("Fundo");
		menuCorFundo.setMnemonic(KeyEvent.VK_U);
		menuCorFundo.setActionCommand("Cor do fundo");
		menuCorFundo.addActionListener(this);
		menuCor.add(menuCorFundo);
		menuFiltros = new JMenu("Filtros");
		menuFiltros.setMnemonic(KeyEvent.VK_F);
		menuFiltros.addMenuListener(this);
		menu.add(menuFiltros);
		radiosFiltros = new ButtonGroup();
		// The "Nenhum" item is added first, so it stays at index 0 of menuFiltros; menuSelected
		// relies on that index to select it and starts its filter scan at 1.
		JRadioButtonMenuItem menuNenhumFiltro = new JRadioButtonMenuItem("Nenhum");
		menuNenhumFiltro.setActionCommand("Nenhum");
		menuNenhumFiltro.setMnemonic(KeyEvent.VK_N);
		menuNenhumFiltro.addActionListener(this);
		menuNenhumFiltro.setSelected(true);
		radiosFiltros.add(menuNenhumFiltro);
		menuFiltros.add(menuNenhumFiltro);
		menuOpcoes = new JMenu("Opções");
		menuOpcoes.setMnemonic(KeyEvent.VK_O);
		menuOpcoes.addMenuListener(this);
		menu.add(menuOpcoes);
		radiosConectividade = new ButtonGroup();
		menuOpcoes4Conectividade = new JRadioButtonMenuItem("4-conectividade");
		menuOpcoes4Conectividade.setMnemonic(KeyEvent.VK_4);
		menuOpcoes4Conectividade.setActionCommand("4-conectividade");
		menuOpcoes4Conectividade.setSelected(true);
		menuOpcoes4Conectividade.addActionListener(this);
		radiosConectividade.add(menuOpcoes4Conectividade);
		menuOpcoes.add(menuOpcoes4Conectividade);
		menuOpcoes8Conectividade = new JRadioButtonMenuItem("8-conectividade");
		menuOpcoes8Conectividade.setMnemonic(KeyEvent.VK_8);
		menuOpcoes8Conectividade.setActionCommand("8-conectividade");
		menuOpcoes8Conectividade.addActionListener(this);
		radiosConectividade.add(menuOpcoes8Conectividade);
		menuOpcoes.add(menuOpcoes8Conectividade);
		menuOpcoes.add(new JSeparator());
		checkboxSegmentarAutomaticamente = new JCheckBoxMenuItem("Segmentar automaticamente");
		checkboxSegmentarAutomaticamente.setMnemonic(KeyEvent.VK_T);
		checkboxSegmentarAutomaticamente.setToolTipText("Segmenta automaticamente após filtragem, edição nos marcadores ou alteração na opção de conectividade");
		checkboxSegmentarAutomaticamente.setSelected(true);
		menuOpcoes.add(checkboxSegmentarAutomaticamente);
		checkboxAplicarGradienteMorfologico = new JCheckBoxMenuItem("Aplicar gradiente morfológico automaticamente");
		checkboxAplicarGradienteMorfologico.setMnemonic(KeyEvent.VK_M);
		checkboxAplicarGradienteMorfologico.setToolTipText("Aplica gradiente morfológico automaticamente ao abrir uma imagem");
		checkboxAplicarGradienteMorfologico.setSelected(true);
		menuOpcoes.add(checkboxAplicarGradienteMorfologico);
		checkboxOcultarImagemFiltrada = new JCheckBoxMenuItem("Ocultar imagem filtrada automaticamente");
		checkboxOcultarImagemFiltrada.setMnemonic(KeyEvent.VK_U);
		checkboxOcultarImagemFiltrada.setToolTipText("Oculta automaticamente a imagem filtrada ao abrir uma imagem");
		checkboxOcultarImagemFiltrada.setSelected(true);
		menuOpcoes.add(checkboxOcultarImagemFiltrada);
		menuOpcoes.add(new JSeparator());
		JMenuItem menuOpcoesRedefinirLocaisPaletas = new JMenuItem("Reposicionar janelas");
		menuOpcoesRedefinirLocaisPaletas.setMnemonic(KeyEvent.VK_R);
		menuOpcoesRedefinirLocaisPaletas.setToolTipText("Reposiciona caixa de ferramentas e janela de camadas, além de exibir documentos abertos em cascata");
		menuOpcoesRedefinirLocaisPaletas.setActionCommand("Reposicionar janelas");
		menuOpcoesRedefinirLocaisPaletas.addActionListener(this);
		menuOpcoes.add(menuOpcoesRedefinirLocaisPaletas);
		JMenu menuAjuda = new JMenu("Ajuda");
		menuAjuda.setMnemonic(KeyEvent.VK_J);
		menu.add(menuAjuda);
		JMenuItem menuAjudaFormatosImagem = new JMenuItem("Formatos de imagem suportados");
		menuAjudaFormatosImagem.setMnemonic(KeyEvent.VK_P);
		menuAjudaFormatosImagem.setActionCommand("Formatos de imagem suportados");
		menuAjudaFormatosImagem.addActionListener(this);
		menuAjuda.add(menuAjudaFormatosImagem);
		// Palette with no title, not resizable, closable, maximizable or iconifiable; its mouse
		// listener lets mouseEntered bring it to the front.
		toolbox = new JInternalFrame(null,false,false,false,false);
		toolbox.setBorder(BorderFactory.createRaisedBevelBorder());
		toolbox.setBounds(0, 0, 50, 400);
		toolbox.setFrameIcon(null);
		toolbox.setVisible(true);
		toolbox.addMouseListener(this);
		add(toolbox);
		ferramentas = new JToolBar(); //instancia da caixa de ferramentas
		ferramentas.setOrientation(SwingConstants.VERTICAL);
		ferramentas.setFloatable(false);
		ferramentas.addMouseListener(this);
		ferramentas.add(Box.createRigidArea(new Dimension(0,5)));
		// The brush starts as the selected tool, so it starts with its border painted.
		ferramentaSelecionada = criaBotao("pincel.png","Pincel / Borracha");
		ferramentaSelecionada.setBorderPainted(true);
		ferramentas.add(Box.createRigidArea(new Dimension(0,5)));
		// With a null icon only the background colour shows; its command equals COR_MARCADORES, so
		// clicking it opens the marker colour chooser.
		botaoCorPincel = criaBotao(null,"Cor dos marcadores");
		botaoCorPincel.setBackground(corPincel);
		botaoCorPincel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(Color.BLACK, 1),
						BorderFactory.createEmptyBorder(15, 15, 15, 15)));
		botaoCorPincel.setBorderPainted(true);
		ferramentas.add(Box.createRigidArea(new Dimension(0,5)));
		criaBotao("seletor.png","Seletor de cores");
		ferramentas.add(Box.createRigidArea(new Dimension(0,5)));
		// Range 1 to 100 pixels, starting at 5; stateChanged keeps the label and the active
		// document in step with it.
		sliderDiametroPincel = new JSlider(SwingConstants.VERTICAL,1,100,5); //diâmetro do cursor de pintura
		sliderDiametroPincel.setPaintTicks(false);
		sliderDiametroPincel.setPaintLabels(false);
		sliderDiametroPincel.addChangeListener(this);
		sliderDiametroPincel.setAlignmentX(Component.CENTER_ALIGNMENT);
		sliderDiametroPincel.setToolTipText("Diâmetro do pincel/borracha");
		ferramentas.add(sliderDiametroPincel);
		labelDiametroPincel = new JLabel(sliderDiametroPincel.getValue() + "px"); //diâmetro do cursor de pintura como string
		labelDiametroPincel.setAlignmentX(Component.CENTER_ALIGNMENT);
		labelDiametroPincel.setToolTipText(sliderDiametroPincel.getToolTipText());
		ferramentas.add(labelDiametroPincel);
		ferramentas.add(Box.createRigidArea(new Dimension(0,10)));
		criaBotao("segmentar.png","Segmentar");
		criaBotao("zoom.png","Zoom");
		camadas = new JInternalFrame("Camadas",false,false,false,false);
		camadas.setBorder(BorderFactory.createRaisedBevelBorder());
		camadas.setFrameIcon(null);
		// The window has no size yet here, so this x is provisional; reposicionarJanelas moves the
		// palette to the right edge after pack.
		camadas.setBounds(getWidth(), 0, 180, 170);
		camadas.setVisible(true);
		camadas.addMouseListener(this);
		add(camadas);
		panelCamadas = new JPanel();
		panelCamadas.setAlignmentX(Component.CENTER_ALIGNMENT); 
		camadas.add(panelCamadas);
		toolbox.add(ferramentas);
		documentosAbertos = new ArrayList<>();
		filtros = new HashMap<>();
		@SuppressWarnings("rawtypes")
		ArrayList<Class> classesDeFiltros = Filtros.getFiltros();
		if (classesDeFiltros != null) {
			for (@SuppressWarnings("rawtypes") Class filtro : classesDeFiltros) {
				adicionaFiltro(filtro);
			}
		} else {
			erro("Erro inesperado!\nNão foi possível carregar os filtros.");
		}
	}

	/**
	 * Creates a tool button, wires it to both the action and the mouse handlers, and appends it to
	 * the toolbar. Icons are loaded from the "icones" folder next to this class; a null file name
	 * gives a button with no icon. The tooltip and the action command are the same string, so that
	 * string is how every handler identifies the button.
	 */
	private JButton criaBotao(String nomeArquivoIcone, String comando) {
		JButton botao = new JButton();
		if (nomeArquivoIcone!= null)
			botao.setIcon(
					new ImageIcon(this.getClass().getResource("icones/" + nomeArquivoIcone)));
		botao.setToolTipText(comando);
		botao.setActionCommand(comando);
		botao.addActionListener(this);
		botao.addMouseListener(this);
		botao.setBorderPainted(false);
		botao.setFocusPainted(false);
		botao.setSize(32,32);
		botao.setAlignmentX(Component.CENTER_ALIGNMENT);
		ferramentas.add(botao);
		return botao;
	}

	/**
	 * pack must come before reposicionarJanelas, because the palette positions are computed from
	 * getWidth(), which stays zero until the window has been laid out.
	 */
	private void iniciaGUI()
	{
		pack();
		setVisible(true);
		reposicionarJanelas();
	}

	public static void main(String[] args)
	{
		// Must be set before any frame or dialog is created, so that they use look-and-feel window
		// decorations.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		Principal TFS = new Principal(); //instancia-se a janela do programa
		TFS.iniciaGUI(); //exibe-se a janela do programa
	}

	/**
	 * Instantiates a filter class with its no-argument constructor and registers it both as a
	 * radio item in the Filtros menu and in the filtros map under its name. If two filters share a
	 * name, both get a menu item but the later one replaces the earlier in the map. A filter whose
	 * name equals an earlier command checked in actionPerformed, such as "Nenhum", would be caught
	 * by that branch first. Any exception is reported in a dialog, and that filter is skipped.
	 */
	@SuppressWarnings("unchecked")
	private void adicionaFiltro(@SuppressWarnings("rawtypes") Class filtro) {
		try {
			Filtro objetoFiltro = (Filtro)filtro.newInstance();
			JRadioButtonMenuItem menuFiltro = new JRadioButtonMenuItem(objetoFiltro.getNomeFiltro());
			menuFiltro.setActionCommand(objetoFiltro.getNomeFiltro());
			menuFiltro.addActionListener(this);
			radiosFiltros.add(menuFiltro);
			menuFiltros.add(menuFiltro);
			filtros.put(objetoFiltro.getNomeFiltro(), objetoFiltro);
		} catch (Exception e) {
			erro("Erro ao carregar filtro " + filtro.getSimpleName());
		}
	}

	/**
	 * Puts the layers palette at the top right and the toolbox at the top left, then cascades the
	 * documents. For example, with a width of 800 and zero insets, posX = 800 - 180 = 620, and the
	 * documents land at (60,10), (80,30), (100,50) in list order, so the active document is placed
	 * first.
	 */
	private void reposicionarJanelas() {
		int largura = 180;
		int posX =
			getWidth() -
			(largura +	getRootPane().getInsets().left + getRootPane().getInsets().right);
		camadas.setBounds(posX, 0, largura, 170);
		toolbox.setBounds(0, 0, 50, 400);
		int x = 60;
		int y = 10;
		for (FrameSegmentador frame : documentosAbertos) {
			frame.setLocation(x, y);
			x += 20;
			y += 20;
		}
	}

	public void erro(String mensagem) {
		JOptionPane.showMessageDialog(this, mensagem, "Erro", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns the first element, which is the most recently activated or opened document, or null
	 * when none is open.
	 */
	public FrameSegmentador getDocumentoAtivo() {
		if (!documentosAbertos.isEmpty()) {
			return documentosAbertos.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Reads the radio state of the Options menu, not the active document; menuSelected refreshes
	 * that radio state from the document each time the menu opens.
	 */
	public int getConectividade() {
		return (menuOpcoes4Conectividade.isSelected() ? Watershed.CONECTIVIDADE_4 : Watershed.CONECTIVIDADE_8);
	}

	public boolean getAplicarGradienteMorfologico() {
		return checkboxAplicarGradienteMorfologico.isSelected();
	}

	public boolean getOcultarImagemFiltrada() {
		 return checkboxOcultarImagemFiltrada.isSelected();
	}

	public boolean getSegmentarAutomaticamente() {
		return checkboxSegmentarAutomaticamente.isSelected();
	}

	/**
	 * Changes both the stored colour and the button; frames pick up the button's background the
	 * next time they are activated.
	 */
	public void setCor(Color cor) {
		corPincel = cor;
		botaoCorPincel.setBackground(cor);
	}

	/**
	 * Dispatches on the action command string. Each branch that touches a document uses element 0
	 * of documentosAbertos. Some branches check that the list is not empty; the save, load-marker
	 * and connectivity branches instead rely on menuSelected having disabled their items while no
	 * document is open.
	 */
	public void actionPerformed(ActionEvent evento) //função que entra no Listener para detectar os cliques nos botões
	{
		if(evento.getActionCommand().equals(ABRIR))
		{
			// The chooser keeps filters between dialogs, so the write and marker filters are
			// removed before the read filter is added.
			for (FormatosEscrita formato : formatosEscrita) {
				fileChooser.removeChoosableFileFilter(formato);
			}
			fileChooser.removeChoosableFileFilter(formatoMarcadores);
			fileChooser.setAcceptAllFileFilterUsed(true);
			fileChooser.addChoosableFileFilter(formatosLeitura); //habilita a escolha dos formatos de leitura
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) //abre o file chooser
			{
				File arquivoEntrada = fileChooser.getSelectedFile(); //designa o arquivo de entrada, conforme escolhido pelo usuário no JFileChooser
				BufferedImage imagemEntrada;
				try {
					// ImageIO.read returns null, rather than throwing, when no installed reader
					// accepts the file; that case is handled in the else branch.
					imagemEntrada = ImageIO.read(arquivoEntrada);
					if (imagemEntrada != null) {
						String nome = arquivoEntrada.getName();
						// Only the last extension is cut: "foto.tar.png" gives "foto.tar", "foto"
						// is kept whole, and ".png" gives an empty name.
						int ponto = nome.lastIndexOf(".");
						if (ponto >= 0) nome = nome.substring(0, ponto);
						FrameSegmentador frame =
							new FrameSegmentador(
								imagemEntrada,
								nome,
								toolbox.getSize().width + 10,
								10,
								this);
						frame.addInternalFrameListener(this);
						frame.addMouseListener(this);
						frame.setVisible(true);
						desktop.add(frame);
						// The new frame becomes element 0 at once, so the filter set below and any
						// later command apply to it, even before activation moves it.
						documentosAbertos.add(0, frame);
						if (getAplicarGradienteMorfologico())
							frame.setFiltro(filtros.get("Gradiente morfológico"));
						try {
							// Selecting the frame fires internalFrameActivated, which pushes the
							// tool settings and shows its layers; a veto just leaves the frame
							// unselected.
							frame.setSelected(true);
						} catch (PropertyVetoException e) {}
					} else {
						erro(
							"O arquivo " + arquivoEntrada.getName() + " não tem um formato de imagem válido." +
							"\nConsulte a ajuda para saber quais são os " +
							"formatos suportados.");
					}
				} catch (IOException ioe) {
					erro("Erro ao ler o arquivo " + arquivoEntrada.getName());
				} catch (IllegalArgumentException iae) {
					// ImageIO can throw IllegalArgumentException for some PNG files; it gets its
					// own message here instead of the generic read error.
					erro("Plug-in de PNG não suporta dados de 2 e 4 bits. Detalhes em \nhttp://bugs.sun.com/bugdatabase/view_bug.do?bug_id=4782879");
				}
			}
		}
		else if(evento.getActionCommand() == SALVAR)
		{
			fileChooser.removeChoosableFileFilter(formatosLeitura);
			fileChooser.removeChoosableFileFilter(formatoMarcadores);
			// Turning off accept-all means the selected filter is always a FormatosEscrita, which
			// the cast below depends on.
			fileChooser.setAcceptAllFileFilterUsed(false);
			for (FormatosEscrita formato : formatosEscrita) {
				fileChooser.addChoosableFileFilter(formato);
			}
			fileChooser.setSelectedFile(new File("segm_" + documentosAbertos.get(0).getTitulo()));
			if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				File arquivoSaida = fileChooser.getSelectedFile();
				String formato = TiposArquivosImagem.getExtensao(arquivoSaida);
				String formatoSelecionado = ((FormatosEscrita)fileChooser.getFileFilter()).getExtensao();
				// The extension of the chosen filter wins: "saida.jpg" saved under the png filter
				// becomes "saida.jpg.png", and a name with no extension simply gets ".png" added.
				if (formato == null || !formato.equals(formatoSelecionado)) {
					arquivoSaida = new File(arquivoSaida.getAbsolutePath() + "." + formatoSelecionado);
					formato = formatoSelecionado;
				}
				if (arquivoSaida.exists()) {
					// The default dialog offers yes, no and cancel; OK_OPTION has the same value
					// as YES_OPTION, so only yes goes on to write.
					if (JOptionPane.showConfirmDialog(
							this,
							"Deseja sobreescrever o arquivo " + arquivoSaida.getName() + "?") != JOptionPane.OK_OPTION) {
						return;
					}
				}
				try {
					ImageIO.write(
							documentosAbertos.get(0).getImagemSegmentada(),
							formato,
							arquivoSaida); //salva a imagem no arquivo indicado no formato escolhido
				} catch (IOException e) {
					erro("Erro ao escrever o arquivo " + arquivoSaida.getName());
				}
			}
		}
		else if(evento.getActionCommand().equals(SEGMENTAR))
		{
			// Segmenting here runs on demand, independent of the automatic-segmentation option.
			if (!documentosAbertos.isEmpty()) documentosAbertos.get(0).segmenta();
		}
		else if(evento.getActionCommand().equals("Pincel / Borracha"))
		{
			if (!documentosAbertos.isEmpty())
				documentosAbertos.get(0).setFerramenta("Pincel / Borracha");
		}
		else if(evento.getActionCommand().equals("Zoom"))
		{
			if (!documentosAbertos.isEmpty())
				documentosAbertos.get(0).setFerramenta("Zoom");
		}
		else if(evento.getActionCommand().equals("Seletor de cores"))
		{
			if (!documentosAbertos.isEmpty())
				documentosAbertos.get(0).setFerramenta("Seletor de cores");
		}
		else if(evento.getActionCommand().equals(COR_FUNDO))
		{
			if (!documentosAbertos.isEmpty()) {
				// A null result means the user cancelled the chooser, and the colour is left
				// unchanged.
				Color cor = JColorChooser.showDialog(this, "Mudar a cor do fundo",
						documentosAbertos.get(0).getCorFundo());
				if(cor != null) documentosAbertos.get(0).setCorFundo(cor);
			}
		}
		else if(evento.getActionCommand().equals(SAIR))
		{
			// Exits at once, without asking about unsaved documents.
			System.exit(0);
		}
		else if (evento.getActionCommand().equals(COR_WATERSHED))
		{
			if (!documentosAbertos.isEmpty()) {
				Color cor = JColorChooser.showDialog(this, "Mudar a cor das linhas do watershed",
						documentosAbertos.get(0).getCorWatershed());
				if(cor != null) documentosAbertos.get(0).setCorWatershed(cor);
			}
		}
		else if (evento.getActionCommand().equals(COR_MARCADORES))
		{
			// Works with no document open, because it only changes the brush colour kept here;
			// frames pick it up from the button when they are activated.
			Color cor = JColorChooser.showDialog(this, "Mudar a cor pincel", corPincel);
			if(cor != null) {
				corPincel = cor;
				botaoCorPincel.setBackground(cor); //atualiza a cor de fundo do botão "Cor dos marcadores" com a cor do pincel selecionada
			}
		}
		else if (evento.getActionCommand().equals(CONECTIVIDADE_4) ||
				evento.getActionCommand().equals(CONECTIVIDADE_8)) {
			// Called after the radio group has already changed state, so getConectividade returns
			// the new choice.
			documentosAbertos.get(0).setConectividade(getConectividade());
		}
		else if (evento.getActionCommand().equals("Nenhum"))
		{
			if (!documentosAbertos.isEmpty()) documentosAbertos.get(0).setFiltro(null);
		}
		else if (filtros.containsKey(evento.getActionCommand()))
		{
			if (!documentosAbertos.isEmpty())
				documentosAbertos.get(0).setFiltro(filtros.get(evento.getActionCommand()));
		}
		else if(evento.getActionCommand() == FORMATOS_IMAGEM)
		{
			JOptionPane.showMessageDialog(this, TiposArquivosImagem.getformatosSuportados(),
					"Formatos de imagem suportados", JOptionPane.INFORMATION_MESSAGE);
		}
		else if(evento.getActionCommand() == SALVAR_MARCADORES)
		{
			for (FormatosEscrita formato : formatosEscrita) {
				fileChooser.removeChoosableFileFilter(formato);
			}
			fileChooser.removeChoosableFileFilter(formatosLeitura);
			// Only the marker filter is offered, and the file is always written as PNG whatever
			// extension the user typed.
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(formatoMarcadores);
			fileChooser.setSelectedFile(new File("marc_" + documentosAbertos.get(0).getTitulo()));
			if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) //abre o file chooser
			{
				File arquivoMarcadores = fileChooser.getSelectedFile();
				String formato = TiposArquivosImagem.getExtensao(arquivoMarcadores);
				// Any other extension is kept and ".png" is appended: "marc.bmp" becomes
				// "marc.bmp.png".
				if (formato == null || !formato.equals("png")) {
					arquivoMarcadores = new File(arquivoMarcadores.getAbsolutePath() + ".png");
				}
				if (arquivoMarcadores.exists()) {
					if (JOptionPane.showConfirmDialog(
							this,
							"Deseja sobreescrever o arquivo " + arquivoMarcadores.getName() + "?") != JOptionPane.OK_OPTION) {
						return;
					}
				}
				try {
					ImageIO.write(
							documentosAbertos.get(0).getImagemMarcadores(),
							"png",
							arquivoMarcadores); //salva a imagem de marcadores no arquivo indicado em PNG
				} catch (IOException e) {
					erro("Erro ao escrever o arquivo " + arquivoMarcadores.getName());
				}
			}
		}
		else if(evento.getActionCommand().equals(ABRIR_MARCADORES))
		{
			for (FormatosEscrita formato : formatosEscrita) {
				fileChooser.removeChoosableFileFilter(formato);
			}
			fileChooser.removeChoosableFileFilter(formatosLeitura);
			// Accept-all is left on for opening markers, so files of any type can be chosen;
			// unreadable ones give null and are reported below.
			fileChooser.setAcceptAllFileFilterUsed(true);
			fileChooser.addChoosableFileFilter(formatoMarcadores);
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) //abre o file chooser
			{
				File arquivoEntrada = fileChooser.getSelectedFile(); //designa o arquivo de entrada, conforme escolhido pelo usuário no JFileChooser
				BufferedImage imagemMarcadores;
				try {
					imagemMarcadores = ImageIO.read(arquivoEntrada);
					if (imagemMarcadores != null) {
						// The marker image replaces the active document's markers; any check of
						// its size against the image is left to FrameSegmentador.
						documentosAbertos.get(0).setImagemMarcadores(imagemMarcadores);
					} else {
						erro(
							"O arquivo " + arquivoEntrada.getName() + " não tem um formato de imagem válido." +
							"\nConsulte a ajuda para saber quais são os " +
							"formatos suportados.");
					}
				} catch (IOException ioe) {
					erro("Erro ao ler o arquivo " + arquivoEntrada.getName());
				} catch (IllegalArgumentException iae) {
					erro("Plug-in de PNG não suporta dados de 2 e 4 bits. Detalhes em \nhttp://bugs.sun.com/bugdatabase/view_bug.do?bug_id=4782879");
				}
			}
		}
		else if (evento.getActionCommand().equals(REPOSICIONAR_JANELAS))
		{
			reposicionarJanelas();
		}
	} //fim da ActionPerformed

	/**
	 * Fires on every value change, including while the knob is being dragged, so the label and the
	 * active document's brush follow the drag.
	 */
	public void stateChanged(ChangeEvent evento) //alterações no sliderDiametroPincel
	{
		JComponent fonte = (JComponent)evento.getSource();
		if (fonte == sliderDiametroPincel) //se o evento for proveniente do sliderDiametroPincel
		{
			labelDiametroPincel.setText(((JSlider)fonte).getValue() + "px");
			if (!documentosAbertos.isEmpty())
				documentosAbertos.get(0).setDiametroPincel(sliderDiametroPincel.getValue());
		}
	} //fim da StateChanged

	/**
	 * Uses exact class equality, so a subclass of FrameSegmentador would be ignored. Copies the
	 * palette state into the frame, swaps the layers panel to that frame's layers, and moves the
	 * frame to the front of documentosAbertos, so later commands go to it.
	 */
	public void internalFrameActivated(InternalFrameEvent evento) {
		if (evento.getSource().getClass() == FrameSegmentador.class) {
			FrameSegmentador frameAtivo = (FrameSegmentador)evento.getSource();
			frameAtivo.setDiametroPincel(sliderDiametroPincel.getValue());
			frameAtivo.setFerramenta(ferramentaSelecionada.getActionCommand());
			frameAtivo.setCorMarcadores(botaoCorPincel.getBackground());
			panelCamadas.removeAll();
			panelCamadas.add(frameAtivo.getCamadas());
			camadas.setTitle("Camadas (" + frameAtivo.getTitulo() + ")");
			panelCamadas.repaint();
			// Removing before reinserting keeps each frame in the list exactly once.
			documentosAbertos.remove(frameAtivo);
			documentosAbertos.add(0, frameAtivo);
		}
	}

	/**
	 * The layers panel is cleared even if the closing frame was not the active one; it is filled
	 * again when another frame is activated.
	 */
	public void internalFrameClosing(InternalFrameEvent e) {
		documentosAbertos.remove(e.getInternalFrame());
		panelCamadas.removeAll();
		camadas.setTitle("Camadas");
		panelCamadas.repaint();
	}

	/**
	 * Double-clicking the brush asks before clearing all markers of the active document, and
	 * double-clicking zoom resets its zoom. Tool names are compared by reference with the literals
	 * given to criaBotao; this works because identical literals are interned. Any click on one of
	 * the three tool buttons moves the highlight border to that button, so ferramentaSelecionada
	 * follows the last tool clicked.
	 */
	public void mouseClicked(MouseEvent evento) {
		Object fonte = evento.getSource();
		if (fonte instanceof JButton) {
			JButton botao = (JButton)fonte;
			String comando = botao.getActionCommand();
			// getClickCount is 2 only on the second click of a double click; the first click has
			// already chosen the tool through actionPerformed.
			if (comando == "Pincel / Borracha" && evento.getClickCount() == 2) {
				if (!documentosAbertos.isEmpty()) {
					int resposta = JOptionPane.showConfirmDialog(
							this,
							"Deseja apagar todos os marcadores?",
							"Apagar marcadores",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					if (resposta == JOptionPane.YES_OPTION) {
						documentosAbertos.get(0).limpaMarcadores();
					}
				}
			}
			else if (comando == "Zoom" && evento.getClickCount() == 2) {
				if (!documentosAbertos.isEmpty()) documentosAbertos.get(0).zoomReset();
			}
			if (comando == "Pincel / Borracha" || comando == "Zoom"
					|| comando == "Seletor de cores")
			{
				ferramentaSelecionada.setBorderPainted(false);
				ferramentaSelecionada = botao;
				botao.setBorderPainted(true);
			}
		}
	}

	/**
	 * Brings a palette to the front as soon as the pointer enters it, including through any of the
	 * toolbar's children, so the palettes are not left hidden behind document frames.
	 */
	public void mouseEntered(MouseEvent evento) {
		Object fonte = evento.getSource();
		if (fonte == camadas) {
			try { camadas.setSelected(true); } catch (PropertyVetoException e) {}
		} else {
			Component[] componentes = ferramentas.getComponents(); //array com os botões das ferramentas
			boolean filho = false;
			for(int i=0; i < componentes.length; i++) { //checagem para ver se a origem do evento de mouse foi algum dos botões
				if (fonte == componentes[i]) {
					filho = true;
					break;
				}
			}
			if (fonte == toolbox || fonte == ferramentas || filho) {
				try { toolbox.setSelected(true); } catch (PropertyVetoException e) {}
			}
		}
	}

	public void mouseExited(MouseEvent evento) {
		return;
	}

	public void menuCanceled(MenuEvent e) {}

	public void menuDeselected(MenuEvent e) {}

	/**
	 * Refreshes each menu just before it opens. Colour and filter items are enabled only while a
	 * document is open. The filter and connectivity radios are set from the active document, and
	 * the save and marker items in the File menu are enabled only with a document open.
	 */
	public void menuSelected(MenuEvent e) {
		if (e.getSource() == menuCor || e.getSource() == menuFiltros) {
			JMenu menu = (JMenu)e.getSource();
			for (int i = 0; i < menu.getItemCount(); i++) {
				menu.getItem(i).setEnabled(!documentosAbertos.isEmpty());
			}
		}
		if (e.getSource() == menuFiltros) {
			if (!documentosAbertos.isEmpty()) {
				if (documentosAbertos.get(0).getFiltro() != null) {
					// Index 0 is "Nenhum", so the scan starts at 1. The name match is by
					// reference, which holds when both strings come from the same getNomeFiltro
					// value.
					for (int i = 1; i < menuFiltros.getItemCount(); i++) {
						if (menuFiltros.getItem(i).getActionCommand() == documentosAbertos.get(0).getFiltro().getNomeFiltro()) {
							menuFiltros.getItem(i).setSelected(true);
						}
					}
				} else {
					menuFiltros.getItem(0).setSelected(true);
				}
			}
		}
		if (e.getSource() == menuOpcoes) {
			menuOpcoes4Conectividade.setEnabled(!documentosAbertos.isEmpty());
			menuOpcoes8Conectividade.setEnabled(!documentosAbertos.isEmpty());
			if (!documentosAbertos.isEmpty()) {
				// Any value other than CONECTIVIDADE_4 is shown as 8-connectivity.
				if (documentosAbertos.get(0).getConectividade() == Watershed.CONECTIVIDADE_4) {
					menuOpcoes4Conectividade.setSelected(true);
				} else {
					menuOpcoes8Conectividade.setSelected(true);
				}
			}
		}
		if (e.getSource() == menuArquivo) {
			menuArquivoSalvar.setEnabled(!documentosAbertos.isEmpty());
			menuArquivoSalvarMarcadores.setEnabled(!documentosAbertos.isEmpty());
			menuArquivoAbrirMarcadores.setEnabled(!documentosAbertos.isEmpty());
		}
	}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void internalFrameClosed(InternalFrameEvent e) {}

	public void internalFrameOpened(InternalFrameEvent e) {}

	public void internalFrameIconified(InternalFrameEvent e) {}

	public void internalFrameDeiconified(InternalFrameEvent e) {}

	public void internalFrameDeactivated(InternalFrameEvent e) {}
}
