/*
 * Draws the splash image with a loading percentage and an optional status message written over it.
 * setProgress repaints only a fixed area around the percentage, while setMessage repaints the
 * whole panel.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/***************************** Shows the splash screen **********************************/
    class ShowSplash extends JPanel {

        private Image image;

        private int   progress = 0;
        private String msg = null;

        public ShowSplash() {
            super();
            image = new ImageIcon(getClass().getResource("images/I3SPP_splash.gif")).getImage();
        }

        public void setProgress(int prog) {
            progress = prog;
            // The area spans x 150 to 330 and y 220 to 330, which holds the percentage text drawn
            // at (190, 259).
            repaint(150, 220, 180, 110);
        }
        public void setMessage (String str) {
            msg = str;
            repaint();
        }

        @Override
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Font f = new Font("Century Gothic", Font.PLAIN, 18);
            g2.setFont(f);

            // The image is drawn before any text so the text lands on top of it.
            g.drawImage(image, 0, 0, this);
            String s = "" + progress + "% read";

            g2.setColor(new Color (40,0,130));  
            // dark blue
            g2.drawString(s, 190, 259);
            // No message line is drawn until setMessage gives a non-null string.
            if (msg != null) {
                g2.setFont(new Font("Century Gothic", Font.PLAIN, 16));
                g2.setColor(new Color (65,106,213));  
                g2.drawString (msg,31,290);
            }
        }
    }
