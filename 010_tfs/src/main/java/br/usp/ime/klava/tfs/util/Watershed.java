/*
 * Segments a grayscale image by flooding outward from seed regions. The input becomes a Pixel
 * matrix, and the marker image is split into numbered connected regions whose pixels are queued at
 * priority 0. Each pixel removed from FilaDePrioridadeDePixels is made permanent, then its
 * non-permanent neighbours are examined in FIFO order. An unlabelled neighbour inherits the
 * pixel's basin label and is queued with its gray level as priority. A neighbour that already
 * holds a different label is flagged as a watershed line.
 */
package br.usp.ime.klava.tfs.util;

import br.usp.ime.klava.tfs.estruturas.FilaDePrioridadeDePixels;
import br.usp.ime.klava.tfs.estruturas.Pixel;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/** Implementação do algoritmo watershed.
 *
 */
public class Watershed {

    /**
     * These values only choose the neighbourhood used during flooding; the marker regions are
     * always numbered with 8-connectivity.
     */
    public static final int CONECTIVIDADE_4 = 4;
    public static final int CONECTIVIDADE_8 = 8;

    /** Executa o algoritmo de forma a usar marcadores pré-definidos
        @param imagemEntrada 
        @param imagemMarcadores 
        @param conectividade 
        @throws ImagemColoridaException 
        @return matriz de pixels com as bacias e as linhas de watershed
     */
    public static Pixel[][] watershedComMarcadores(BufferedImage imagemEntrada, BufferedImage imagemMarcadores, int conectividade) throws ImagemColoridaException {
        int largura = imagemEntrada.getWidth();
        int altura = imagemEntrada.getHeight();
        // Checked first because the labels matrix, built from the marker image, is indexed with
        // the input image's width and height.
        if ((largura != imagemMarcadores.getWidth()) || (altura != imagemMarcadores.getHeight())) {
            throw new RuntimeException("A imagem de entrada e de marcadores devem ter a mesma dimensão");
        }
        if ((conectividade != CONECTIVIDADE_4) && (conectividade != CONECTIVIDADE_8)) {
            throw new IllegalArgumentException("Deve ser utilizada 4-conectividade ou 8-conectividade");
        }
        Pixel[][] pixels = MatrizesImagens.geraMatrizPixels(imagemEntrada);
        // Marker pixels with RGB 0 get label 0, so they start with no basin and are claimed later
        // by flooding.
        int[][] bacias = MatrizesImagens.geraMatrizMarcadores(imagemMarcadores, MatrizesImagens.CONEXIDADE_8);
        FilaDePrioridadeDePixels filaDePrioridade = new FilaDePrioridadeDePixels();
        //cria a estrutura para calcular os vizinhos
        ArrayList<Pixel> vizinhos = new ArrayList<Pixel>();
        Pixel vizinho; 
        //etapa 1
        for (int x = 0; x < altura; x++) {
            for (int y = 0; y < largura; y++) {
                if (bacias[x][y] != 0) {
                	pixels[x][y].setRotuloBacia(bacias[x][y]);
                    // Each pixel enters the queue at most once: seeds here, and other pixels only
                    // while their label is 0, which is set as they are inserted.
                    filaDePrioridade.insere(pixels[x][y], 0);
                }
            }
        }        
        //etapa 2        
        while (!filaDePrioridade.isVazia()) {
        	Pixel pixel = filaDePrioridade.remove();        	
            // Once permanent, a pixel is never collected as a neighbour again, so an already
            // processed pixel can no longer be relabelled or flagged.
            pixel.setPermanente(true);
            int x = pixel.getX();
            int y = pixel.getY();
            
            //colocas os vizinhos em vizinhos que são não permanentes
            if (x > 0) {
                vizinho = pixels[x - 1][y]; //vizinho acima
                if (!vizinho.isPermanente()) {
                    vizinhos.add(vizinho);
                }
            }
            if (x < altura - 1) {
                vizinho = pixels[x + 1][y]; //vizinho abaixo
                if (!vizinho.isPermanente()) {
                    vizinhos.add(vizinho);
                }
            }
            if (y > 0) {
                vizinho = pixels[x][y - 1]; //vizinho esquerdo
                if (!vizinho.isPermanente()) {
                    vizinhos.add(vizinho);
                }
            }
            if (y < largura - 1) {
                vizinho = pixels[x][y + 1]; //vizinho direito
                if (!vizinho.isPermanente()) {
                    vizinhos.add(vizinho);
                }
            }

            if (conectividade == CONECTIVIDADE_8) { //verificar os vizinhos diagonais
                if ((x > 0) && (y > 0)) {
                    vizinho = pixels[x - 1][y - 1]; //vizinho acima à esquerda
                    if (!vizinho.isPermanente()) {
                        vizinhos.add(vizinho);
                    }
                }
                if ((x > 0) && (y < largura - 1)) {
                    vizinho = pixels[x - 1][y + 1]; //vizinho acima à direita
                    if (!vizinho.isPermanente()) {
                        vizinhos.add(vizinho);
                    }
                }
                if ((x < altura - 1) && (y > 0)) {
                    vizinho = pixels[x + 1][y - 1]; //vizinho abaixo à esquerda
                    if (!vizinho.isPermanente()) {
                        vizinhos.add(vizinho);
                    }
                }
                if ((x < altura - 1) && (y < largura - 1)) {
                    vizinho = pixels[x + 1][y + 1]; //vizinho abaixo à direita
                    if (!vizinho.isPermanente()) {
                        vizinhos.add(vizinho);
                    }
                }
            }            
            while (!vizinhos.isEmpty()) {
            	vizinho = vizinhos.remove(0); //FIFO
                // For example, if a pixel of basin 2 is removed and its neighbour has gray level
                // 87 and label 0, the neighbour gets label 2 and is queued with priority 87.
                if (vizinho.getRotuloBacia() == 0) {
                    vizinho.setRotuloBacia(pixel.getRotuloBacia());
                    filaDePrioridade.insere(vizinho, vizinho.getNivelDeCinza());
                } else {
                    // Only the neighbour is flagged, and it keeps its label and its queue entry.
                    // The flag is skipped when either pixel is already a line, which keeps two
                    // adjacent pixels from both being marked.
                    if ((vizinho.getRotuloBacia() != pixel.getRotuloBacia()) && !vizinho.isLinhaDeWatershed() && !pixel.isLinhaDeWatershed()) {
                        vizinho.setLinhaDeWatershed(true);
                    }
                }
            }
        }
        //fim Etapa 2
        return pixels;
    }   
}
