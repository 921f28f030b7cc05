package ri.core.container;

import java.util.ArrayList;

import ri.core.util.Csv;

/**
 * A list of the fields of a CSV string.
 */
public class QuickList extends ArrayList<String> {

	public QuickList(String csv) {
		String[] sa = Csv.toArray(csv);
		for (int i=0; (sa != null) && (i<sa.length); i++)
			add(sa[i]);
	}
}
