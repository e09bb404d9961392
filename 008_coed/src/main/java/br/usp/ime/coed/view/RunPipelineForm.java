package br.usp.ime.coed.view;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.utils.RunPipeline;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Frame that collects the fields a RunPipeline needs and shows itself as soon as it is built. RUN
 * stays disabled while any mandatory field is blank.
 */
public class RunPipelineForm extends JFrame {

	private JButton ok;
	private JButton cancel;
	private JTextField[] optionalFields;
	private JTextField[] mandatoryFields;
	private String[] mandatoryFieldNames;
	private String[] optionalFieldNames;
	JPopupMenu popUpMenu;
	private ApplicationView view;
	private RunPipeline pipe;
	private boolean beginEnable = false; /* verify button because 
										mandatoryFields have blank property */
	private static String initialWorkDirectory = "";
	
	/**
	 * Creates a new instance of RunPipelineForm  
	 */
	public RunPipelineForm(RunPipeline pipe, ApplicationView window) {
		super("Running pipeline " + pipe.getCoedDocument().getPipelineName());
		this.pipe = pipe;
		this.view = window;
		formatWindow();
	}

	private void formatWindow() {
		//------ PopUpMenu ------
		JMenu editMenu = new JMenu();
		// Fills whichever component has focus with the absolute path of a chosen directory. If the
		// focus owner is not a text field, the ClassCastException is swallowed and nothing
		// happens.
		FormattedAction findAction = new FormattedAction("Find File", 'f') {
			public void actionPerformed(ActionEvent event) {
				Component owner = getFocusOwner();
				if (owner != null) {
					try {
						JTextField textField = (JTextField) owner;
						JFileChooser fileChooser = new JFileChooser();
						fileChooser
								.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						int ret = fileChooser.showDialog(textField, "Paste");
						if (ret == JFileChooser.APPROVE_OPTION) {
							textField.setText(fileChooser.getSelectedFile()
									.getAbsolutePath());
						}
					} catch (ClassCastException e) {

					}
				}
			}
		};
		popUpMenu = new JPopupMenu();
		findAction.addTo(popUpMenu);
		//------ PopUpMenu ------			

		// -- begin of the mandatory and optional fields
		Map mandatoryFieldsMap = new HashMap();
		Map optionalFieldsMap = new HashMap();
		// initialWorkDirectory is static, so the work directory from the last RUN prefills every
		// later form. It starts empty, which keeps RUN disabled.
		mandatoryFieldsMap.put("work directory", initialWorkDirectory);
		optionalFieldsMap.put("standard output file", "bigou.out");
		optionalFieldsMap.put("standard error file", "bigou.err");
		int size = mandatoryFieldsMap.size() + optionalFieldsMap.size();

		// -- begin mandatoryFields
		mandatoryFields = new JTextField[mandatoryFieldsMap.keySet().size()];
		mandatoryFieldNames = new String[mandatoryFieldsMap.keySet().size()];
		// -- begin optionalFields
		optionalFields = new JTextField[optionalFieldsMap.keySet().size()];
		optionalFieldNames = new String[optionalFieldsMap.keySet().size()];
		// -- adding form
		Box form = makeForm(mandatoryFieldsMap, optionalFieldsMap);
		// -- adding buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		createButtons();
		// The prefilled text is set before any DocumentListener is attached, so no change event
		// fires. RUN must be enabled here by hand. This checks length, not trimmed text.
		if(initialWorkDirectory.length()>0) ok.setEnabled(true);
		ok.setMnemonic('k');
		cancel.setMnemonic('c');
		buttonPanel.add(ok);
		buttonPanel.add(cancel);
		// ------ Windows Layout ------
		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		Toolkit toolkit = getToolkit();
		Dimension screenSize = toolkit.getScreenSize();

		// -- I need to pack into a Box here to avoid
		// -- spreading out the button panel
		Box contentBox = Box.createVerticalBox();
		JScrollPane bigou = new JScrollPane(form);
		
		// -- try to remove the border of the scrolledpane
		bigou.setBorder(null);
		contentBox.add(bigou);
		contentBox.add(buttonPanel);
		content.add(addMargin(contentBox, 10));

		// pack() must come first so that form.getHeight() holds a laid-out value.
		pack();
		// Height is the form plus 90, capped at screen height minus 25. A 300 px form gives 390;
		// on a 768 px screen the cap is 743.
		centralizeOnScreen(500, Math.min(form.getHeight() + 90, (int) screenSize.getHeight() - 25));		
		setResizable(false);
		setVisible(true);
	}

	/**
	 * With a 1280x800 screen and a 500x390 window, the origin is (390, 205).
	 */
	private void centralizeOnScreen(int width, int height) {
		Toolkit toolkit = getToolkit();
		Dimension screenSize = toolkit.getScreenSize();		
		this.setBounds((int) (screenSize.getWidth() - width) / 2,
				(int) (screenSize.getHeight() - height) / 2, width,
				height);
	}

	private void createButtons() {
		ok = new JButton("RUN");
		if(beginEnable == true) ok.setEnabled(true);
		else ok.setEnabled(false);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) 
			{							
				// Each mandatory value is also kept in the static initialWorkDirectory. With
				// several mandatory fields, the last one wins.
				for (int i = 0; i < mandatoryFields.length; i++) {
					pipe.setField(mandatoryFieldNames[i], mandatoryFields[i]
							.getText());
					initialWorkDirectory = mandatoryFields[i].getText();
				}
				for (int i = 0; i < optionalFields.length; i++) {
					pipe.setField(optionalFieldNames[i], optionalFields[i]
							.getText());
				}
				// The form is disposed and the view's actions re-enabled before runPipeline. A
				// failure therefore leaves the application usable and is only reported through the
				// status line and a dialog.
				RunPipelineForm.this.dispose();
				view.setAllActionEnable(true);
				view.getApplicationModel().getDocManager().updateObserver();//enable the actions
				try {
					pipe.runPipeline();
					view.setStatus("pipeline initialized");
					JOptionPane.showMessageDialog(view, "Your pipeline is executing.\n");
				}catch (Exception e){
					view.setStatus(e.getMessage());
					JOptionPane.showMessageDialog(view, "Your pipeline is not executing, something wrong.\n"+e.getMessage());
				}
			}
		});
		// Cancel writes nothing to pipe and leaves initialWorkDirectory unchanged.
		cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				view.setAllActionEnable(true);
				view.getApplicationModel().getDocManager().updateObserver();//enable the actions
				RunPipelineForm.this.dispose();
			}
		});
	}

	/*
	 * Calls an auxiliar method for each type of fields (mandatory or
	 * non-mandatory)(the auxiliar method is ugly). Returns nil if there are no
	 * fields, or a box with, at most, 2 boxes for the different kind of fields.
	 */
	private Box makeForm(Map mandatoryFieldsList, Map optionalFieldsList) {
		Box content = Box.createVerticalBox();
		Box mandatoryFields = Box.createVerticalBox();
		Box optionalFields = Box.createVerticalBox();

		// -- mandatory fields
		Iterator name = mandatoryFieldsList.keySet().iterator();
		// Only mandatory fields get a FieldListener, so edits to optional fields never change
		// RUN's state.
		for (int i = 0; i < this.mandatoryFields.length; i++) {
			// - add the field name to the labels array
			mandatoryFieldNames[i] = (String) name.next();
			// - make the labels
			mandatoryFields.add(new JLabel(mandatoryFieldNames[i]
					+ ":"));
			// - make the text fields
			String value = (String) mandatoryFieldsList
					.get(mandatoryFieldNames[i]);
			JTextField aField = new JTextField(value);
			Document doc = aField.getDocument();
			FieldListener mandatoryFieldListener = new FieldListener();
			doc.addDocumentListener(mandatoryFieldListener);
			aField.add(popUpMenu);					
			aField.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON3) {
						popUpMenu.show(e.getComponent(), e.getX(),
								e.getY());
						// Focus moves to the clicked field so that Find File, which acts on the
						// focus owner, fills that field.
						e.getComponent().requestFocus();
					}
				}
			});
			mandatoryFields.add(aField);
			// - save the all mandatory fields
			this.mandatoryFields[i] = aField;
			// - make vertical gap
			mandatoryFields.add(Box.createVerticalStrut(5));
		}

		Box mandBox = addMargin(mandatoryFields, 10);
		TitledBorder mandBorder = new TitledBorder("Mandatory fields");
		mandBox.setBorder(mandBorder);

		// -- optional fields
		Set tempoSet = optionalFieldsList.keySet();
		name = tempoSet.iterator();
		// These arrays are reallocated here at the same size as in formatWindow. The instances
		// created there are discarded.
		this.optionalFields = new JTextField[tempoSet.size()];
		optionalFieldNames = new String[tempoSet.size()];
		for (int i = 0; i < this.optionalFields.length; i++) {
			// - add the field name to the labels array
			optionalFieldNames[i] = (String) name.next();
			// - make the labels
			optionalFields
					.add(new JLabel(optionalFieldNames[i] + ":"));
			// - make the text fields
			String value = (String) optionalFieldsList
					.get(optionalFieldNames[i]);
			JTextField aField = new JTextField(value);
			aField.add(popUpMenu);
			aField.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON3) {
						popUpMenu.show(e.getComponent(), e.getX(),
								e.getY());
						e.getComponent().requestFocus();
					}
				}
			});
			optionalFields.add(aField);
			// - save the all optional fields
			this.optionalFields[i] = aField;
			// - make vertical gap
			optionalFields.add(Box.createVerticalStrut(5));
		}

		Box optionBox = addMargin(optionalFields, 10);
		TitledBorder optiBorder = new TitledBorder("Optional fields");
		optionBox.setBorder(optiBorder);
		// -- adding fields into the content
		if (this.mandatoryFields.length != 0
				&& this.optionalFields.length != 0) { // there are mandatory
			// fields and optional
			// fields

			content.add(mandBox);
			content.add(Box.createVerticalStrut(5));
			content.add(optionBox);
			return content;
		}
		if (this.mandatoryFields.length != 0
				&& this.optionalFields.length == 0) { // there are mandatory
			// fields
			// and there isn't
			// optional fields
			content.add(mandBox);
			return content;
		}
		if (this.mandatoryFields.length == 0
				&& this.optionalFields.length != 0) { // other way around
			content.add(mandBox);
			content.add(optionBox);
			return content;
		}
		return null; // -- no field!?
	}

	/* It's a auxiliar method. I really need a better design. */
	private Box addMargin(Box component, int margin) {
		Box boxAux = Box.createVerticalBox();
		boxAux.add(Box.createVerticalStrut(margin));
		boxAux.add(component);
		boxAux.add(Box.createVerticalStrut(margin));
		Box content = Box.createHorizontalBox();
		content.add(Box.createHorizontalStrut(margin));
		content.add(boxAux);
		content.add(Box.createHorizontalStrut(margin));
		return content;
	}

	/**
	 * Any edit re-checks every mandatory field. RUN is enabled only if none of them is empty after
	 * trimming.
	 */
	private class FieldListener implements DocumentListener {
		public void changedUpdate(DocumentEvent event) {
			changed();
		}

		public void insertUpdate(DocumentEvent event) {
			changed();
		}

		public void removeUpdate(DocumentEvent event) {
			changed();
		}

		private void changed() {
			for (int i = 0; i < mandatoryFields.length; i++) {
				// -- empty field found
				String value = mandatoryFields[i].getText();
				if (value.trim().equals("")) {
					ok.setEnabled(false);
					return;
				}
			}
			// -- nothing is empty
			ok.setEnabled(true);
		}
	}

}
