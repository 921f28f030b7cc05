package ri.core.guru;

import java.util.ArrayList;

import ri.core.container.KeyValMap;

/**
 * The keys of each object that a query found.
 */
public class KvqList extends ArrayList<KeyValMap> {

	public KeyValMap getMap(int i) {
		return get(i);
	}
}
