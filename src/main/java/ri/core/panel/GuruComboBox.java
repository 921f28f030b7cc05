package ri.core.panel;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;

import ri.core.container.QuickList;
import ri.core.guru.GuruAccess;
import ri.core.guru.GuruMgr;
import ri.core.guru.KvqList;
import ri.core.guru.Query;

/**
 * A combo box of the none item, then the value of one key of each object that a query finds on a
 * guru (the current one when none is given).
 */
public class GuruComboBox extends JComboBox {
	private GuruMgr _guru;
	private String _noneItem;
	private String _query;
	private String _key;

	public GuruComboBox(GuruMgr guru, ActionListener listener, String noneItem, String query, String key, boolean updateNow) {
		super(new RiComboBoxModel(null));
		_guru = guru;
		_noneItem = noneItem;
		_query = query;
		_key = key;
		getGuruModel().addItem(noneItem,true,false);
		if (listener != null)
			addActionListener(listener);
		if (updateNow)
			doUpdate(false);
	}

	public RiComboBoxModel getGuruModel() {
		return (RiComboBoxModel)getModel();
	}

	/**
	 * Asks the guru again, sorting the values found when sorted, and keeps the selection.
	 */
	public void doUpdate(boolean sorted) {
		Object selected = getSelectedItem();
		ArrayList<String> vals = new ArrayList<String>();
		GuruMgr guru = (_guru == null) ? GuruAccess.instance() : _guru;
		try {
			KvqList list = (guru == null) ? new KvqList() : guru.keyValuesQuery(new Query(_query,-1),new QuickList(_key));
			for (int i=0; i<list.size(); i++) {
				String val = list.getMap(i).getValFor(_key);
				if (val != null)
					vals.add(val);
			}
		}
		catch (Exception e) {
			Emit.out("Unable to ask the guru for " + _query + ": " + e.getMessage());
		}
		if (sorted)
			Collections.sort(vals);
		RiComboBoxModel model = getGuruModel();
		model.removeAllElements();
		model.addItem(_noneItem,false,false);
		for (int i=0; i<vals.size(); i++)
			model.addItem(vals.get(i),false,false);
		if (selected != null)
			model.addItem(selected,true,false);
	}
}
