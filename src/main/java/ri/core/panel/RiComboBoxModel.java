package ri.core.panel;

import javax.swing.DefaultComboBoxModel;

import ri.core.util.Csv;

public class RiComboBoxModel extends DefaultComboBoxModel {

	public RiComboBoxModel(String csvItems) {
		String[] sa = Csv.toArray(csvItems);
		for (int i=0; (sa != null) && (i<sa.length); i++)
			addElement(sa[i]);
	}

	/**
	 * Adds the item when absent, at the top when first, and selects it when select.
	 */
	public void addItem(Object item, boolean select, boolean first) {
		if (getIndexOf(item) < 0) {
			if (first)
				insertElementAt(item,0);
			else
				addElement(item);
		}
		if (select)
			setSelectedItem(item);
	}
}
