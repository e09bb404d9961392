/*
 * Keeps the document manager's current document in step with the selected tab, then tells that
 * document's undo caretaker it is active so its observers can refresh.
 */
package br.usp.ime.coed.action.tabbedPane;

import br.usp.ime.coed.model.CoedDocumentManager;
import br.usp.ime.coed.view.TabbedPane;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabbedPaneChangedAction implements ChangeListener {
    private TabbedPane tp;
    private CoedDocumentManager docM;
    
    public TabbedPaneChangedAction(TabbedPane tp){
        this.tp=tp;
        docM=tp.getDocumentManager();        
    }
    public void stateChanged(ChangeEvent e) {
        // If no document is selected or the lookup fails, the current document becomes null
        // instead of still pointing at the previous tab.
        try{
            docM.setCurrentDocument(tp.getSelectedDocument());            
            docM.getDocumentCareTaker(tp.getSelectedDocument()).notifyActive();
        }catch (IllegalAccessError iae){
            docM.setCurrentDocument(null);
        }catch (NullPointerException nll){
            docM.setCurrentDocument(null);
        }
    }
}
