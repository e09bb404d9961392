package br.usp.ime.coed.DEFSupport;

/**
 * Class to test the bucket system. It is a purely divide and
 * conquer algorithm used to speed up the access (search) to data structures.
 * 
 */
class TestBuckets {

    /**
     * Recursively splits a range into the amount of buckets specified and
     * prints each bucket.
     * 
     * @param mindex -
     *                    Minimum value to the search space.
     * @param maxdex -
     *                    Maximum value for the upper limit.
     * @param buckets
     *            - Total amount of packages
     * @param spaces -
     *                    Amount of spaced used to format the visualization.
     */

    private static void splitInBuckets(int mindex, int maxdex, int buckets, String spaces) {

        int degree = -1;
        // A range no longer than the bucket count is split into width-1 buckets, one per value.
        if ((maxdex - mindex) <= buckets) {
            degree = 1;
            buckets = maxdex - mindex;
        }
        else {
            // Integer division; the last bucket takes the remainder. Example: 0..99 in 5 gives
            // width 19, so [0,19), [19,38), [38,57), [57,76) and [76,99).
            degree = (maxdex - mindex) / buckets;
        }
        for (int i = 0; i < buckets; i++) {
            int min = mindex + degree * i;
            int max = (i == buckets - 1) ? maxdex : min + degree;
            System.out.println(spaces + i + ":  [ " + min + ", " + max + " )");
            // Recursion stops once buckets are width 1.
            if (degree > 1)
                splitInBuckets(min, max, buckets, spaces + "  ");
        }
    }

    /**
     * The main method of the class,run it and the results will show.
     * 
     * @param args
     *            - Void.
     */

    public static void main(String[] args) {
        // Ranges are half-open, so 99 falls in no bucket.
        splitInBuckets(0, 99, 5, "");
    }
}
