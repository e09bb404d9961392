package br.usp.ime.klava.tfs.util;

import java.awt.image.BufferedImage;

/** Transformações de imagens para visualização.
 *
 */
public class Transformacoes {

    /** Gera uma imagem em níveis de cinza aplicando a transformação de potência 
        normalizada (nivel^alpha * 255^(1 - alpha)) a cada pixel.
        @param imagem 
        @param alpha 
        @throws ImagemColoridaException 
        @return imagem transformada
     */
    public static BufferedImage transformacaoPotenciaNormalizada(BufferedImage imagem, double alpha) throws ImagemColoridaException {
        int altura = imagem.getHeight();
        int largura = imagem.getWidth();
        int[][] pixels = MatrizesImagens.geraMatrizNiveisDeCinza(imagem);        
        BufferedImage imagemSaida = new BufferedImage(largura, altura, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < largura; x++) {
            for (int y = 0; y < altura; y++) {
                // pixels is indexed [row][column], so the column x goes second.
                int nivelDeCinza = calculaNivelPot(pixels[y][x], alpha);
                imagemSaida.getRaster().setSample(x, y, 0, nivelDeCinza);
            }
        }
        return imagemSaida;
    }

    private static int calculaNivelPot(int nivel, double alpha) {
        // For alpha > 0, level 0 stays 0 and 255 stays 255. With alpha 0.5, 64 maps to 8 × 15.97 ≈
        // 128. Any result outside 0..255 aborts the whole image.
        int saida = (int) Math.round(Math.pow(nivel, alpha) * Math.pow(255, 1 - alpha));
        if ((saida >= 0) && (saida <= 255)) {
            return saida;
        } else {
            throw new RuntimeException("Erro inesperado ao calcular valores para visualização de imagem filtrada");
        }
    }
}
