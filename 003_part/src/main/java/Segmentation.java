/*
 * Holds a user segmentation of an image: foreground and background points the user marked, plus a
 * block of the image mask stored as run lengths per row together with the block's position.
 * packImage encodes a byte mask into runs, and toImage decodes them onto a larger int overlay by
 * zeroing the pixels that were zero in the mask. write and read store and restore the whole state
 * as a binary block that starts with its byte count, so a reader can skip it. clear and init reset
 * the state, and isValid or isOk must hold before the encoded data is used.
 */
import gnu.trove.list.array.TIntArrayList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Segmentation {
   /**
    * Points marked by the user, in image coordinates; they are painted as crosses and can be
    * removed with removeNearest.
    */
   private ArrayList<Point2D> fgPix, bgPix;
   /**
    * Position of the encoded block inside the overlay image and its size; clear sets all four to
    * -1.
    */
   private int xpos, ypos, width, height;
   /**
    * One run list per row, in row order; runs alternate between zero and non-zero pixels, always
    * starting with a zero-pixel run. Null when no block is held.
    */
   private ArrayList<TIntArrayList> rleImage;
   
   Segmentation() {
      clear();
   }
   
   /**
    * Draws both point lists with a 2-pixel stroke, foreground first, each in its own colour from
    * the preference getters.
    */
   void paint(Graphics2D g2d,double scale,int xoffs,int yoffs) {
      g2d.setStroke(new BasicStroke(2.0f));
      int red=I3S_Prefs.getFgRed(), green=I3S_Prefs.getFgGreen(), blue=I3S_Prefs.getFgBlue();
      g2d.setColor(new Color(red,green,blue));
      paintList(g2d,scale,xoffs,yoffs,fgPix);
      red=I3S_Prefs.getBgRed(); green=I3S_Prefs.getBgGreen(); blue=I3S_Prefs.getBgBlue();
      g2d.setColor(new Color(red,green,blue));
      paintList(g2d,scale,xoffs,yoffs,bgPix);
   }
   
   void paintList(Graphics2D g2d,double scale,int xoffs,int yoffs,ArrayList<Point2D> pix){
      for(int ii=0;ii<pix.size();ii++) {
         double x=pix.get(ii).getX();
         double y=pix.get(ii).getY();
         // Each point becomes an X made of two diagonals reaching 3 pixels each way from its
         // screen position x*scale+xoffs, y*scale+yoffs, so the mark keeps its size whatever the
         // scale.
         g2d.draw(new Line2D.Double(x*scale+(double)xoffs-3.0, y*scale+(double)yoffs-3.0, x*scale+(double)xoffs+3.0, y*scale+(double)yoffs+3.0));
         g2d.draw(new Line2D.Double(x*scale+(double)xoffs+3.0, y*scale+(double)yoffs-3.0, x*scale+(double)xoffs-3.0, y*scale+(double)yoffs+3.0));
      }
   }
   
   /**
    * img must be a row-major mask of w*h bytes; x0,y0 only record where the block sits for
    * toImage. Non-positive sizes or negative positions throw, after the fields have already been
    * set.
    */
   void packImage(byte[] img, int w, int h, int x0, int y0) throws Exception {
      xpos=x0; ypos=y0; width=w; height=h;
      init();
      if(!isValid()) throw new Exception("Segmentation::setImage: parameter error!");
      for(int ii=0;ii<height;ii++) rleImage.add(packLine(img,ii*width,width));
   }
   
   /**
    * Example: the row 0,0,5,5,0 gives runs 2,2,1, and a row that starts with a non-zero pixel gets
    * a leading run of 0. The last run is always added, even when it is zero.
    */
   TIntArrayList packLine(byte[] img, int offs, int len) {
      TIntArrayList rle=new TIntArrayList();
      boolean bg=true; // bg is true when the current run counts background pixels
      int cnt=0; // the current number of subsequenct background (=0) or foreground (>0) pixels
      for(int ii=0;ii<len;ii++) {
         // count background and foreground pixels: only add data to the string if: (1) we are counting background pixels and the current pixel is a foreground pixel, and (2) if we are counting foreground pixels and the current pixel is a background pixel
         if((bg&&img[offs+ii]==0)||(!bg&&img[offs+ii]!=0)) cnt++;
         else { // the pixel type changed: close the current run and recheck this pixel
            // write stores runs as shorts, so a long run is split by a zero-length run of the
            // other kind, which keeps the alternation: 40000 zeros become 32767,0,7233.
            while (cnt>32767) {
               rle.add(32767);
               rle.add(0);
               cnt-=32767;
            }
            rle.add(cnt);
            cnt=0; bg=bg?false:true;
            // Stepping back lets the pixel that ended the run start the next run with a count of
            // 1.
            ii--;
         }
      }
      while (cnt>32767) {
         rle.add(32767);
         rle.add(0);
         cnt-=32767;
      }
      rle.add(cnt);
      return rle;
   }
   
   void toImage(int[] img,int w,int h) {
      if(!isValid()) return;
      // The long arithmetic keeps large positions from overflowing int in the bounds test.
      if((long)xpos+width>w||(long)ypos+height>h){
         System.err.println("Segmentation::toImage: segmented image exceeds boundary of overlay image.");
         return;
      }
      // Index of the block's top-left pixel in the row-major overlay of width w; each following
      // row starts w further on.
      int offs=ypos*w+xpos;
      int ptr=0;
      for(int ii=0;ii<height;ii++) {
         unpackLine(ii,img,offs+ii*w,w);
      }
   }
   
   /**
    * Walks one row's runs from offs. The first run, and every second run after it, sets overlay
    * pixels to 0; the runs in between only advance offs and leave the overlay unchanged. Writes
    * that fall outside img are skipped.
    */
   void unpackLine(int line, int[] img, int offs, int wid) {
      boolean bg=false;
      TIntArrayList runs=rleImage.get(line);
      int initoffs=offs;
      for(int ii=0;ii<runs.size();ii++) {
         int r=runs.get(ii);
         if(bg) {
            offs+=r;
            bg=false;
         }else{ // label as background
            for(int jj=0;jj<r;jj++){
               if(offs>=0&&offs<img.length) img[offs]=0;
               offs++;
            }
            bg=bg?false:true;
         }
      }
      // If the runs add up to more than wid, the row has run past the overlay row; this case is
      // only reported.
      if((offs-initoffs)>wid) System.err.println("Warning in unpackLine: run length exceeds width! Width: "+wid+"  Line: "+line+"  Run length: "+(offs-initoffs));
   }
   
   /**
    * Returns x0,y0,x1,y1,... Each coordinate is cut to an int before the offset is subtracted, so
    * an x of 12.7 with an xoffs of 10 gives 2.
    */
   int[] toArray(boolean toBG,int xoffs,int yoffs) {
      ArrayList<Point2D> pix=toBG?bgPix:fgPix;
      int[] r=new int[pix.size()*2];
      for(int ii=0;ii<pix.size();ii++) {
         r[ii*2]=(int)pix.get(ii).getX()-xoffs;
         r[ii*2+1]=(int)pix.get(ii).getY()-yoffs;
      }
      return r;
   }
   
   void addForegroundPix(double x,double y) {fgPix.add(new Point2D(x,y));}
   void addBackgroundPix(double x,double y) {bgPix.add(new Point2D(x,y));}
   
   /**
    * With dry set, the block is skipped by its stored byte count and the segmentation stays
    * cleared. A negative row length or run throws. Any IOException clears the state, is added to
    * mess and is thrown again.
    */
   void read(DataInputStream in, boolean dry, StringBuffer mess) throws IOException {
      clear();
      try {
         if(!in.readBoolean()) return; // segmentation is invalid
         int nrbytes=in.readInt();
         if(dry) {
            in.skipBytes(nrbytes);
            return;
         }
         xpos=in.readInt(); ypos=in.readInt(); width=in.readInt(); height=in.readInt();
         init();
         // read foreground pixels
         int nr=in.readInt();
         for(int ii=0;ii<nr;ii++) {
            double x=in.readDouble(), y=in.readDouble();
            fgPix.add(new Point2D(x,y));
         }
         // read background pixels
         nr=in.readInt();
         for(int ii=0;ii<nr;ii++) {
            double x=in.readDouble(), y=in.readDouble();
            bgPix.add(new Point2D(x,y));
         }
         // read run length encoding
         for(int ii=0;ii<height;ii++) {
            int n=in.readInt();
            if(n<0) {
               throw new IOException("Read error in Segmentation::read(DataInputStream in, StringBuffer mess)");
            }
            // Rows are filled in order, so row ii is always the list just added.
            rleImage.add(new TIntArrayList());
            for(int jj=0;jj<n;jj++) {
               short v=in.readShort();
               if(v<0) {
                  throw new IOException("Read error in Segmentation::read(DataInputStream in, StringBuffer mess)");
               }
               rleImage.get(ii).add(v);
            }
         }
      }catch(IOException e){
         clear();
         mess.append("IOException while reading segmentation: "+e.getMessage());
         throw e;
      }
   }
   
   void write(DataOutputStream out, StringBuffer mess) throws IOException {
      try{
         // An invalid segmentation writes only false, which read treats as an empty segmentation.
         out.writeBoolean(isValid());
         if(!isValid()) return;
         // Counts the bytes that follow the count itself. That is 20 for the four position ints
         // and the foreground count, 16 per point (two doubles), 4 for the background count, and
         // then per row 4 plus 2 per run. One point of each kind and two rows of three runs give
         // 20+16+4+16+10+10=76.
         int totalbytes=20+fgPix.size()*16+4+bgPix.size()*16;
         for(int ii=0;ii<height;ii++) totalbytes+=4+2*rleImage.get(ii).size();
         out.writeInt(totalbytes);
         out.writeInt(xpos); out.writeInt(ypos); out.writeInt(width); out.writeInt(height);
         out.writeInt(fgPix.size());
         for(int ii=0;ii<fgPix.size();ii++) {
            out.writeDouble(fgPix.get(ii).getX());
            out.writeDouble(fgPix.get(ii).getY());
         }
         out.writeInt(bgPix.size());
         for(int ii=0;ii<bgPix.size();ii++) {
            out.writeDouble(bgPix.get(ii).getX());
            out.writeDouble(bgPix.get(ii).getY());
         }
         for(int ii=0;ii<height;ii++) {
            out.writeInt(rleImage.get(ii).size());
            for(int jj=0;jj<rleImage.get(ii).size();jj++) {
               // The cast keeps the value intact because packLine caps runs at 32767 and read only
               // accepts non-negative shorts.
               short v=(short)rleImage.get(ii).get(jj);
               out.writeShort(v);
            }
         }
      }catch(IOException e){
         mess.append("IOException while writing segmentation: "+e.getMessage());
         throw e;
      }
   }
   
   /**
    * Finds the point with the smallest squared distance across both lists. On a tie the point
    * found first wins, so foreground wins over background. Nothing happens when both lists are
    * empty.
    */
   void removeNearest(double x, double y) {
      double d=Double.POSITIVE_INFINITY;
      int nr=-1; boolean bg=false;
      for(int ii=0;ii<fgPix.size();ii++) {
         double sqrd=fgPix.get(ii).sqrDist(x, y);
         if (sqrd<d) {
            d=sqrd; nr=ii; bg=false;
         }
      }
      for(int ii=0;ii<bgPix.size();ii++) {
         double sqrd=bgPix.get(ii).sqrDist(x, y);
         if (sqrd<d) {
            d=sqrd; nr=ii; bg=true;
         }
      }
      if(nr==-1) return; // no point found
      if(bg) bgPix.remove(nr); else fgPix.remove(nr);
   }
   
   void clear() {
      fgPix=new ArrayList<Point2D>();
      bgPix=new ArrayList<Point2D>();
      xpos=ypos=width=height=-1;
      rleImage=null;
   }
   
   /**
    * Only creates the empty row list; packImage or read adds the rows.
    */
   void init() {
      if(width>0 && height>0) rleImage=new ArrayList<TIntArrayList>();
      else rleImage=null;
   }
   
   boolean isValid() {
      return (width>0&&height>0&&xpos>-1&&ypos>-1&&rleImage!=null);
   }
   
   /**
    * Beyond isValid, this needs at least one point of each kind and exactly one run list per row.
    */
   boolean isOk() {
      if(isValid() && nrFgPix()!=0 && nrBgPix()!=0) {
         if(rleImage.size()!=height) return false;
         return true;
      }
      return false;
   }
   
   int nrFgPix() {
      return fgPix.size();
   }
   int nrBgPix() {
      return bgPix.size();
   }
}
