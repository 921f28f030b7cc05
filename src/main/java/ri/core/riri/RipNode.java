package ri.core.riri;

import java.util.ArrayList;

/**
 * A tree node whose children are strings, collections or other nodes.
 */
public class RipNode {
	private ArrayList<Object> _kids = new ArrayList<Object>();

	public void addKid(Object kid) {
		_kids.add(kid);
	}

	public Object[] getKidsAsArray() {
		return _kids.toArray();
	}
}
