/*
 * Records a weighted link between two primitive basins, together with the pair of pixels that
 * generated it and an edge type. compareTo sorts by type first and then by ascending weight. Among
 * DEFAULT, INTERNAL_LIMITED_REGION and EXTERNAL, the order is DEFAULT, then
 * INTERNAL_LIMITED_REGION, then EXTERNAL.
 */
package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.util.EdgeType;

public class Edge implements Comparable<Edge>{

    private Pixel pixelGerador1;
    private Pixel pixelGerador2;
    private PrimitiveCatchmentBasin basin1;
    private PrimitiveCatchmentBasin basin2;
    private EdgeType type;
    private int weight;

    public Edge(int weight, Pixel generatorPixel1, Pixel generatorPixel2, PrimitiveCatchmentBasin basin1, PrimitiveCatchmentBasin basin2, EdgeType type) {
        this.weight = weight;
        this.pixelGerador1 = generatorPixel1;
        this.pixelGerador2 = generatorPixel2;
        this.basin1 = basin1;
        this.basin2 = basin2;
        this.type = type;
    }

    public PrimitiveCatchmentBasin getBasin1() {
        return basin1;
    }

    public PrimitiveCatchmentBasin getBasin2() {
        return basin2;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public Pixel getGeneratorPixel1() {
        return pixelGerador1;
    }

    public void setGeneratorPixel1(Pixel pixel) {
        this.pixelGerador1 = pixel;
    }

    public Pixel getGeneratorPixel2() {
        return pixelGerador2;
    }

    public void setPixelGerador2(Pixel pixel) {
        this.pixelGerador2 = pixel;
    }

    public EdgeType getEdgeType() {
        return type;
    }

    public void setEdgeType(EdgeType type) {
        this.type = type;
    }

    public int compareTo(Edge otherEdge) {
        // Edges of the same type compare by weight difference, so weight 12 against weight 30
        // gives -18 and the lighter edge comes first.
        if(this.type == otherEdge.type) return this.weight - otherEdge.weight;
        switch(this.type) {
            case INTERNAL_LIMITED_REGION:
                if(otherEdge.type == EdgeType.DEFAULT) return 1;
                else return -1;
            // An EXTERNAL edge sorts after any edge of a different type.
            case EXTERNAL:
                return 1;
            default:
                return -1;
        }
    }

    public String toString() {
        // Both basins must be non-null, because their labels are printed.
        return "(" + basin1.getLabel() + ", " + basin2.getLabel() + "):" + weight + " " + type;
    }

}
