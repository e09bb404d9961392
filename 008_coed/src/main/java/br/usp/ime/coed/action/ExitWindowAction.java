/*
 * Closes the application only after each open document has had a chance to be saved. The
 * constructor turns off the frame's own close handling, so a window close reaches windowClosing,
 * which makes each document current in turn and asks about unsaved changes. A Cancel, a dismissed
 * dialog or a failed save stops the whole exit and leaves the window open. Only after every
 * document has been handled is the frame hidden and the JVM stopped.
 */
package br.usp.ime.coed.action;

import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.CoedDocumentManager;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Exit the application. Before this, all the open files must
 * be checked and saved if necessary.
 * 
 */
public class ExitWindowAction extends WindowAdapter {

    public ExitWindowAction(ApplicationView view) {
        this.view = view;
        // Without DO_NOTHING_ON_CLOSE the frame would close before the save questions could be
        // asked or cancelled.
        this.view.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

   public void windowClosing(WindowEvent event) {
       
       //saveDocuments
       CoedDocumentManager coedDocumentManager = view.getApplicationModel().getDocManager();
       HashMap coedDocuments = coedDocumentManager.getDocuments();
       // The keys are copied into a separate set, so the loop walks a snapshot rather than the
       // map's live key view. Its order is that of a HashSet, so the prompt order is not fixed.
       HashSet set = new HashSet();
       for (Iterator iter = coedDocuments.keySet().iterator(); iter.hasNext();) {
           String key = (String) iter.next();
           set.add(key);
       }
       for (Iterator iter = set.iterator(); iter.hasNext();) {
           String key = (String) iter.next();
           // Making the document current and notifying observers shows it to the user before its
           // save question appears.
           coedDocumentManager.setCurrentDocument((CoedDocument)coedDocuments.get(key));
           coedDocumentManager.notifyObservers("DOC_MANAGER_CURRENT_CHANGED");
           CoedDocument coedDocument = coedDocumentManager.getCurrentDocument();
           // Starting from NO_OPTION lets unmodified documents fall through without a dialog or a
           // save.
           int option = JOptionPane.NO_OPTION;
           
           if(coedDocument.modified()){
               option = JOptionPane.showConfirmDialog(
                   view,
                   "The file " + coedDocument.getName() + " was modified. \nDo you want to save alterations ?",
                   "SAVE " + coedDocument.getName() + "?", JOptionPane.YES_NO_CANCEL_OPTION,
                   JOptionPane.QUESTION_MESSAGE);
           }
           
           
           if (option == JOptionPane.YES_OPTION) {
               try {
                   // This saves through the manager right after the document was made current.
                   view.getApplicationModel().getDocManager().saveDocument();
               } catch (Exception e) {
                   // A failed save is reported in the status bar and the application stays open.
                   view.setStatus(e.getMessage());
                   return;
               }
           }else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
               return;
       }
       
       
       
       //Saliendo 
       view.setVisible(false);
       // This is reached only when no document led to an early return.
       System.exit(0);
   }

   ApplicationView view;
   
}
