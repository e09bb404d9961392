/*
 * Builds the main editor window and holds the action objects that other view classes look up
 * through its getters. The constructor creates the menus first, which also creates the file, edit
 * and add actions. It then builds the toolbar, which reuses those actions and creates the pipe and
 * run actions, and finally the tabbed document area. ActionsStateManager is created only after
 * every action exists, because its constructor reads all action groups from this frame. It is then
 * registered on the document manager so that document changes reach it.
 */
package br.usp.ime.coed.view;

import br.usp.ime.coed.action.ExitWindowAction;
import br.usp.ime.coed.action.RunPipelineAction;
import br.usp.ime.coed.action.addMenu.AddAction;
import br.usp.ime.coed.action.edit.EditMenuActions;
import br.usp.ime.coed.action.edit.RedoAction;
import br.usp.ime.coed.action.edit.UndoAction;
import br.usp.ime.coed.action.fileMenu.FileMenuActions;
import br.usp.ime.coed.action.pipe.AddPipeAction;
import br.usp.ime.coed.action.tabbedPane.TabbedPaneChangedAction;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.model.CoedDocumentManager;
import br.usp.ime.coed.model.ComponentType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class ApplicationView extends JFrame {
    private ApplicationModel model;
    private JMenuBar mainMenu;

    private JMenu fileMenu;
    private JMenu editMenu;
    private JMenu selectionMenu;
    private JMenu addMenu;
    private JMenu runMenu;
    private JMenu helpMenu;

    private JToolBar tools;
    private JToolBar addTools;
    private JToolBar.Separator toolBarSeparator =
        new JToolBar.Separator(new Dimension(3, 23));

    private FileMenuActions fileActions;
    private EditMenuActions editActions;
    private List addActions;

    private AddPipeAction addPipeAction;

    private TabbedPane tabPane;
    private JLabel status;

    private ActionsStateManager stateManager;

    private RunPipelineAction runAction;


    public ApplicationView(ApplicationModel model) {
        super(model.getName());
        this.setIconImage(model.getIcon().getImage());
        this.model = model;
        this.setSize(new Dimension(800, 600));
        toolBarSeparator.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        addWindowListener(new ExitWindowAction(this));

        // addTools must exist before createMainMenu, because createAddMenu puts each add action on
        // this toolbar as well as in the menu.
        addTools = new JToolBar();

        // createToolBar uses fileActions and editActions, which only createMainMenu sets, so this
        // order must be kept.
        createMainMenu();
        createToolBar();
        createTabbedPane();
        
        // Must follow createToolBar, because ActionsStateManager reads addPipeAction and
        // runAction, which are created there.
        stateManager = new ActionsStateManager(this);
        model.getDocManager().addObserver(stateManager);
    }

    /**
     * Puts the tab pane above the add-component toolbar in a vertical box in the centre of the
     * frame, with the status label along the bottom.
     */
    private void createTabbedPane() {
        CoedDocumentManager manager = model.getDocManager();
        tabPane = new TabbedPane(this,manager);

        Box container = Box.createVerticalBox();
        Box h;
        
        h = Box.createHorizontalBox();
        
        Box.createGlue();
        
        container.setBorder(new CompoundBorder(new EmptyBorder(5, 0, 0, 5),
                new EtchedBorder(EtchedBorder.LOWERED)));
        tabPane.setPreferredSize(new Dimension(800, 600));
        // Overrides the size set in the constructor, so the window opens 900 by 600.
        this.setSize(new Dimension(900, 600));
        // A single space rather than empty text keeps the label's height, so the status line does
        // not collapse.
        status = new JLabel(" ");

        addTools.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        addTools.setFloatable(false);
        
        
        container.add(tabPane);
        h.add(addTools);
        container.add(h);
        this.getContentPane().add(container, BorderLayout.CENTER);
        this.getContentPane().add(status, BorderLayout.SOUTH);

        tabPane.addChangeListener(new TabbedPaneChangedAction(tabPane));

    }

    private void createToolBar() {
        tools = new JToolBar(SwingConstants.HORIZONTAL);

        addPipeAction = new AddPipeAction(model, this);
        
        runAction = new RunPipelineAction(this);
        
        tools.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        tools.setFloatable(false);

        // Action groups are laid out in the order file, pipe, edit, run, with a separator between
        // each.
        fileActions.addTo(tools);
        tools.addSeparator();
        addPipeAction.addTo(tools);
        tools.addSeparator();
        editActions.addTo(tools);
        tools.addSeparator();
        runAction.addTo(tools);
        
        getContentPane().add(tools, BorderLayout.NORTH);
    }

    private void createMainMenu() {
        mainMenu = new JMenuBar();

        createFileMenu();
        createEditMenu();
        createAddMenu();
        createRunMenu();
        createHelpMenu();

        setJMenuBar(mainMenu);
    }

    private void createHelpMenu() {
    }

    private void createRunMenu() {
    }

    /**
     * Creates one AddAction per component type in the model's iteration order. The same action
     * object goes into both the Add menu and the addTools toolbar, so enabling or disabling it
     * changes both.
     */
    private void createAddMenu() {
        Iterator it = model.getComponentsType().iterator();

        addMenu = new JMenu("Add");
        addMenu.setMnemonic(KeyEvent.VK_A);

        addActions = new ArrayList();
        AddAction currentAction;

        while (it.hasNext()) {
            currentAction = new AddAction((ComponentType) it.next(), this);
            currentAction.addTo(addMenu);
            addActions.add(currentAction);
            currentAction.addTo(addTools);

        }

        mainMenu.add(addMenu);
    }

    private void createEditMenu() {
        editMenu = new JMenu("Edit");
        editMenu.setMnemonic(KeyEvent.VK_E);

        editActions = new EditMenuActions(this);
        editActions.addTo(editMenu);

        mainMenu.add(editMenu);
    }

    private void createFileMenu() {
        fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);

        fileActions = new FileMenuActions(model, this);
        fileActions.addTo(fileMenu);

        mainMenu.add(fileMenu);
    }

    public TabbedPane getTabPane() {
        return tabPane;
    }

    public void setTabPane(TabbedPane tabPane) {
        this.tabPane = tabPane;
    }

    public ApplicationModel getApplicationModel() {
        return model;
    }

    public void setStatus(String string) {
        status.setText(string);
    }

    public RedoAction getRedoAction() {
        return editActions.getRedo();
    }

    public UndoAction getUndoAction() {
        return editActions.getUndo();
    }

    /**
     * Switches whole menus, separately from the actions' own enabled state. Toolbar buttons are
     * not affected by this method.
     */
    public void setMenusEnable( boolean enable ) {
        editMenu.setEnabled(enable);
        fileMenu.setEnabled(enable);
        addMenu.setEnabled(enable);
    }

    public FileMenuActions getFileMenuActions() {
        return fileActions;
    }

    public List getAddActions() {
        return addActions;
    }

    /**
     * Applies b to the menus and to the state manager's actions. The edit actions themselves, and
     * their toolbar buttons, are left unchanged.
     */
    public void setAllActionEnable(boolean b) {
        setMenusEnable(b);
        stateManager.setAllEnable(b);
    }

	public AddPipeAction getAddPipeAction() {
		return addPipeAction;
	}

	public ActionsStateManager getStateManager() {
		return stateManager;
	}

	public EditMenuActions getEditMenuActions() {
		return editActions;
	}

	public RunPipelineAction getRunAction() {
		return runAction;
	}

}
