/*
 * Keeps an editable combo box's history in the user's preferences. The constructor loads the saved
 * newline-joined list and selects its first entry, or falls back to the CSV defaults when nothing
 * is saved. Each action event or setText call passes the text to remember, which adds it to the
 * model and rewrites the saved list with that text first.
 */
package ri.core.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * An editable combo box that remembers the texts set or entered in it, newest first, in the user's
 * preferences under the owner class and key, and starts from that list, else from the defaults.
 */
public class PComboBox2 extends JComboBox {
	private static final int MAX_REMEMBERED = 10;
	private Preferences _prefs;
	private String _prefKey;
	private boolean _remembering = false;

	public PComboBox2(Class owner, String prefKey, int columns, String csvDefaults) {
		super(new RiComboBoxModel(csvDefaults));
		// The node path is the owner's class name with dots turned into slashes, so a.b.C is
		// stored under a/b/C in the user root.
		_prefs = Preferences.userRoot().node(owner.getName().replace('.','/'));
		_prefKey = prefKey;
		String saved = _prefs.get(prefKey,null);
		if (saved != null) {
			RiComboBoxModel model = new RiComboBoxModel(null);
			String[] sa = saved.split("\n");
			for (int i=0; i<sa.length; i++)
				model.addItem(sa[i],i == 0,false);
			setModel(model);
		}
		setEditable(true);
		((JTextField)getEditor().getEditorComponent()).setColumns(columns);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remember(getText());
			}
		});
	}

	public String getText() {
		Object ob = getEditor().getItem();
		return (ob == null) ? "" : ob.toString();
	}

	public void setText(String s) {
		remember(s);
		getEditor().setItem(s);
	}

	private void remember(String s) {
		if (_remembering || (s == null))
			return;
		// Blocks re-entry: selecting the item in the model can fire this box's action listener,
		// which would call remember again.
		_remembering = true;
		try {
			RiComboBoxModel model = (RiComboBoxModel)getModel();
			model.addItem(s,true,true);
			StringBuilder sb = new StringBuilder(s);
			// n starts at 1 to count s itself, and s is skipped in the model, so the saved string
			// holds s plus at most nine other entries, in model order.
			for (int i=0, n=1; (i<model.getSize()) && (n<MAX_REMEMBERED); i++) {
				Object ob = model.getElementAt(i);
				if ((ob != null) && !s.equals(ob)) {
					sb.append('\n').append(ob);
					n++;
				}
			}
			_prefs.put(_prefKey,sb.toString());
		}
		finally {
			_remembering = false;
		}
	}
}
