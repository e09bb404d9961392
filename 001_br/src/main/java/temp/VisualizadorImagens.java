/*
 * Shows a stack of images as layers in a scrollable, zoomable frame, with a side panel of controls
 * for each layer. Callers add images through adicionaImagem. Each add, removal or move edits the
 * conteudo list and then rebuilds both the image canvas and the control panel from it, so list
 * index, layer number and command suffix stay equal. Button and checkbox events return to
 * actionPerformed, which parses the layer index out of the command string. Mouse presses on the
 * scroll pane are mapped to image coordinates and zoom by a factor of two around that point.
 */
package temp;

import br.usp.ime.klava.segmentit.gui.ZoomableImageIcon;
import br.usp.ime.klava.segmentit.util.ImageIOUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

public class VisualizadorImagens extends JFrame implements ActionListener,
        MouseListener {
    /**
     * One layer: its image, the text shown beside its thumbnail and passed on when saving, and
     * whether its label is shown. New layers start visible.
     */
    private class Camada {
        BufferedImage imagem;
        String descricao;
        boolean visivel = true;

        public Camada(BufferedImage imagem, String descricao) {
            this.imagem = imagem;
            this.descricao = descricao;
        }
    }

    private static final long serialVersionUID = 1L;

    /**
     * Action commands. The per-layer ones get the layer index appended, so UP with 2 gives "UP2",
     * and actionPerformed strips the prefix by its length to get 2 back. No prefix starts another,
     * so the startsWith checks cannot take the wrong branch.
     */
    private static final String OPEN = "Open image";
    private static final String UP = "UP";
    private static final String DOWN = "DOWN";
    private static final String REMOVE = "REMOVE";
    private static final String VISIBILITY = "VISIBILITY";
    private static final String SAVE = "Save";

    /**
     * Canvas size in unzoomed pixels, taken from the first image added to an empty list; every
     * layer label is laid out at this size. Both are still 0 when the constructor sizes the
     * panels.
     */
    private int largura;
    private int altura;
    /**
     * Layers from bottom (index 0) to top. The index doubles as the JLayeredPane layer number and
     * as the suffix of that layer's commands.
     */
    private ArrayList<Camada> conteudo;
    private JLayeredPane camadas;
    private JPanel panelControles;
    /**
     * Viewport of the scroll pane. Its view position is read to map clicks and is set again to
     * centre the zoomed point.
     */
    private JViewport viewport;
    
    /**
     * Current magnification. zoomIn and zoomOut keep it a power of two no lower than 1, and
     * atualizaCamadas resets it to 1.
     */
    private double zoomLevel = 1;

    public VisualizadorImagens(final String titulo) {
        this(titulo, false);
    }

    /**
     * With janelaPrincipal true, closing this frame exits the JVM; otherwise the JFrame default
     * close action applies. The frame is not shown here: atualizaCamadas shows it when the first
     * image is added.
     */
    public VisualizadorImagens(final String titulo, final boolean janelaPrincipal) {
        /* Janela */
        super(titulo);
        if (janelaPrincipal)
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setBackground(Color.WHITE);

        conteudo = new ArrayList<Camada>();

        /* Painel de imagens */
        camadas = new JLayeredPane();
        camadas.setBackground(Color.WHITE);
        camadas.setOpaque(true);
        camadas.setBounds(0, 0, largura, altura);

        /* Painel de imagens com barras de rolagem */
        final JScrollPane scrollPaneImagens = new JScrollPane(camadas,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPaneImagens.getBorder().getBorderInsets(scrollPaneImagens)
                .set(0, 0, 0, 0);
        scrollPaneImagens.setBounds(0, 0, largura, altura);
        viewport = scrollPaneImagens.getViewport();
        // The listener is on the scroll pane, so event coordinates are relative to it, and
        // mousePressed adds the view position to reach canvas coordinates.
        scrollPaneImagens.addMouseListener(this);

        add(scrollPaneImagens, BorderLayout.CENTER);

        /* Painel lateral */
        final JPanel panelLateral = new JPanel();
        panelLateral.setBackground(Color.WHITE);
        panelLateral.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        panelLateral.setLayout(new BoxLayout(panelLateral, BoxLayout.Y_AXIS));
        add(panelLateral, BorderLayout.EAST);

        final JButton botaoAbrir = criaBotao(OPEN);
        botaoAbrir.setAlignmentX(Component.CENTER_ALIGNMENT);
        panelLateral.add(botaoAbrir);

        /* Painel de controles das camadas */
        panelControles = new JPanel();
        panelControles.setBackground(Color.WHITE);
        panelControles.setBorder(BorderFactory
                .createEmptyBorder(10, 10, 10, 10));
        panelControles.setAlignmentX(Component.CENTER_ALIGNMENT);
        panelControles.setLayout(new BoxLayout(panelControles,
                BoxLayout.Y_AXIS));

        panelLateral.add(panelControles);
    }

    /**
     * Uses the label as the action command too. This serves OPEN, whose command actionPerformed
     * matches with equals.
     */
    private JButton criaBotao(String titulo) {
        final JButton botao = new JButton(titulo);
        botao.setActionCommand(titulo);
        botao.addActionListener(this);
        return botao;
    }

    /**
     * The separate command lets many buttons share the label "Save" while each carries its own
     * layer index.
     */
    private JButton criaBotao(String titulo, String comando) {
        final JButton botao = new JButton(titulo);
        botao.setActionCommand(comando);
        botao.addActionListener(this);
        return botao;
    }

    public void adicionaImagem(BufferedImage imagem) {
        adicionaImagem(imagem, "");
    }

    /**
     * Only the first image in an empty list sets the canvas size, and later images are drawn in a
     * label of that size. Once every layer has been removed, the next image sets the size again.
     */
    public void adicionaImagem(BufferedImage imagem, String descricao) {
        if (conteudo.isEmpty()) {
            largura = imagem.getWidth();
            altura = imagem.getHeight();
        }
        conteudo.add(new Camada(imagem, descricao));
        atualizaCamadas();
    }

    /**
     * Rebuilds both panels from conteudo, so layer numbers, commands and button states always
     * match list positions. It leaves the canvas at unzoomed size and sets zoomLevel back to 1.
     */
    private void atualizaCamadas() {
        zoomLevel = 1.0;
        /* Atualiza painel de imagens */
        camadas.removeAll();
        camadas.setBounds(0, 0, largura, altura);
        camadas.setPreferredSize(new Dimension(largura, altura));
        /* Atualiza paineis de controle das camadas */
        panelControles.removeAll();
        // Walking from the top index down lists the topmost layer first in the control panel. Each
        // label goes into layer i, so higher indexes paint above lower ones, and each layer holds
        // exactly one label, which actionPerformed relies on.
        for (int i = conteudo.size() - 1; i >= 0; i--) {
            Camada camada = conteudo.get(i);
            /* Cria um componente para aquela camada */
            final JLabel label = new JLabel(new ZoomableImageIcon(camada.imagem));
            label.setBounds(0, 0, largura, altura);
            camadas.add(label, new Integer(i));

            /* Cria os botoes de controle (levar p/ cima, p/ baixo e
             * excluir) e a caixa de exibicao para aquela camada */
            final JPanel panelInfo = new JPanel();
            panelInfo.setBackground(Color.WHITE);
            panelInfo.setAlignmentX(Component.RIGHT_ALIGNMENT);
            panelInfo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 34));
            panelInfo.setLayout(new BoxLayout(panelInfo, BoxLayout.X_AXIS));

            final Dimension dimMiniatura = getTamanhoMiniatura(camada.imagem);
            panelInfo.add(new JLabel(new ImageIcon(camada.imagem
                    .getScaledInstance(dimMiniatura.width, dimMiniatura.height,
                            Image.SCALE_SMOOTH))));

            final JLabel labelDescricao = new JLabel(camada.descricao);
            labelDescricao.setBorder(BorderFactory.createEmptyBorder(0, 5, 0,
                    5));
            panelInfo.add(labelDescricao);

            panelInfo.add(Box.createHorizontalGlue());

            JButton btnUp = new JButton();
            btnUp.setBackground(Color.WHITE);
            // Disabled on the top layer, so UP never inserts past the end of the list.
            btnUp.setActionCommand(UP + i);
            btnUp.addActionListener(this);
            // Icon files are loaded by relative path, so they resolve against the working
            // directory.
            btnUp.setIcon(new ImageIcon("up.png"));
            /* Desabilita se mais alta que todas as outras imagens */
            if (i == conteudo.size() - 1)
                btnUp.setEnabled(false);
            btnUp.setBorder(BorderFactory.createEmptyBorder());
            panelInfo.add(btnUp);

            // Disabled on layer 0, so DOWN never inserts at index -1.
            JButton btnDown = new JButton();
            btnDown.setBackground(Color.WHITE);
            btnDown.setActionCommand(DOWN + i);
            btnDown.addActionListener(this);
            btnDown.setIcon(new ImageIcon("down.png"));
            /* Desabilita se mais baixa que todas as outras imagens */
            if (i == 0)
                btnDown.setEnabled(false);
            btnDown.setBorder(BorderFactory.createEmptyBorder());
            panelInfo.add(btnDown);

            JButton btnExcluir = new JButton();
            btnExcluir.setBackground(Color.WHITE);
            btnExcluir.setActionCommand(REMOVE + i);
            btnExcluir.addActionListener(this);
            btnExcluir.setIcon(new ImageIcon("excluir.png"));
            btnExcluir.setBorder(BorderFactory.createEmptyBorder());
            panelInfo.add(btnExcluir);

            JCheckBox visibilidade = new JCheckBox();
            visibilidade.setBackground(Color.WHITE);
            visibilidade.setSelected(camada.visivel);
            // Applying the stored flag keeps hidden layers hidden across the rebuilds caused by
            // adding, removing or moving layers.
            label.setVisible(camada.visivel);
            visibilidade.setActionCommand(VISIBILITY + i);
            visibilidade.addActionListener(this);
            visibilidade.setAlignmentX(Component.RIGHT_ALIGNMENT);
            panelInfo.add(visibilidade);

            JButton botaoSalvar = criaBotao(SAVE, SAVE + i);
            panelInfo.add(botaoSalvar);

            /* Adiciona caixa contendo botoes ao painel */
            panelControles.add(panelInfo);
        }
        // pack sizes the frame to the new preferred canvas size, and setVisible makes the first
        // added image bring up the window.
        pack();
        setVisible(true);
    }

    /**
     * Scales the longer side to 24 and the other side in proportion, using integer division with a
     * minimum of 1. So 640x480 gives 24x18, and 1000x10 gives 24x1 because 240/1000 is 0.
     */
    private Dimension getTamanhoMiniatura(BufferedImage imagem) {
        final int tamanho = 24;
        if (imagem.getWidth() >= imagem.getHeight())
            return new Dimension(tamanho,
                    Math.max(1, (tamanho * imagem.getHeight()) / imagem.getWidth()));
        else
            return new Dimension(Math.max(1, (tamanho * imagem.getWidth())
                    / imagem.getHeight()), tamanho);
    }

    /**
     * Dispatches on the action command. Only REMOVE and UP/DOWN end in atualizaCamadas, which also
     * renumbers every button's command before the next click.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(OPEN)) {
            final BufferedImage imagem = ImageIOUtils.open(this);
            if (imagem != null) {
                // A cancelled description dialog returns null, which becomes an empty description.
                // A null image from the open dialog adds nothing.
                String descr = JOptionPane.showInputDialog(this, "Descricao");
                if (descr == null)
                    descr = "";
                adicionaImagem(imagem, descr);
            }
        } else if (e.getActionCommand().startsWith(REMOVE)) {
            final int camada = Integer.parseInt(e.getActionCommand()
                    .substring(REMOVE.length()));
            // Removing a layer shifts every higher layer down one index; the rebuild renumbers
            // their commands to match.
            conteudo.remove(camada);
            atualizaCamadas();
        } else if (e.getActionCommand().startsWith(UP)) {
            final int numCamada = Integer.parseInt(e.getActionCommand()
                    .substring(UP.length()));
            // Removing then inserting one place higher swaps neighbours. In [A,B,C], UP1 removes B
            // and inserts it at 2, giving [A,C,B].
            Camada camada = conteudo.remove(numCamada);
            conteudo.add(numCamada + 1, camada);
            atualizaCamadas();
        } else if (e.getActionCommand().startsWith(DOWN)) {
            final int numCamada = Integer.parseInt(e.getActionCommand()
                    .substring(DOWN.length()));
            // The same swap downward. In [A,B,C], DOWN2 removes C and inserts it at 1, giving
            // [A,C,B].
            Camada camada = conteudo.remove(numCamada);
            conteudo.add(numCamada - 1, camada);
            atualizaCamadas();
        } else if (e.getActionCommand().startsWith(VISIBILITY)) {
            final int numCamada = Integer.parseInt(e.getActionCommand()
                    .substring(VISIBILITY.length()));
            final JCheckBox checkBoxVisibilidade = (JCheckBox) e.getSource();
            final Camada camada = conteudo.get(numCamada);
            // No rebuild here. The flag is stored for later rebuilds, and the single label in
            // layer numCamada is shown or hidden in place, which keeps the current zoom.
            camada.visivel = checkBoxVisibilidade.isSelected();
            camadas.getComponentsInLayer(numCamada)[0]
                    .setVisible(camada.visivel);
        } else if (e.getActionCommand().startsWith(SAVE)) {
            final int numCamada = Integer.parseInt(e.getActionCommand()
                    .substring(SAVE.length()));
            ImageIOUtils.save(conteudo.get(numCamada).descricao,
                    conteudo.get(numCamada).imagem, this);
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
     * Maps the press to unzoomed image coordinates: view position plus event offset, divided by
     * zoomLevel. At zoom 2, view (100,50) and a press at (40,30) give (70,40). The left button
     * zooms in, the right zooms out, and other buttons are ignored.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        Point view = viewport.getViewPosition();
        int x = (int) ((view.x + e.getX()) / (zoomLevel));
        int y = (int) ((view.y + e.getY()) / (zoomLevel));
        if (e.getButton() == MouseEvent.BUTTON1) zoomIn(x, y);
        else if (e.getButton() == MouseEvent.BUTTON3) zoomOut(x, y);
    }

    @Override
    public void mouseReleased(MouseEvent e) { }

    /**
     * No upper bound: each left press doubles the factor.
     */
    private void zoomIn(int x, int y) {
        zoomLevel *= 2;
        zoom(x, y);
    }

    private void zoomOut(int x, int y) {
        // Stops at 1, so the image never shrinks below its original size.
        if (zoomLevel <= 1) return;
        zoomLevel /= 2;
        zoom(x, y);
    }

    /**
     * Resizes every canvas label and the canvas to zoomLevel times the base size, then scrolls so
     * that image point (x,y) sits at the viewport centre. With zoom 2, x=300 and a 400-wide
     * viewport, posX is 600-200=400. Each canvas child is cast to a JLabel holding a
     * ZoomableImageIcon, which holds because atualizaCamadas adds nothing else.
     */
    private void zoom(int x, int y) {
        /* Pega a posicao, no painel de camadas, do ponto central da janela de exibicao */
        int posX = (int) ((x) * zoomLevel) - (viewport.getWidth() / 2);
        int posY = (int) ((y) * zoomLevel) - (viewport.getHeight() / 2);
        
        /* Da resize nas imagens */
        int larguraZoom = (int) (largura * zoomLevel);
        int alturaZoom = (int) (altura * zoomLevel);
        for (Component comp : camadas.getComponents()) {
            JLabel label = (JLabel) comp;
            ((ZoomableImageIcon) label.getIcon()).setZoomLevel(zoomLevel);
            label.setBounds(0, 0, larguraZoom, alturaZoom);
        }

        /* Atualiza tamanho do painel de camadas */
        camadas.setBounds(0, 0, larguraZoom, alturaZoom);
        camadas.setPreferredSize(new Dimension(larguraZoom, alturaZoom));
        
        /* Determina a posicao onde a janela de exibicao deve se localizar no 
         * painel de camadas de forma a exibir x, y no centro */
        viewport.setViewPosition(new Point(posX, posY));
        repaint();
    }
}
