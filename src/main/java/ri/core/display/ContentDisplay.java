/*
 * Shows a read-only text in a scrolling area, with a list of the guru keys above it, each as an
 * abbreviated "key = value" line. The constructor fills both parts before pack, and setText and
 * setGuruKeys can replace either part later.
 */
package ri.core.display;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ri.core.container.KeyValMap;

/**
 * A window that shows a text, with the guru keys it belongs to listed above it.
 */
public class ContentDisplay extends JFrame {
	private JTextArea _textArea = new JTextArea(20,60);
	private JList _listKeys = new JList();

	public ContentDisplay(String text, String title, KeyValMap guruKeys) {
		super(title);
		_textArea.setEditable(false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(_listKeys), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(_textArea), BorderLayout.CENTER);
		setText(text);
		setGuruKeys(guruKeys);
		pack();
	}

	public void setText(String text) {
		_textArea.setText(text);
	}

	public void setCursorPosition(int pos) {
		// Clamps the caret to the text length, so a position past the end puts the caret at the
		// end.
		_textArea.setCaretPosition(Math.min(pos,_textArea.getDocument().getLength()));
	}

	public void setGuruKeys(KeyValMap guruKeys) {
		Vector<String> lines = new Vector<String>();
		Iterator<String> iter = (guruKeys == null) ? null : guruKeys.keySet().iterator();
		while ((iter != null) && iter.hasNext()) {
			String key = iter.next();
			lines.add(KeyValMap.getAbbrevKeyValString(key,guruKeys.getValFor(key),true));
		}
		_listKeys.setListData(lines);
		// Shows between one and six rows: an empty or null map still keeps one row, and more than
		// six keys scroll.
		_listKeys.setVisibleRowCount(Math.min(Math.max(lines.size(),1),6));
	}
}
