/*
 * Shows one image scaled to fit a fixed area and centred, with its shortened file path as a
 * caption above it.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** This class creates a JPanel on which one image is shown */

class ShowImagePane extends JPanel {
   private BufferedImage img=null;
   private String shortFileName=null;
   int width, height;
   
   /**
    * w and h are the area the image is fitted into. If the path lookup fails, an error dialog is
    * shown and no caption is drawn.
    */
   public ShowImagePane(String name, BufferedImage img, int w, int h){
      super();
      StringBuffer mess=new StringBuffer();
      String path=ImageFilePair.getImageFilePath(name,mess);
      width=w; height=h;
      this.img=img;
      if(path==null) {
         JOptionPane.showMessageDialog(I3S.frame,"Unexpected error in ShowImagePane. "+mess);
      }else{
         shortFileName=ImageFilePair.shortenFileName(path,80);
      }
   }
   
   private void paintImage(Graphics2D g2d) {
      double iw=img.getWidth(), ih=img.getHeight();
      // The scale is the smaller of the width and height ratios, after 20 and 50 pixels of margin.
      // A 1000x500 image in a 520x450 area gives 0.5 and 0.8, so 0.5 is used and the image is
      // drawn 500x250 from x=10, y=100.
      double sf=(double)(width-20)/iw;
      double h2=(double)(height-50)/ih;
      if(sf>h2) sf=h2;
      g2d.drawImage(img,width/2-(int)(0.5*iw*sf),height/2-(int)(0.5*ih*sf), (int)(iw*sf), (int)(ih*sf),new Color(37,0,134),this);
      if(shortFileName!=null) g2d.drawString(shortFileName,width/2-(int)(0.5*iw*sf),24);
   }
   
   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2d=(Graphics2D)g;
      
      g2d.setColor(Color.red);
      if(img!=null) paintImage(g2d);
   }

}
