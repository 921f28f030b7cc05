package ri.core.panel;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The shared message area. One window checks it out to show it; until then lines go to standard
 * output.
 */
public class Emit {
	private static JTextArea _textArea = null;
	private static JScrollPane _scrollPane = null;

	/**
	 * Gives the scrolling text area to place in a window, or null when another window has it and
	 * takeOver is false.
	 */
	public static synchronized Component checkoutTextArea(boolean takeOver) {
		if ((_scrollPane != null) && !takeOver)
			return null;
		if (_scrollPane == null) {
			_textArea = new JTextArea(5,40);
			_textArea.setEditable(false);
			_scrollPane = new JScrollPane(_textArea);
		}
		return _scrollPane;
	}

	public static synchronized void setTextAreaRows(int rows) {
		if (_textArea != null)
			_textArea.setRows(rows);
	}

	public static synchronized void clear() {
		if (_textArea != null)
			_textArea.setText("");
	}

	public static synchronized void out(String s) {
		if (_textArea == null)
			System.out.println(s);
		else
			_textArea.append(((_textArea.getDocument().getLength() == 0) ? "" : "\n") + s);
	}
}
