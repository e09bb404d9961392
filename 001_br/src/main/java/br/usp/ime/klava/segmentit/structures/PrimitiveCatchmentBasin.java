/*
 * Leaf basin that holds the pixels given one label and a 256-bin histogram of their gray levels.
 * addPixel keeps a lowest-level pixel at index 0 and tracks minimumLevel. calculateMetrics turns
 * the histogram into cumulative area and volume tables, and setHierarchyCriterion then points
 * metric at one of them, so it must run after calculateMetrics. Painting calls setRGB(y, x), so a
 * pixel's y is the image column and its x the row.
 */
package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.util.HierarchyCriterion;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class PrimitiveCatchmentBasin extends CatchmentBasin {
    
    
    private ArrayList<Pixel> pixels;
    private int[] histogram;
    private int[] area;
    private int[] volume;
    
    
    public PrimitiveCatchmentBasin(BasinsHierarchy hierarchy, int label) {
        super(hierarchy, label);
        // MAX_VALUE acts as no floor until the first pixel arrives.
        minimumLevel = Integer.MAX_VALUE;
        pixels = new ArrayList<Pixel>();
        // One bin per level, so gray levels must be 0 to 255 or addPixel goes out of bounds.
        histogram = new int[256];
    }
    
    
    /**
     * Any other criterion leaves metric unchanged. If this is called before calculateMetrics,
     * metric is set to null.
     */
    public void setHierarchyCriterion(HierarchyCriterion criterion) {
        if(criterion == HierarchyCriterion.AREA) metric = area;
        else if(criterion == HierarchyCriterion.VOLUME) metric = volume;
    }
    
    /**
     * area[i] counts pixels at level i or below, and volume[i] adds up area[0..i]. A histogram
     * starting 2, 3, 0 gives area 2, 5, 5 and volume 2, 7, 12.
     */
    public void calculateMetrics() {
        area = new int[256];
        volume = new int[256];
        area[0] = volume[0] = histogram[0];
        for(int i = 1; i < 256; i++) {
            area[i] = area[i-1] + histogram[i];
            volume[i] = volume[i-1] + area[i];
        }
    }
    
    public void addPixel(Pixel pixel){
        histogram[pixel.getGrayLevel()]++;
        pixel.setLabel(label);
        // The first pixel goes in at index 0. A later pixel that is strictly lower moves to the
        // front and a tie is appended, so index 0 always holds a pixel at minimumLevel.
        if(pixels.isEmpty()) {
            pixels.add(pixel);
            minimumLevel = pixel.getGrayLevel();
        } else
            if(pixel.getGrayLevel() >= minimumLevel) pixels.add(pixel);
            else {
                pixels.add(0, pixel);
                minimumLevel = pixel.getGrayLevel();
            }
    }
    
    
    public Point2D.Double getMinimumVisualization(){
        // Adding 0.5 places the point at the center of the pixel cell, using the stored x and y as
        // they are.
        return new Point2D.Double(pixels.get(0).getX() + 0.5, pixels.get(0).getY() + 0.5); 
    }
    
    public int[] getHistogram() {
        return histogram;
    }
    
    public int getMinimumLevel() {
        return minimumLevel;
    }
    
    public int getNumPixels() {
        return pixels.size();
    }
    
    public List<Pixel> getPixels() {
        return pixels;
    }
    
    public MutableTreeNode buildSubTree(){
        return new DefaultMutableTreeNode(this);
    }
    
    public void paint(BufferedImage image, Color color) {
        for(Pixel p : pixels) image.setRGB(p.getY(), p.getX(), color.getRGB());
    }
    
    public void paintRegionalMinimum(BufferedImage image, Color color) {
        for(Pixel p : pixels)
            if(p.getGrayLevel() == minimumLevel) image.setRGB(p.getY(), p.getX(), color.getRGB());
    }
    
    public Pixel getRegionalMinimumPixel() { return pixels.get(0); }
    
    /**
     * Paints each pixel along the predecessor chain, including the final one that has no
     * predecessor, and returns that starting pixel. The labels along the way are not checked.
     */
    public Pixel paintPathFromMinimumToPixel(Pixel pixel, BufferedImage image, Color color) {
        Pixel currentPixel = pixel;
        for(; currentPixel.getPredecessor()!=null; currentPixel = currentPixel.getPredecessor()) image.setRGB(currentPixel.getY(),currentPixel.getX(), color.getRGB());
        image.setRGB(currentPixel.getY(),currentPixel.getX(), color.getRGB());
        return currentPixel;
    }
    
    /**
     * Runs a breadth-first search from pixel1, moving only through neighbors that carry this label
     * and sit at minimumLevel. Distances and predecessors are indexed by position in pixels, found
     * with indexOf. It then walks back from pixel2 and paints every pixel except pixel1 itself.
     */
    public void paintPathBetweenPixelsOfTheMinimum(Pixel pixel1, Pixel pixel2, BufferedImage image, Color color) {
        int indexCurrentPixel;
        int currentDistance;
        int[] distances = new int[pixels.size()];
        Pixel[] predecessors = new Pixel[pixels.size()];
        Arrays.fill(distances, Integer.MAX_VALUE);
        Queue<Pixel> fila = new Queue<Pixel>();
        fila.add(pixel1);
        distances[pixels.indexOf(pixel1)] = 0;
        Pixel currentPixel = null;
        while(!fila.isEmpty()) {
            currentPixel = fila.remove();
            // Stopping here leaves currentPixel on pixel2, where the walk back starts.
            if(currentPixel == pixel2) break;
            indexCurrentPixel = pixels.indexOf(currentPixel);
            currentDistance = distances[indexCurrentPixel];
            for (
                    Pixel neighbor : hierarchy.getNeighbors(currentPixel)
                    ) {
                if (neighbor.getLabel() == label && neighbor.getGrayLevel() == minimumLevel) {
                    int indexNeighborPixel = pixels.indexOf(neighbor);
                    // Each step costs 1, so a neighbor is queued only when its distance improves,
                    // and pixels already reached are not queued again.
                    if (distances[indexNeighborPixel] > currentDistance + 1) {
                        distances[indexNeighborPixel] = currentDistance + 1;
                        predecessors[indexNeighborPixel] = currentPixel;
                        fila.addIfNotPresent(neighbor);
                    }
                }
            }
        }
        while(currentPixel != pixel1) {
            image.setRGB(currentPixel.getY(),currentPixel.getX(), color.getRGB());
            currentPixel = predecessors[pixels.indexOf(currentPixel)];
        }
    }

    
    public void paintHierarchy(BufferedImage image) {
        paint(image);
    }

    /**
     * A leaf is always active after thresholding. A lake above it turns it off when that lake
     * collapses.
     */
    public void setThreshold(int threshold) {
        setActive(true);
    }
    
    public void deactivateSubTree() {
        setActive(false);
    }
    
    public String description(int level) {
        String descr = "";
        for(int i = 0; i < level; i++) descr += '-';
        // The line shows the basin's label, then its state.
        descr += this.toString() + ' ' + (active ? "active" : "non-active") +'\n';
        return descr;
    }
    
    public int getNumPrimitiveCatchmentBasins() {
        return 1;
    }
    
}
