/*
 * Keeps an entry's text for the editor plus a newline-free copy shown by toString.
 */
package renvoro.sqlService;

public class CodeAssistItem {
	String editor;
	String viwer;

	CodeAssistItem(String item) {
		this.editor = item;
		this.viwer = item.replace('\n', ' ');
	}

	@Override
	public String toString() {
		return this.viwer;
	}

	public String getEditorValue() {
		return this.editor;
	}

}
