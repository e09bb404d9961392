/*
 * Builds a panel of fixed explanatory text, chosen by a section number, and shows it in a modal
 * dialog with an OK button. The first constructor covers seven expert settings, and the second
 * covers other topics under a header the caller passes in. Both fill a panel with a name label and
 * a column of text lines, add the OK button, and then call createAndShowGUI. The dialog is kept in
 * a static field, so opening a new explanation disposes the one already shown. Both OK and closing
 * the window dispose it and reset the field, and because the dialog is modal the constructors
 * return only after it closes.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** This class creates and shows a window that explains expert levels settings */

public class ShowExplanation extends JPanel implements ActionListener {
   /**
    * Shared by all instances so that at most one explanation dialog is open at a time; null when
    * none is shown.
    */
   private static JDialog dialog=null;
   /**
    * Each constructor sets this before calling createAndShowGUI, which uses it as the dialog
    * title.
    */
   private String title=null;
   
   /**
    * section selects the text, from 0 to 6. Any other value leaves the text panel empty but still
    * shows the OK button. window becomes the owner of the modal dialog.
    */
   public ShowExplanation(JDialog window, int section) {
      super(); // we make a JPanel
      setLayout(new TableLayout(1,"C",10,10));
      // Receives the setting's name label followed by its explanation panel.
      JPanel pan=new JPanel(new TableLayout(2,"NW",20,20));
      title="I3S Pattern+: expert settings explained";
      
      // Each case adds a name label and then its lines of text; an entry holding only a space
      // shows as an empty line before the closing note.
      switch(section) {
         // Unlike the other cases, the label is added inline without a local variable; the effect
         // is the same.
         case 0 : { // explain "Number of keypoints"
            pan.add(new JLabel("Number of key points"));
            String explanation[]={
            "A variable defining the number of key points to be extracted from the region of interest.",
            "The default number (35) is optimized for turtles. Keep in mind: too few key points is not",
            "distinctive enough. Too many may result in a computationally expensive comparison, while",
            "increasing the possibility of a false positive match between two fingerprints."," ",
            "Changing this value requires automatic re-extraction of the entire database."};
            // The closing line warns that changing the value triggers re-extraction of the whole
            // database; cases 1 and 2 end with the same note.
            pan.add(getExplanationPanel(explanation)); break;
         }

         case 1 : { // explain "Warp size"
            JLabel lab=new JLabel("Warp size");
            String explanation[]={
               "Photos are taken from various distances and close ups will show more detail than photos",
               "taken from a distance. The amount of detail influences the key point extraction. For",
               "example, a sharp close-up with many small sharp features may result in many small key",
               "points. However, these key points are not found in a photo of the same individual at",
               "a distance, resulting in a poor match between the two photos. This variable resolves",
               "this. First, the maximum distance is calculated between any two points in the region",
               "of interest. Next, each image is scaled (normalized) such that the maximum distance",
               "becomes equal to this variable. In this  way all images are standardized to the same",
               "size and approximately the same visible details.", " ",
               "Changing this value requires automatic re-extraction of the entire database."};
            pan.add(lab); pan.add(getExplanationPanel(explanation)); break;
         }
         case 2 : { // explain "Relative key point distance"
            JLabel lab=new JLabel("Relative key point distance");
            String explanation[]={
               "This variable defines the required minimum distance between two key points. In the",
               "default setting this is 5% of the maximum distance in the region of interest. Each key",
               "point has a \"response\" which is an indicator for key point quality. After extraction",
               "all key points are sorted, the key points with the highest response first. Next, for",
               "each key point is verified whether it is too close to a stronger key point. If this is",
               "the case, the key point is discarded. This variable is necessary to prevent areas with",
               "many key points. In these cases, the recognition algorithm cannot make a reliable match.",
               " ","Changing this value requires automatic re-extraction of the entire database."};
            pan.add(lab); pan.add(getExplanationPanel(explanation)); break;
         }

         case 3 : { // explain "Maximum allowed distance"
            JLabel lab=new JLabel("Maximum allowed distance");
            String explanation[]={
               "This variable defines the maximum SQUARED distance between two matching key points relative",
               "to the maximum distance between any two reference points. In this case, 0.01 (10% squared)",
               "means 10% of this distance!!! This variable is used to prevent matches between key points",
               "which are too far apart."};
            pan.add(lab); pan.add(getExplanationPanel(explanation)); break;
         }

         case 4 : { // explain "Minimum relative distance"
            JLabel lab=new JLabel("Minimum relative distance");
            String explanation[]={
               "This varible defines the minimum relative SQUARED distance between the best and second best",
               "matching key point. When comparing two fingerprints, i.e. two collections of key points,",
               "a key point from the first fingerprint might match with more than one key point from the",
               "second fingerprint. Usually, this happens more often in areas crowded with key points and",
               "this might result in a messy recognition. By demanding that the second best match is at a",
               "minimum distance of the best match, these messy recognitions are prevented improving the",
               "overall performance.", " ",
               "For example: the value is set to 1.5. Key point 1a (first fingerprint) matches with key",
               "point 2a and 2b (second fingerprint). The distance in recognition space between 1a and",
               "2a is 9.5, and between 1a and 2b it is 8.1. The best match is therefore (1a, 2b). However,",
               "the relative distance between the two pairs is 9.5 / 8.1 = 1.173. Squared this distance",
               "is 1.173*1.173 = 1.376, which is less than 1.5. Therefore the match between 1a and 2b is",
               "discarded."};
            pan.add(lab); pan.add(getExplanationPanel(explanation)); break;
         }

         case 5 : { // explain "Minimum ratio area"
            JLabel lab=new JLabel("Minimum ratio area");
            String explanation[]={
               "This variable defines the minimum relative difference in size of two matching key points.",
               "Each key point is a circle with a size. In recognition space, the two fingerprints are",
               "corrected for scale variations. Nevertheless, it is not likely that two key points are",
               "exactly equal in size. Far from that, the automatic key point extraction is often quite",
               "accurate in the location, but circle sizes have a significant variation. This variable",
               "sets a limit to the difference in circle size which is allowed.", " ",
               "For example: the value is set to 0.5. Key point 1 has a radius of 5, key point 2 has a",
               "radius of 4. The area of a circle = Pi * radius * radius, consequently the areas for key",
               "point 1 and 2 are 78.5 and 50.3 resp. The relative difference in size is therefore",
               "50.3 / 78.5 = 0.64. Because 0.64 > 0.5 the size difference is acceptable."};
            pan.add(lab); pan.add(getExplanationPanel(explanation)); break;
         }
         case 6 : { // explain "Maximum fill difference"
            JLabel lab=new JLabel("Maximum fill difference");
            String explanation[]={
               "For each key point the fill percentage is calculated. This is basically the number of",
               "foreground pixels divided by the total number of pixels in the key point circle.",
               "Two key points can only match if they have a similar fill percentage. In this case a",
               "maximum on the allowed difference is set. The default value is 0.25 (25%).", " ",
               "For example: the value is set to 0.25. Key point 1 has a fill of 0.79 while key point 2",
               " has a fill of 0.55. The difference between the two is 0.24 which is smaller than 0.25",
               "The difference in fill percentage is therefore acceptable."};
            pan.add(lab); pan.add(getExplanationPanel(explanation)); break;
         }
         
         // Unknown sections add nothing, so the text panel stays empty.
         default: break;
      }
      // The text panel goes on top and the OK button below it; then the dialog is built around
      // this panel.
      add(pan);
      JButton but=new JButton("OK");
      but.addActionListener(this);
      add(but);
      // Returns only after the modal dialog has been closed.
      createAndShowGUI(window);
   }



   /**
    * Same structure as the first constructor but with its own section numbers, of which only 0 has
    * text. header is appended to a fixed prefix to form the dialog title.
    */
   public ShowExplanation(JDialog window, int section, String header) { // for explanation of other topics, besides experts levels
      super(); // we make a JPanel
      title="I3S Pattern+: "+header;
      setLayout(new TableLayout(1,"C",10,10));
      JPanel pan=new JPanel(new TableLayout(2,"NW",20,20));
      
      switch(section) {
      
         case 0 : { // explain "Number of reference points"
            pan.add(new JLabel("Number of reference points"));
            String explanation[]={
            "Use these buttons to switch between two and three reference points. WARNING: only choose",
            "two reference points if you control the situation in which the photo is taken, and you can",
            "photograph each and every individual exactly under a 90 degree angle. An example of such a",
            "situation is a small amphibian species which is taken out of the habitat prior to taking the",
            "photograph. Choose three reference points in all other cases, otherwise I3S will not be able",
            "to compensate for photos taken under an other than perpendicular angle.","    ",
            "Select the number of reference points prior to annotation. Otherwise, you might need to redo",
            "the annotation of the reference points in your entire database."};
            pan.add(getExplanationPanel(explanation)); break;
         }

         default : break;
         
      }
      // Unknown sections leave this panel empty, but the OK button is still added.
      add(pan);
      JButton but=new JButton("OK");
      but.addActionListener(this);
      add(but);
      createAndShowGUI(window);
   }

   
   
   /**
    * Adds one label per array entry, stacked in order with no spacing, so each string becomes one
    * line on screen; a JLabel does not wrap plain text, which is why the texts come pre-broken.
    */
   private JPanel getExplanationPanel(String explanation[]) {
      JPanel pan=new JPanel();
      pan.setLayout(new TableLayout(1,"NW",0,0));
      for(int ii=0;ii<explanation.length;ii++) pan.add(new JLabel(explanation[ii]));
      return pan;
   }
   
   /** Event handling code for the Okay button */
   public void actionPerformed(ActionEvent e) {
      // Closes whichever dialog the static field holds, then clears the field so the next
      // createAndShowGUI does not dispose it again.
      dialog.dispose();
      dialog=null;
   }
   
   /**
    * Replaces any explanation dialog still open, then builds a modal dialog owned by parent with
    * this panel as its content.
    */
   private  void createAndShowGUI(JDialog parent) {
      if(dialog!=null) dialog.dispose();
      // Passing true makes the dialog modal, so setVisible below does not return until the dialog
      // is disposed.
      dialog=new JDialog(parent, title, true);
      dialog.setContentPane(this);
      // Closing from the window frame resets the static field just as OK does, keeping the field
      // in step with the dialog actually shown.
      dialog.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            dialog.dispose();
            dialog=null;
         }
      });
      // Uses a fixed position rather than placing the dialog relative to parent.
      dialog.setLocation(800,200);
      dialog.setResizable(false);
      // Sizes the dialog to the panel's preferred size; because resizing is off, it keeps that
      // size.
      dialog.pack();
      // The icon is loaded from an images folder next to this class on the class path.
      ImageIcon icon=new ImageIcon(getClass().getResource("images/i3sppicon.gif"));
      dialog.setIconImage(icon.getImage());
      // Called last, after size, position and icon are set, because for a modal dialog this call
      // blocks.
      dialog.setVisible(true);
   }

   
}
