/*
 * A fixed list model. Each built-in template string is wrapped in a CodeAssistItem once, at
 * construction, and getSize and getElementAt serve the items in array order. Nothing changes the
 * list afterwards, so no list events are ever fired.
 */
package renvoro.sqlService;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The list of code assist: the program's built-in SQL statement templates.
 */
public class CodeAssistModel extends AbstractListModel<CodeAssistItem> {

	private static final long serialVersionUID = -1816478529716224016L;

	/**
	 * Built-in templates; each may hold several lines, and CodeAssistItem shows it on one.
	 */
	private static final String[] TEMPLATES = {
		"select *\nfrom \nwhere ",
		"select count(*)\nfrom \nwhere ",
		"select *\nfrom \ninner join  on \nwhere ",
		"insert into  ()\nvalues ()",
		"update \nset \nwhere ",
		"delete from \nwhere ",
		"create table  (\n\n)",
		"create index  on  ()",
		"drop table ",
	};

	private final List<CodeAssistItem> items = new ArrayList<CodeAssistItem>();

	public CodeAssistModel() {
		// Each model gets its own items, built from the shared template array.
		for (String s : TEMPLATES) items.add(new CodeAssistItem(s));
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public CodeAssistItem getElementAt(int index) {
		return items.get(index);
	}
}
