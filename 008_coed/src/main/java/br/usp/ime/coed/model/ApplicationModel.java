/*
 * Holds application-wide state: the window name, the component types listed by the EGene
 * configuration, the application icon, the document manager and the transfer area manager. The
 * constructor creates every part, and each is exposed through plain getters and setters used by
 * the actions and behaviours.
 */
package br.usp.ime.coed.model;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.ReadEgeneConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class ApplicationModel {
    private String name = "EGene configuration editor";
    private List componentsType;
    private ImageIcon icon;
    private CoedDocumentManager docManager;
    private TransferAreaManager transferAreaManager;
    
    public ApplicationModel(){        
        docManager = new CoedDocumentManager();
        // The empty list is replaced straight away by the configuration's icon list.
        componentsType=new ArrayList();
        componentsType=ReadEgeneConfiguration.getInstance().iconList();
        // The icon is loaded from images/e.gif under the directory reported by Main, so that
        // directory must be resolvable when the model is built.
        icon = new ImageIcon(Main.getInstance().getEgeneDir()+"/images/e.gif");
        transferAreaManager=new TransferAreaManager();
    }
    
    public ImageIcon getIcon() {
        return icon;
    }
    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public List getComponentsType() {
        return componentsType;
    }
    public void setComponentsType(List componentsType) {
        this.componentsType = componentsType;
    }
    public CoedDocumentManager getDocManager() {
        return docManager;
    }
    public void setDocManager(CoedDocumentManager docManager) {
        this.docManager = docManager;
    }
    public TransferAreaManager getTransferAreaManager() {
        return transferAreaManager;
    }
    public void setTransferAreaManager(TransferAreaManager transferAreaManager) {
        this.transferAreaManager = transferAreaManager;
    }    
}
