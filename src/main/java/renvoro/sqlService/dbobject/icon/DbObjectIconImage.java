package renvoro.sqlService.dbobject.icon;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon images of the DB object tree.
 */
public enum DbObjectIconImage {
	/**
	 * ROOT and TABLECOLUMN have no image file and get an empty icon from the no-argument
	 * constructor.
	 */
	ROOT ,
	TABLE("table.png") ,
	SCHEMA("schema.png") ,
	VIEW("view.png") ,
	PROCEDURE("procedure.png") ,
	CATALOG("catalog.png") ,
	INDEX("index.png") ,
	TABLETYPE("tableType.png") ,
	TABLECOLUMN

	;

	private final Icon icon;

	/**
	 * constructor
	 * @param imageFile image file name
	 */
	private DbObjectIconImage(String imageFile){
		// The file is looked up as a resource next to this class in its package, so the name must
		// match that resource exactly.
		this.icon = new ImageIcon(DbObjectIconImage.class.getResource(imageFile));
	}

	/**
	 * constructor
	 */
	private DbObjectIconImage(){
		this.icon = new ImageIcon();
	}

	/**
	 * @return Icon
	 */
	public Icon getValue() {
		return this.icon;
	}
}
