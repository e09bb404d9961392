package br.usp.ime.klava.tfs.util;

import br.usp.ime.klava.tfs.estruturas.Pixel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Funções para criar matrizes a partir de imganes.
 *
 */
public class MatrizesImagens {

    /** Constante para 4-conexidade */
    public static final int CONEXIDADE_4 = 4;
    /** Constante para 8-conexidade */
    public static final int CONEXIDADE_8 = 8;

    /** Cria uma matriz de pixels, a partir de uma {@code BufferedImage} 
	calculando o nível de cinza de cada pixel
    * @param imagem 
    * @throws ImagemColoridaException 
	* @return Pixel[][] 
	*/
    public static Pixel[][] geraMatrizPixels(BufferedImage imagem) throws ImagemColoridaException {
        // Rows come from height and columns from width. Each Pixel gets its row as x and its
        // column as y, the order Watershed reads back with getX and getY.
        int largura = imagem.getWidth();
        int altura = imagem.getHeight();
        Pixel[][] matriz = new Pixel[altura][largura];
        int[][] pixels = geraMatrizNiveisDeCinza(imagem);
        for (int x = 0; x < altura; x++) {
            for (int y = 0; y < largura; y++) {
                matriz[x][y] = new Pixel(pixels[x][y], x, y);
            }
        }
        return matriz;
    }

    /** Cria uma matriz de inteiros, contendo os níveis de cinza dos pixels de uma
	* imagem.
    * @param imagem 
    * @throws ImagemColoridaException 
	* @return matriz com os níveis de cinza, indexada por [linha][coluna]
    */
    public static int[][] geraMatrizNiveisDeCinza(BufferedImage imagem) throws ImagemColoridaException {
        int largura = imagem.getWidth();
        int altura = imagem.getHeight();
        int[][] matriz = new int[altura][largura];
        int cor, r,  g,  b;

        // Gray images are read from the raster, so the value is the stored sample with no colour
        // conversion. Other types go through getRGB.
        if (imagem.getType() == BufferedImage.TYPE_BYTE_GRAY) {
            byte cores[] = new byte[imagem.getData().getNumBands()];
            for (int x = 0; x < altura; x++) {
                for (int y = 0; y < largura; y++) {
                    imagem.getRaster().getDataElements(y, x, cores);
                    // Java bytes are signed, so a stored 200 reads as -56; the mask turns it back
                    // into 200.
                    matriz[x][y] = cores[0] & 0x000000FF;
                }
            }
            return matriz;
        } else {
            for (int x = 0; x < altura; x++) { //x linha, para acessar os pixels
                for (int y = 0; y < largura; y++) { //y coluna, para acessar os pixels
                    // getRGB takes (column, row), the reverse of the matrix indexing. The masks
                    // drop the alpha byte.
                    cor = imagem.getRGB(y, x);
                    r = (cor & 0x00FF0000) >>> 16;
                    g = (cor & 0x0000FF00) >>> 8;
                    b = (cor & 0x000000FF);
                    // One pixel with unequal channels rejects the whole image, and no partial
                    // matrix is returned.
                    if ((r == g) && (r == b)) { //imagem considerada em "tons de cinza"
                        matriz[x][y] = r;
                    } else {
                        //imagem colorida, erro
                        throw new ImagemColoridaException("A imagem é colorida: pixel[" + x + ", " + y + "] = RGB(" + r + ", " + g + ", " + b + ")");
                    }
                }
            }
        }
        return matriz;
    }

    /** Cria uma matriz de marcadores e numera cada região do grafo. A marcação 
        começa a partir do número 1 e é incrementada. Para uma imagem dada, o 
        algoritmo numera suas regiões da esquerda para a direita e de cima para 
        baixo. Essa numeração <b>não</b> respeita a ordem em que os marcadores são 
        processados no algoritmo watershed. O algoritmo utiliza uma adaptação do 
        <code>BFS</code>; pixels com RGB 0 ficam com valor 0. 
        @param imagem 
        @param conexidade 
        @return gera matriz de marcadores
     */
    public static int[][] geraMatrizMarcadores(BufferedImage imagem, int conexidade) {
        if ((conexidade != CONEXIDADE_4) && (conexidade != CONEXIDADE_8)) {
            throw new IllegalArgumentException("Deve ser utilizada 4-conexidade ou 8-conexidade");
        }
        int largura = imagem.getWidth();
        int altura = imagem.getHeight();
        int matriz[][] = new int[altura][largura];
        final int PRETO = 0;
        final int NAO_MARCADO = -1;
        int rotuloAtual = 0;
        int pixelAtual[] = new int[2]; //controle interno
        int vizinho[] = new int[2]; //controle interno
        int corAtual;
        ArrayList<int[]> fila = new ArrayList<int[]>();

        for (int x = 0; x < altura; x++) { //x linha, para acessar os pixels
            for (int y = 0; y < largura; y++) { //y coluna, para acessar os pixels
                // Only a getRGB value of exactly 0, which includes alpha 0, becomes background.
                // Opaque black reads as 0xFF000000 and gets a label like any other colour.
                matriz[x][y] = (imagem.getRGB(y, x) == 0) ? PRETO : NAO_MARCADO;
            }
        }

        // Scanning row by row, a region's label is fixed by its first pixel in that order. Regions
        // whose first pixels are (0,5) and (1,0) get labels 1 and 2.
        for (int x = 0; x < altura; x++) { //x linha, para acessar os pixels
            for (int y = 0; y < largura; y++) { //y coluna, para acessar os pixels
                if (matriz[x][y] == NAO_MARCADO) {
                    // Membership is exact ARGB equality with the seed pixel, not closeness of
                    // colour.
                    corAtual = imagem.getRGB(y, x);
                    rotuloAtual++;
                    // The queue is empty here, so overwriting the array last taken from it alters
                    // no queued entry.
                    pixelAtual[0] = x;
                    pixelAtual[1] = y;
                    fila.add(pixelAtual);
                    // Pixels are labelled when queued rather than when removed. So none is queued
                    // twice, and the NAO_MARCADO test doubles as the visited check.
                    matriz[pixelAtual[0]][pixelAtual[1]] = rotuloAtual;
                    while (!fila.isEmpty()) {
                        // remove(0) makes the list a FIFO queue, giving breadth-first order.
                        pixelAtual = fila.remove(0);
                        //colocar na fila os vizinhos ainda não marcados e de mesma cor
                        //e marcar com rótulo atual
                        if ((pixelAtual[0] > 0) && (matriz[pixelAtual[0] - 1][pixelAtual[1]] == NAO_MARCADO) && (imagem.getRGB(pixelAtual[1], pixelAtual[0] - 1) == corAtual)) { //vizinho acima
                            matriz[pixelAtual[0] - 1][pixelAtual[1]] = rotuloAtual;
                            vizinho = new int[2];
                            vizinho[0] = pixelAtual[0] - 1;
                            vizinho[1] = pixelAtual[1];
                            fila.add(vizinho);
                        }
                        if ((pixelAtual[0] < altura - 1) && (matriz[pixelAtual[0] + 1][pixelAtual[1]] == NAO_MARCADO) && (imagem.getRGB(pixelAtual[1], pixelAtual[0] + 1) == corAtual)) { //vizinho abaixo
                            matriz[pixelAtual[0] + 1][pixelAtual[1]] = rotuloAtual;
                            vizinho = new int[2];
                            vizinho[0] = pixelAtual[0] + 1;
                            vizinho[1] = pixelAtual[1];
                            fila.add(vizinho);
                        }
                        if ((pixelAtual[1] > 0) && (matriz[pixelAtual[0]][pixelAtual[1] - 1] == NAO_MARCADO) && (imagem.getRGB(pixelAtual[1] - 1, pixelAtual[0]) == corAtual)) { //vizinho esquerdo
                            matriz[pixelAtual[0]][pixelAtual[1] - 1] = rotuloAtual;
                            vizinho = new int[2];
                            vizinho[0] = pixelAtual[0];
                            vizinho[1] = pixelAtual[1] - 1;
                            fila.add(vizinho);
                        }
                        if ((pixelAtual[1] < largura - 1) && (matriz[pixelAtual[0]][pixelAtual[1] + 1] == NAO_MARCADO) && (imagem.getRGB(pixelAtual[1] + 1, pixelAtual[0]) == corAtual)) { //vizinho direito
                            matriz[pixelAtual[0]][pixelAtual[1] + 1] = rotuloAtual;
                            vizinho = new int[2];
                            vizinho[0] = pixelAtual[0];
                            vizinho[1] = pixelAtual[1] + 1;
                            fila.add(vizinho);
                        }
                        // Diagonal steps join regions that touch only at a corner. With
                        // 4-connectivity those regions get separate labels.
                        if (conexidade == CONEXIDADE_8) { //verificar os vizinhos diagonais
                            if ((pixelAtual[0] > 0) && (pixelAtual[1] > 0) && (matriz[pixelAtual[0] - 1][pixelAtual[1] - 1] == NAO_MARCADO) && (imagem.getRGB(pixelAtual[1] - 1, pixelAtual[0] - 1) == corAtual)) { //vizinho acima à esquerda
                                matriz[pixelAtual[0] - 1][pixelAtual[1] - 1] = rotuloAtual;
                                vizinho = new int[2];
                                vizinho[0] = pixelAtual[0] - 1;
                                vizinho[1] = pixelAtual[1] - 1;
                                fila.add(vizinho);
                            }
                            if ((pixelAtual[0] > 0) && (pixelAtual[1] < largura - 1) && (matriz[pixelAtual[0] - 1][pixelAtual[1] + 1] == NAO_MARCADO) && (imagem.getRGB(pixelAtual[1] + 1, pixelAtual[0] - 1) == corAtual)) { //vizinho acima à direita
                                matriz[pixelAtual[0] - 1][pixelAtual[1] + 1] = rotuloAtual;
                                vizinho = new int[2];
                                vizinho[0] = pixelAtual[0] - 1;
                                vizinho[1] = pixelAtual[1] + 1;
                                fila.add(vizinho);
                            }
                            if ((pixelAtual[0] < altura - 1) && (pixelAtual[1] > 0) && (matriz[pixelAtual[0] + 1][pixelAtual[1] - 1] == NAO_MARCADO) && (imagem.getRGB(pixelAtual[1] - 1, pixelAtual[0] + 1) == corAtual)) { //vizinho abaixo à esquerda
                                matriz[pixelAtual[0] + 1][pixelAtual[1] - 1] = rotuloAtual;
                                vizinho = new int[2];
                                vizinho[0] = pixelAtual[0] + 1;
                                vizinho[1] = pixelAtual[1] - 1;
                                fila.add(vizinho);
                            }
                            if ((pixelAtual[0] < altura - 1) && (pixelAtual[1] < largura - 1) && (matriz[pixelAtual[0] + 1][pixelAtual[1] + 1] == NAO_MARCADO) && (imagem.getRGB(pixelAtual[1] + 1, pixelAtual[0] + 1) == corAtual)) { //vizinho abaixo à direita
                                matriz[pixelAtual[0] + 1][pixelAtual[1] + 1] = rotuloAtual;
                                vizinho = new int[2];
                                vizinho[0] = pixelAtual[0] + 1;
                                vizinho[1] = pixelAtual[1] + 1;
                                fila.add(vizinho);
                            }
                        }
                    }
                }
            }
        } 
        return matriz;
    }

    /** Cria uma imagem com fundo transparente, na qual as linhas de watershed
        são desenhadas.
        <p>A cor da linha divisória é a cor passada como atributo </p>
        @param matriz 
        @param cor 
        @return imagem com as linhas de watershed
     */
    public static BufferedImage coloreWatershed(Pixel[][] matriz, Color cor) {
        // At least one row is required, since matriz[0] fails on an empty array. Here rows are y
        // and columns x, the transpose of the loops above.
        int largura = matriz[0].length;
        int altura = matriz.length;
        // A new ARGB image starts with every pixel fully transparent, so only the drawn lines show
        // when it is laid over another image.
        BufferedImage imagem = new BufferedImage(largura, altura, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = (Graphics2D) imagem.getGraphics();
        graphics.setColor(cor);
        graphics.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));

        for (int x = 0; x < largura; x++) {
            for (int y = 0; y < altura; y++) {
                if (matriz[y][x].isLinhaDeWatershed()) {
                    // A line with equal endpoints sets exactly one pixel.
                    graphics.drawLine(x, y, x, y);
                }
            }
        }
        return imagem;
    }
}
