package br.usp.ime.coed.view;

import br.usp.ime.coed.ReadEgeneConfiguration;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.model.ComponentType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Form that asks and make changes on wanted parameters.
 * Optional and mandatory parameters are divided in two differents panes.
 * A file path can be pasted into the fields from a popup menu.
 */
public class IconValuesForm extends JFrame{

	/** OK button */
	private JButton ok;

	/** Cancel button */
	private JButton cancel;

	/** Optional fields in the form. */
	private JTextField[] optionalFields;

	/** Mandatory fields in the form. */
	private JTextField[] mandatoryFields;

	/** Mandatory fields names. */
	private String[] mandatoryFieldNames;

	/** Optional fields names. */
  	private String[] optionalFieldNames;

	/** Text field to put de phase name of the component */
  	private JTextField phaseNameField;
  
	/**
	 * One shared "Find File" popup is attached to every parameter field.
	 */
	JPopupMenu popUpMenu;

	/** Type of icon. */
	private ComponentType type;

	/** The icon representing this component. */
	private GraphicalIconElement icon;

	/** Actual pane. */
	private GraphicPane pane;

	/** Actual model. */
	private ApplicationModel model;

	/** Actual view. */
	private ApplicationView view;
	/**
	 * Starts true. makeForm sets it false when any mandatory field has no stored value, and
	 * createButtons reads it, so makeForm must run before createButtons.
	 */
	private boolean beginEnable;


   /**
	* Constructor for form.
    * Gets the parameters from the GraphicalComponent and show the form.
	*/
	public IconValuesForm(GraphicalIconElement icon,ApplicationView view) {
      // The pane is the one selected at construction, and OK writes to its document even if the
      // user switches tabs later.
      super("Edit the " + icon.getComponent().getType().getName() + " component");
      this.type = icon.getComponent().getType();
      this.icon = icon;
      this.pane = view.getTabPane().getSelectedGraphicPane();
      this.view = view;
      this.model= view.getApplicationModel();
      beginEnable = true;
      formatWindow();
    }

    /**
	  * Formats this windows.
	  */
    private void formatWindow(){

      JMenu menu = new JMenu();
      FormattedAction pasteAction = new FormattedAction("Find File", 'f'){
        public void actionPerformed(ActionEvent event){
          // The right-click handlers request focus on the clicked field, so the focus owner is
          // normally the field the popup was opened on.
          Component focused = getFocusOwner();
          if(focused == null) return;
          try{
           // A focus owner that is not a text field throws here, and the catch below ignores it.
           JTextField txtField = (JTextField)focused;
           JFileChooser chooser = new JFileChooser();
           // Files and directories are both accepted. The absolute path replaces the field's whole
           // text.
           chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
           int ret = chooser.showDialog(txtField, "Paste");
           if (ret == JFileChooser.APPROVE_OPTION)
             txtField.setText(chooser.getSelectedFile().getAbsolutePath());
          }catch(ClassCastException cce){
                /* Focus isn't on a text field. Do nothing. */
          }
        }
      };

      popUpMenu = new JPopupMenu();
      pasteAction.addTo(this.popUpMenu);

      // Retrieve optional and mandatory information for this component.
      ReadEgeneConfiguration reader = ReadEgeneConfiguration.getInstance();
      Map mandatoryParameters = reader.getMandatoryParameters(type.getName());
      Map optionalParameters = reader.getOptionalParameters(type.getName());
      int attrsSize = mandatoryParameters.size()+optionalParameters.size();

      // Runs before createButtons because it sets beginEnable, which decides the initial OK state.
      Box fieldsPanel = makeForm(icon, mandatoryParameters, optionalParameters);

      // Create a panel for the buttons.
      JPanel buttons = new JPanel();
      buttons.setLayout(new FlowLayout(FlowLayout.TRAILING));

      // Ok and cancel.
      createButtons();
      // The window's close box acts as Cancel, so the view's actions are enabled again.
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent event) {
          cancel.doClick();
        }
      });
      // With no mandatory parameters OK is enabled, whatever the phase field holds.
      if(mandatoryParameters.size()==0)
        ok.setEnabled(true);
      ok.setMnemonic('k');
      cancel.setMnemonic('c');

      buttons.add(ok);
      buttons.add(cancel);

      // Make the window.
      Container window = getContentPane();
      window.setLayout(new BorderLayout());

      // Get the screen width and height.
      Dimension screenSize  = getToolkit().getScreenSize();
    
      Box everyBox = Box.createVerticalBox();

      JScrollPane formScroll = new JScrollPane(fieldsPanel);
      formScroll.setBorder(null);
      everyBox.add(formScroll);
      everyBox.add(buttons);

      window.add(addMargin(everyBox, 10));
      pack();
      // Runs after pack(), when fieldsPanel has a real height. Height = form height + 90, capped
      // at screen height - 25. For example, a 400 px form gives 490, and on a 768 px screen the
      // cap is 743. The width is fixed at 500.
      int w = Math.min(fieldsPanel.getHeight()+90, (int)screenSize.getHeight()-25);
      centralizeOnScreen(500,w);

      setResizable(false);
      setVisible(true);
    }

	/**
	 * Centralize the form in the screen.
     * 
     * @param w width of the form.
     * @param h height of the form.
	 */
    private void centralizeOnScreen(int w, int h){
		// Get the size of the screen.
		Dimension screenSize  = getToolkit().getScreenSize();
   
		// Center the application window.
		setBounds((int) (screenSize.getWidth()-w)/2, (int) (screenSize.getHeight()-h)/2, w, h);
    }

	/**
	 * Create the buttons of the form and define its actions.
	 */
	private void createButtons() {
		// Add the ok button.
		this.ok = new JButton("OK");
        // The initial state comes from makeForm. Later edits are handled by FieldListener.
        if(beginEnable) ok.setEnabled(true); else ok.setEnabled(false);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Map mandatoryValues = new HashMap();
				// Names and fields are parallel arrays filled at the same index in makeForm. Blank
				// fields are stored as empty strings, not left out.
				for (int i = 0; i < mandatoryFields.length; i++)
					mandatoryValues.put(mandatoryFieldNames[i], mandatoryFields[i].getText());
				Map optionalValues = new HashMap();
				for (int i = 0; i < optionalFields.length; i++)
					optionalValues.put(optionalFieldNames[i], optionalFields[i].getText());

		    String t = phaseNameField.getText();

				// The stored values are replaced before the memento is taken, so the saved state
				// already includes this edit.
				icon.getComponent().setMandatoryValues(mandatoryValues);
				icon.getComponent().setOptionalValues(optionalValues);
        icon.getComponent().setPhase(t);
				IconValuesForm.this.dispose();
        IconValuesForm.this.model.getDocManager().getDocumentCareTaker(pane.getDocument()).addMemento(pane.getDocument().createMemento());

        // A component that is already in the document is not added again. A newly created
        // component is added on its first OK.
        if(!pane.getDocument().getAllComponents().contains(IconValuesForm.this.icon.getComponent()))
          pane.getDocument().addComponent(IconValuesForm.this.icon.getComponent());
        // OK and Cancel both re-enable the view's actions and notify the document manager's
        // observers.
        view.setAllActionEnable(true);
        view.getApplicationModel().getDocManager().updateObserver();
			}
		});

		// Add the cancel button.
		this.cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                // Cancel leaves the component unchanged, and a component not yet in the document
                // is not added.
                view.setAllActionEnable(true);
                view.getApplicationModel().getDocManager().updateObserver();
			IconValuesForm.this.dispose();
			
			}
		});
	}

    /**
	 * A listener for fields that checks if all mandatory field have values, so
     * to enable the OK button.
	 */
    private class FieldListener implements DocumentListener{
			public void changedUpdate(DocumentEvent e) { changed();	}
			public void insertUpdate(DocumentEvent e) { changed(); }
			public void removeUpdate(DocumentEvent e) { changed(); }

			private void changed() {
				// OK stays enabled only while every mandatory field and the phase field hold
				// non-whitespace text.
				for (int i = 0; i < mandatoryFields.length; i++)
					if (mandatoryFields[i].getText().trim().equals("")) {
						ok.setEnabled(false);
						return;
					}
        if (phaseNameField.getText().trim().equals("")) {
          ok.setEnabled(false);
          return;
        }
				ok.setEnabled(true);
			}
	}


	/**
	 * Create the parameter fields of the form based on the the parameter informations.
	 * @param mandatoryParameters table with the mandatory parameters.
	 * @param optionalParameters table with the optional parameters.
	 * @return the Box containing the fields.
	 */
	private Box makeForm(GraphicalIconElement icon, Map mandatoryParameters, Map optionalParameters) {

		Box window = Box.createVerticalBox();
		Box mandatoryBox = Box.createVerticalBox();
		Box optionalBox = Box.createVerticalBox();

		Set mandatoryDescriptions = mandatoryParameters.keySet();
		Iterator descriptionIterator = mandatoryDescriptions.iterator();

    phaseNameField = new JTextField(icon.getComponent().getPhase());
		phaseNameField.getDocument().addDocumentListener(new FieldListener());
		mandatoryBox.add(new JLabel("PHASE:"));
    mandatoryBox.add(phaseNameField);
		this.mandatoryFields = new JTextField[mandatoryDescriptions.size()];
    this.mandatoryFieldNames = new String[mandatoryDescriptions.size()];
		for (int i=0; i < mandatoryFields.length; i++) {

			// Field order follows the iteration order of the map's key set.
			mandatoryFieldNames[i] = (String) descriptionIterator.next();
			JLabel descriptionLabel = new JLabel(mandatoryFieldNames[i]+":");
			mandatoryBox.add(descriptionLabel);

			JTextField txtField = new JTextField((String) mandatoryParameters.get(mandatoryFieldNames[i]));
        //Fill the field with the last value
			String parameterValue = (String) icon.getComponent().getMandatoryValues().get(mandatoryFieldNames[i]);
			if(parameterValue != null) txtField.setText(parameterValue);
        // A missing or blank stored value makes OK start disabled.
        if(parameterValue==null||parameterValue.trim().equals(""))
          beginEnable = false;
			txtField.getDocument().addDocumentListener(new FieldListener());

			txtField.add(popUpMenu);
			txtField.addMouseListener(new MouseAdapter(){

				public void mouseClicked(MouseEvent e) {
					// Only the right button opens the popup. The click also requests focus so that
					// "Find File" fills this field.
					if(e.getButton() == MouseEvent.BUTTON3) {
						popUpMenu.show(e.getComponent(), e.getX(), e.getY());
						e.getComponent().requestFocus();
					}
				}
			});

			mandatoryBox.add(txtField);
			mandatoryFields[i] = txtField;
			mandatoryBox.add(Box.createVerticalStrut(5));
		}

    Box mandatory = addMargin(mandatoryBox, 10);
		mandatory.setBorder(new TitledBorder("Mandatory fields"));

		Set optionalDescriptions = optionalParameters.keySet();
		descriptionIterator = optionalDescriptions.iterator();

		this.optionalFields = new JTextField[optionalDescriptions.size()];
    this.optionalFieldNames = new String[optionalDescriptions.size()];
		for (int i=0; i<optionalFields.length; i++) {
			optionalFieldNames[i] = (String)descriptionIterator.next();
			JLabel descriptionLabel = new JLabel(optionalFieldNames[i]+":");
			optionalBox.add(descriptionLabel);
			JTextField txtField = new JTextField((String)optionalParameters.get(optionalFieldNames[i]));
        // A field keeps the default text from the parameter map unless the component already
        // stores a value for that key, even a blank one.
        if(icon.getComponent().getOptionalValues().containsKey(optionalFieldNames[i]))
          txtField.setText((String)icon.getComponent().getOptionalValues().get(optionalFieldNames[i]));

			txtField.add(popUpMenu);
			txtField.addMouseListener(new MouseAdapter(){

				public void mouseClicked(MouseEvent e) {
					if(e.getButton() == MouseEvent.BUTTON3) {
						popUpMenu.show(e.getComponent(), e.getX(), e.getY());
						e.getComponent().requestFocus();
					}
				}
			});

			optionalBox.add(txtField);
			optionalFields[i] = txtField;
			optionalBox.add(Box.createVerticalStrut(5));
		}

		Box optional = addMargin(optionalBox, 10);
		optional.setBorder(new TitledBorder("Optional fields"));

		if ((mandatoryFields.length == 0) || (optionalFields.length == 0)) {

			if ((mandatoryFields.length != 0) && (optionalFields.length == 0)) {
				window.add(mandatory);
			} else if ((mandatoryFields.length == 0) && (optionalFields.length != 0)) {
				window.add(mandatory);
				window.add(optional);
			} else
				window.add(mandatory);

		} else {
			// When both kinds of fields exist, a 5 px gap separates the two boxes.
			window.add(mandatory);
			window.add(Box.createVerticalStrut(5));
			window.add(optional);
		}
		return window;
	}

	/**
	 * Add a margin to a window Box.
	 * @param content content that will received a margin.
	 * @param margin size of the margin on every side.
	 * @return A new Box with a margin.
	 */
	private Box addMargin(Box content, int margin) {
		// Puts a strut on every side, so margin 10 adds 20 px to both width and height.
		Box margined = Box.createVerticalBox();
		margined.add(Box.createVerticalStrut(margin));
		margined.add(content);
		margined.add(Box.createVerticalStrut(margin));

		Box everything = Box.createHorizontalBox();
		everything.add(Box.createHorizontalStrut(margin));
		everything.add(margined);
		everything.add(Box.createHorizontalStrut(margin));
		return everything;
	}

}
