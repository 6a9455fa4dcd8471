/*
 * Classifies a resolution's aspect ratio as a display label or a RATE_ code, testing 4:3, 16:9,
 * 15:9 and 1:1 in that order.
 */
package com.dorlatro.cameratimelapse.Util;

public class Util {
    /**
     * Codes returned by rateResolucao; 0 means none of the listed ratios matched.
     */
    public static final int RATE_1X1 = 3;
    public static final int RATE_15X9 = 4;
    public static final int RATE_16X9 = 2;
    public static final int RATE_4X3 = 1;

    /**
     * The 4:3 and 16:9 tests use integer division, so 1920x1080 fails 4:3 (1440) and matches 16:9
     * (1080). A size that matches no ratio yields an empty string.
     */
    public static String calculaResolucao (int w, int h) {

        String rate = "";
        //Aspect Ratio da Resolucao
        if (w/4 * 3 == h) {
            rate = " (4:3)";
        } else if (w/16 * 9 == h) {
            rate = " (16:9)";
        } else if ((w / 15.0f) * 9 == h) {
            rate = " (15:9)";
        } else if (w == h) {
            rate = " (1:1)";
        }
        return rate;
    }


    public static int rateResolucao (int w, int h) {

        int rate = 0;
        //Aspect Ratio da Resolucao
        if (w/4 * 3 == h) {
            rate = RATE_4X3;
        } else if (w/16 * 9 == h) {
            rate = RATE_16X9;
        } else if ((w / 15.0f) * 9.0f == h) {
            rate = RATE_15X9;
        } else if (w == h) {
            rate = RATE_1X1;
        }
        return rate;
    }

}
