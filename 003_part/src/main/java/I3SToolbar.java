/*
 * Builds a Swing toolbar whose buttons send their action command strings back to this object,
 * which hands each command to the shared I3S.sp panel or to I3S helpers. createToolBar must run
 * before any other method, because it creates every component the other methods touch. The cl list
 * records the interactive controls in toolbar order, and setEnabled uses the pointer button's
 * position in that list to tie later controls to edit mode. Three flags mirror edit mode,
 * foreground or background pixel selection, and which overlay is shown, while swapped icons show
 * the current choice.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * i3S embedded toolbar class.
 */
public class I3SToolbar implements ActionListener, ChangeListener
{
	/**
	 * Enabled shows the change indicator icon; disabled shows its greyed variant, so enabled state
	 * alone carries the meaning.
	 */
	private JLabel altMark = null;
	private JTextField zoomString = null;
	private JTextField messages = null;
	private JButton pointer = null;
	private JButton delete = null;
	private JButton info = null;
	private JButton fgpix = null;
	private JButton bgpix = null;
	private JButton segm = null;
	private JButton segView = null;
	private JButton keyView = null;
	private JSlider transparency = null;
	
	
	/**
	 * Edit-mode flag, starting false to match the edit-only controls starting disabled; only the
	 * Pointer action flips it, and it is never read back from the panel, so it must stay in step
	 * with I3S.sp.toggleEditMode.
	 */
	private boolean inputToggle = false;
	/**
	 * Starts true to match the selected foreground icon fgS.png set in createToolBar.
	 */
	private boolean fgToggle = true;
	/**
	 * Starts true to match the selected crossS.png icon given to segView.
	 */
	private boolean vwToggle = true;
	
	/**
	 * Holds 15 controls in the order they are added; zoomString, altMark and messages are left
	 * out, so setEnabled never touches them.
	 */
	private ArrayList<JComponent> cl = null;
	
	I3SToolbar()
	{
		cl = new ArrayList<JComponent>();
	}
	/**
	 * Defines the toolbar including initial default actions.
	 * 
	 * @return the newly created JToolBar instance
	 */
	JToolBar createToolBar()
	{
		// Generate the toolbar. Each icon represents a button with a descriptive text 
		// and link to a menu option.
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setBackground(new Color(204, 204, 204));

		// Each action command string given here must match the literal that actionPerformed
		// compares against, or the click does nothing.
		cl.add(addButton(toolbar, "Open.png", null, "Open file", "Open a new file", true));
		cl.add(addButton(toolbar, "Save.png", null, "Save file", "Save the current file", true));
		cl.add(addButton(toolbar, "Print.png", null, "Print", "Print the current individual", true));
		JButton button = addButton(toolbar, "Search.png", null, "Search", "Pop-up search window", true);
		button.setMnemonic(KeyEvent.VK_S);
		cl.add(button);
		
		toolbar.addSeparator(new Dimension(10, 0));
		cl.add(addButton(toolbar, "PlusK.png", null, "ZoomIn", "Zoom in", true));
		cl.add(addButton(toolbar, "MinusK.png", null, "ZoomOut", "Zoom out", true));
		
		toolbar.addSeparator(new Dimension(3, 0));
		// Kept disabled so it is display-only; setZoomPercentage is what changes its text.
		zoomString = new JTextField("100%", 4);
		zoomString.setToolTipText("Percentage zoom");
		zoomString.setMaximumSize(new Dimension(40, 20));
		zoomString.setMinimumSize(new Dimension(40, 20));
		zoomString.setEnabled(false);
		toolbar.add(zoomString);

		toolbar.addSeparator(new Dimension(10, 0));
		// The pointer button starts enabled with no separate disabled icon; actionPerformed swaps
		// its icon between Pointer.png and PointerD.png.
		pointer = addButton(toolbar, "PointerD.png", null, "Pointer", "Toggle edit mode", true);
		pointer.setMnemonic(KeyEvent.VK_P);
		
		cl.add(pointer);
		// From here on, the buttons start disabled until edit mode is switched on.
		info = addButton(toolbar, "Info.png", "InfoD.jpg", "Comment", "Edit the metadata", false);
		cl.add(info);
		delete = addButton(toolbar, "delete.jpg", "deleteD.jpg", "delete ROI", "Delete the region of interest and key points", false);
		cl.add(delete);

		// Alt indicator, grayed out indicates no changes made.
		toolbar.addSeparator(new Dimension(5, 0));
		ImageIcon imIcon = new ImageIcon(getClass().getResource("images/Excl.png"));
		altMark = new JLabel(imIcon);
		imIcon = new ImageIcon(getClass().getResource("images/ExclD.png"));
		altMark.setDisabledIcon(imIcon);
		altMark.setToolTipText("Indicator of changes");
		altMark.setEnabled(false);
		toolbar.add(altMark);

		// Area for changing messages
		toolbar.addSeparator(new Dimension(10, 0));
		// Disabled so the user cannot type into it, which is why setMessage colours it through the
		// disabled text colour.
		messages = new JTextField("", 100);
		messages.setToolTipText("Area for system messages other than errors");
		messages.setMaximumSize(new Dimension(700, 20));
		messages.setMinimumSize(new Dimension(700, 20));
		messages.setEnabled(false);
		toolbar.add(messages);
		
		toolbar.addSeparator(new Dimension(20, 0));
		fgpix = addButton(toolbar, "fgS.png", "fgD.png", "Foreground", "Select foreground pixels", false);
		cl.add(fgpix);
		
		bgpix = addButton(toolbar, "bg.png", "bgD.png", "Background", "Select background pixels", false);
		cl.add(bgpix);
		
		segm = addButton(toolbar, "segmentation.png", "segmentationD.png", "Segmentation", "Separate the foreground and the background", false);
		cl.add(segm);

		toolbar.addSeparator(new Dimension(20, 0));
		segView = addButton(toolbar, "crossS.png", "crossD.png", "segView", "Show the selected foreground and background pixels", false);
		cl.add(segView);
		
		keyView = addButton(toolbar, "circle.png", "circleD.png", "keyView", "Show the extracted key points", false);
		cl.add(keyView);
		
		toolbar.addSeparator(new Dimension(5, 0));
		toolbar.add(new JLabel("Transparency: "));
		toolbar.addSeparator(new Dimension(5, 0));
		// Range 0 to 10, starting at 5, and stateChanged forwards the value to the panel.
		transparency = new JSlider(0, 10, 5);
		transparency.addChangeListener(this);
		transparency.setFocusable(true);
		transparency.setPaintTicks(false);
		transparency.setEnabled(false);
		transparency.setMaximumSize(new Dimension(100, 20));
		toolbar.add(transparency);
		// Added last, so it sits after the pointer in cl and follows edit mode in setEnabled.
		cl.add(transparency);

		return toolbar;
	}
	
	public void setExclamation(boolean show){
		altMark.setEnabled(show);
	}
	
	/**
	 * Takes a factor where 1.0 means 100% and truncates toward zero, e.g. 1.122462 gives 112.2462,
	 * shown as "112%", and 0.999 shows "99%".
	 */
	public void setZoomPercentage(double percentage)
	{
		Double tempD = new Double(percentage*100);
		Integer tempI = new Integer(tempD.intValue());
		String tempS = tempI.toString();
		zoomString.setText(tempS + "%");
	}

	/**
	 * Null leaves the current text and colours alone; non-empty text shows red on yellow, while an
	 * empty string clears it and restores the grey look.
	 */
	public void setMessage(String s)
	{
		if (s == null) return;
		
		messages.setText(s);
		if (s.length() > 0)
		{
			messages.setDisabledTextColor(Color.red);
			messages.setBackground(Color.yellow);
		}
		else
		{
			messages.setDisabledTextColor(new Color(128, 128, 128));
			messages.setBackground(new Color(212, 208, 200));
		}
	}
	
	/**
	 * Buttons in the toolbar will generate action events when pressed. 
	 * @param event an action event generated by one of the buttons in JToolBar.
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Shared by Save and Search; the called methods append the failure text that is then shown
		// in a dialog.
		StringBuffer errorString = new StringBuffer();

		// Open file
		if ("Open file".equals(event.getActionCommand()))
		{
			I3S.openImage();
		}
		
		// Save
		if ("Save file".equals(event.getActionCommand()))
		{
			// Saving needs a loaded image, otherwise it stops here.
			if(!I3S.sp.imageOk())
			{
		        JOptionPane.showMessageDialog(I3S.frame, "No data to write. Open an image first.");
		        return;
			}
			
			StringBuffer list = new StringBuffer();
			int found = 0;

			// getMissingMetadata returns how many fields are missing and appends their names to
			// list; one field or several only changes the wording. Only an explicit No aborts;
			// Yes, or closing the dialog, goes on to save.
			if( (found = I3S.sp.getFingerPrint().getMissingMetadata(I3S.sp.getMetaDataList(), list)) > 0)
			{
				if(found == 1)
				{
			        if(JOptionPane.showConfirmDialog(I3S.frame, "The fingerprint has missing metadata which may obstruct proper searches. Click on the 'i' in the toolbar to edit metadata.\n" +
			        										    "The field " + list.toString() + " is missing.\n\nDo you still want to save?",
			        										    "Missing metadata", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
			        	return;
				}
				else
				{
			        if(JOptionPane.showConfirmDialog(I3S.frame, "The fingerprint has missing metadata which may obstruct proper searches. Click on the 'i' in the toolbar to edit metadata.\n" +
			        										    "The following fields are missing:\n" + list.toString() + "\n\nDo you still want to save?",
			        										    "Missing metadata", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
			        	return;
				}
			}
			
			// On a failed write, the reason collected in errorString is shown.
			if(!I3S.sp.writeFingerprint(errorString)) JOptionPane.showMessageDialog(I3S.frame, errorString);
		}
		
		// Print
		if ("Print".equals(event.getActionCommand()))
		{
			I3S.sp.printFile();
		}
		
		// Search
		if ("Search".equals(event.getActionCommand()))
		{
			// A search window opens only when an image is loaded and fpOk accepts the fingerprint.
			if(!I3S.sp.imageOk())
			{
		        JOptionPane.showMessageDialog(I3S.frame, "No data to compare. Open an image first.");
			}
			else if(!I3S.sp.fpOk(errorString))
			{
		        JOptionPane.showMessageDialog(I3S.frame, errorString);
			}
			else
				new SearchWindow();
		}
		
		// Pointer
		if ("Pointer".equals(event.getActionCommand()))
		{
			// The panel's mode is toggled first, then the local flag, which enables or disables
			// every edit-only control together; the pointer itself stays enabled.
			I3S.sp.toggleEditMode();
			
			inputToggle = !inputToggle;
			delete.setEnabled(inputToggle);
			fgpix.setEnabled(inputToggle);
			bgpix.setEnabled(inputToggle);
			segm.setEnabled(inputToggle);
			segView.setEnabled(inputToggle);
			keyView.setEnabled(inputToggle);
			transparency.setEnabled(inputToggle);
			info.setEnabled(inputToggle);
			
			ImageIcon icon = null;
			if(inputToggle)
				icon = new ImageIcon(getClass().getResource("images/Pointer.png"));
			else
				icon = new ImageIcon(getClass().getResource("images/PointerD.png"));
			pointer.setIcon(icon);
			// Repaints so the panel shows the new mode at once.
			I3S.sp.repaint();
		}
		
		// Comment
		if ("Comment".equals(event.getActionCommand()))
		{
			I3S.sp.editMetaData();
		}
		
		// Delete ROI
		if ("delete ROI".equals(event.getActionCommand()))
		{
			I3S.sp.deleteROI();
		}
		
		// Zoom in
		if ("ZoomIn".equals(event.getActionCommand())) 
		{
			// The zoom-in and zoom-out factors are reciprocals, 1.122462 × 0.890899 ≈ 1.0, so one
			// step in followed by one step out returns to the same zoom.
			I3S.sp.setZoom(1.122462048309373);
		}
		
		// Zoom out
		if ("ZoomOut".equals(event.getActionCommand())) 
		{
			I3S.sp.setZoom(0.8908987181403393);
		}
		
		// Fore ground pixels
		if ("Foreground".equals(event.getActionCommand()))
		{
			// Foreground and Background both go through togglePixState, which also switches the
			// view to the segmentation overlay.
			togglePixState(true);
		}
		
		// Back ground pixels
		if ("Background".equals(event.getActionCommand()))
		{
			togglePixState(false);
		}
		
		// Segment
		if ("Segmentation".equals(event.getActionCommand()))
		{
			I3S.sp.segmentROI();
		}
		
		// Toggle seg view
		if ("segView".equals(event.getActionCommand()))
		{
			toggleViewState(true);
		}

		// Toggle key view
		if ("keyView".equals(event.getActionCommand()))
		{
			toggleViewState(false);
		}
	}
	
	/**
	 * Fires on every slider value change, including intermediate values while dragging, and each
	 * one is passed to the panel.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if(transparency != null)
			I3S.sp.setTransparency(transparency.getValue());
	}
	
	/**
	 * Builds a synthetic event with id 0 and routes it through actionPerformed, so a call from
	 * code takes the same path as a click.
	 */
	public void pressKeyviewButton()
	{
		actionPerformed(new ActionEvent(this, 0, new String("keyView")));
	}
	
	public void pressSegviewButton()
	{
		actionPerformed(new ActionEvent(this, 0, new String("segView")));
	}
	
	/**
	 * Tells the panel which pixel class later marks belong to, swaps the icons so only the chosen
	 * button shows its selected image, then forces the segmentation view so the marks are visible.
	 */
	public void togglePixState(boolean fg)
	{
		fgToggle = fg;
		I3S.sp.setSegmState(fgToggle);
		if(fgToggle)
		{
			fgpix.setIcon(new ImageIcon(getClass().getResource("images/fgS.png")));
			bgpix.setIcon(new ImageIcon(getClass().getResource("images/bg.png")));
		}
		else
		{
			fgpix.setIcon(new ImageIcon(getClass().getResource("images/fg.png")));
			bgpix.setIcon(new ImageIcon(getClass().getResource("images/bgS.png")));
		}
		pressSegviewButton();
	}
	
	/**
	 * true selects the segmentation overlay and false the key point overlay; the panel is told
	 * first, then the icons are swapped to highlight the active one.
	 */
	public void toggleViewState(boolean seg)
	{
		vwToggle = seg;
		I3S.sp.setViewState(vwToggle);
		if(vwToggle)
		{
			segView.setIcon(new ImageIcon(getClass().getResource("images/crossS.png")));
			keyView.setIcon(new ImageIcon(getClass().getResource("images/circle.png")));
		}
		else
		{
			segView.setIcon(new ImageIcon(getClass().getResource("images/cross.png")));
			keyView.setIcon(new ImageIcon(getClass().getResource("images/circleS.png")));
		}
	}
	
	/**
	 * Controls positioned after the pointer in cl are enabled only when inputEnabled and edit mode
	 * are both on, while the pointer and those before it follow inputEnabled alone. With the
	 * pointer at index 6, info at index 7 stays disabled outside edit mode. If the pointer is not
	 * in the list, the value 1000 makes every control follow inputEnabled.
	 */
	public void setEnabled(boolean inputEnabled)
	{
		if(cl == null)
			return;

		// Components after the pointer button also depend on the edit mode
		int temp = cl.indexOf(this.pointer);
		if(temp < 0)
			temp = 1000;
		for(int i=0;i<cl.size();++i)
		{
			if(i > temp)
				cl.get(i).setEnabled(inputEnabled && inputToggle);
			else
				cl.get(i).setEnabled(inputEnabled);
		}
	}

    /**
     * Icons load from the images folder relative to this class. Without a disabled icon, Swing
     * derives a greyed one from the main icon. Registering this object as listener sends every
     * button click to actionPerformed.
     */
    private JButton addButton(JToolBar toolbar, String icon, String iconDis, String actionCommand, String toolTip, boolean enabled) 
    {
		ImageIcon bIcon = new ImageIcon(getClass().getResource("images/" + icon));
		JButton button = new JButton(bIcon);
		if (iconDis != null) 
		{
			bIcon = new ImageIcon(getClass().getResource("images/" + iconDis));
		    button.setDisabledIcon(bIcon);
		}
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(actionCommand);
		button.setToolTipText(toolTip);
		button.addActionListener(this);
		button.setEnabled(enabled);
		button.setBackground(new Color(204, 204, 204));
		toolbar.add(button);
		
		return button;
    }
}
