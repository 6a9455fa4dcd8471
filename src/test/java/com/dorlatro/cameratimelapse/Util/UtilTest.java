/*
 * Checks Util's aspect-ratio helpers on five sizes: calculaResolucao gives the label and
 * rateResolucao gives the code. 1000x300 matches no listed ratio, so it gets an empty label and
 * code 0.
 */
package com.dorlatro.cameratimelapse.Util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

    @Test
    public void cadaProporcaoTemSeuRotuloESeuCodigo() {
        int[][] tamanhos = {{640, 480}, {1280, 720}, {800, 480}, {720, 720}, {1000, 300}};
        String[] rotulos = {" (4:3)", " (16:9)", " (15:9)", " (1:1)", ""};
        int[] codigos = {Util.RATE_4X3, Util.RATE_16X9, Util.RATE_15X9, Util.RATE_1X1, 0};
        for (int i = 0; i < tamanhos.length; i++) {
            assertEquals(rotulos[i], Util.calculaResolucao(tamanhos[i][0], tamanhos[i][1]));
            assertEquals(codigos[i], Util.rateResolucao(tamanhos[i][0], tamanhos[i][1]));
        }
    }
}
