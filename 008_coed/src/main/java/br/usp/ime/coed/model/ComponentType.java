package br.usp.ime.coed.model;

import br.usp.ime.coed.Main;

import javax.swing.ImageIcon;

/**
 * The basic data ofa program in terms of its visualization
 * was included in this class, corresponding to a program details
 * and image details. Images are catched in relation to
 * the abbreviature of the name (e.g. getname_button.gif,
 * for a button or getname.gif for an image representation
 * of a given component)
 */
public class ComponentType {

	private String abbreviature;
	private String name;
	private int type;
	private ImageIcon iconButton;
	private ImageIcon icon;
	private String iconButtonFileName;
	/**
	 * Specifiers whether the image is of Perl or Look type
	 */
	public static final int PERL = 1;
	public static final int LOOK = 2;
	public static final int LOOK_STOP = 3;
	
	public ComponentType(int type, String name, String abreviature) {
		// The two-argument form leaves name null; it is filled in here afterwards.
		this(type, abreviature);
		this.name = name;
	}

	/**
	 * @param type Type of file (Look or Perl)
	 * @param abbreviature The abbreviature that names the file
	 * @throws IllegalArgumentException
	 */
	public ComponentType(int type, String abbreviature)
			throws IllegalArgumentException {
		super();
		// Only PERL, LOOK and LOOK_STOP are accepted.
		if (!(type == PERL || type == LOOK || type == LOOK_STOP)) {
			throw new IllegalArgumentException("Type given is not permitted. Choose among "
					+ "IconData.PERL, IconData.LOOK and IconData.LOOK_STOP");
		}
		this.type = type;
		this.abbreviature = abbreviature;
		// Both icons are loaded at construction from the EGene directory, as
		// "<abbreviature>_button.gif" and "<abbreviature>.gif", so Main's instance must already be
		// set up.
		this.iconButtonFileName = Main.getInstance().getEgeneDir() + "/images/" + 
			abbreviature() + "_button.gif";
		this.iconButton = new ImageIcon(iconButtonFileName);
		this.icon = new ImageIcon(Main.getInstance().getEgeneDir() + "/images/" +abbreviature() + ".gif");
	}

	public String abbreviature() {
		return abbreviature;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int type() {
		return this.type;
	}
	
	/**
	 * Returns the abbreviature, not the name.
	 */
	public String toString() {
		return this.abbreviature;
	}

	public ImageIcon getIconButton() {
		return iconButton;
	}
	
	/**
	 * Replacing the icon does not update iconButtonFileName.
	 */
	public void setIconButton(ImageIcon icon) {
		this.iconButton = icon;
	}

	public String getIconButtonFileName() {
		return iconButtonFileName;
	}
	
	public void setIconButtonFileName(String file) {
		this.iconButtonFileName = file;
	}
	
	public ImageIcon getIcon() {
		return icon;
	}

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}
}
