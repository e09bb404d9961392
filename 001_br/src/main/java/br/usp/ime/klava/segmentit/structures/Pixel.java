/*
 * Holds the per-pixel state used when flooding paths from markers. Gray level and coordinates are
 * fixed; label, cost, marker flag, watershed flag and predecessor link change during a run. reset
 * prepares the pixel for a run, and costPathToNeighbor gives the cost of extending this pixel's
 * path by one step. Pixels sort by gray level.
 */
package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.util.Cost;

public class Pixel implements Comparable<Pixel> {

    /**
     * reset gives marker pixels this label. Label 0, set by the constructor and by reset, means
     * unlabelled.
     */
    public static final int MASK = -1;
    private final int grayLevel;
    private final int x;
    private final int y;
    private boolean watershed;
    private int label;
    private Cost cost;
    private boolean marker;
    private Pixel predecessor;

    public Pixel(int grayLevel, int x, int y) {
        this.watershed = false;
        this.label = 0;
        // Each pixel gets its own Cost. setCost(int, int) changes that object in place, while
        // setCost(Cost) replaces the reference.
        this.cost = new Cost();
        this.predecessor = null;
        this.marker = false;
        this.grayLevel = grayLevel;
        this.x = x;
        this.y = y;
    }

    public boolean isWatershed() {
        return watershed;
    }

    public void setWatershed(boolean watershed) {
        this.watershed = watershed;
    }

    public int getGrayLevel() {
        return grayLevel;
    }

    public Cost getCost() {
        return cost;
    }

    public void setCost(Cost cost) {
        this.cost = cost;
    }

    public void setCost(int max, int dist) {
        cost.setCost(max, dist);
    }

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Pixel getPredecessor() {
        return predecessor;
    }

    public void setPredecessor(Pixel predecessor) {
        this.predecessor = predecessor;
    }

    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    /**
     * A marker starts at cost (grayLevel, 0) and label MASK. Any other pixel gets label 0 and
     * infinite cost, so any real path cost can improve on it.
     */
    public void reset(boolean marker) {
        if(marker) {
            this.label = MASK; // -1
            this.cost.setCost(grayLevel, 0);
        } else {
            this.label = 0;
            this.cost.setInfinity();
        }

        this.marker = marker;
        this.watershed = false;
        this.predecessor = null;
    }

    public boolean costGreaterThan(Cost cost) {
        return this.cost.greaterThan(cost);
    }

    public String getCostString() {
        return this.cost.toString();
    }

    /**
     * A cost is the pair (max, dist). A neighbor brighter than the current max starts a new max at
     * distance 0; otherwise the max stays and the distance grows by one. From (50, 3), a neighbor
     * at 70 gives (70, 0) and one at 40 gives (50, 4).
     */
    public Cost costPathToNeighbor(Pixel neighbor) {
        if (neighbor.getGrayLevel() > this.cost.getMax())
            return new Cost(neighbor.getGrayLevel(), 0);
        else
            return new Cost(this.cost.getMax(), this.cost.getDist() + 1);
    }

    public String toString() {

        String result =
                "(" + x + "," + y + ')' +
                this.grayLevel +
                '[' + this.label + ']';

        if (this.isWatershed()) {
            result += 'W';
        }

        result += this.cost.toString();

        return result;
    }

    /**
     * Gray-level difference gives ascending order by intensity.
     */
    public int compareTo(Pixel otherPixel) {
        return this.grayLevel - otherPixel.grayLevel;
    }

}
