/*
 * Converts collections, RipNode trees and string arrays into JSONArray values. Nested collections
 * and RipNode children become nested arrays through recursion between the overloads, and a null
 * input gives an empty array rather than null.
 */
package ri.core.web.json;

import java.util.Collection;
import java.util.Iterator;

import org.json.simple.JSONArray;

import ri.core.riri.RipNode;
import ri.core.util.Csv;

public class JsonUtil {

	/**
	 * Each element is converted by its type: collections and RipNodes recurse into inner arrays,
	 * strings are split as CSV, and anything else is added unchanged.
	 */
	public static JSONArray toJsonArray(Collection col) {
		JSONArray jsa = new JSONArray();
		if (col == null)
			return jsa;
		Iterator iter = col.iterator();
		while (iter.hasNext()) {
			Object ob = iter.next();
			if (ob instanceof Collection) {
				jsa.add(toJsonArray((Collection) ob));
				continue;
			}
			if (ob instanceof RipNode) {
				jsa.add(toJsonArray((RipNode) ob));
				continue;
			}
			if (ob instanceof String) {
				String[] sa = Csv.toArray((String) ob);
				// A string is split as CSV. A single field such as "ccc" is added as one element,
				// and a string with several fields is added as an inner array from the String[] overload.
				int salen = (sa == null) ? 0 : sa.length;
				// A null or empty split result has salen 0, so it takes the else branch and adds
				// an empty inner array.
				if (salen == 1)
					jsa.add(sa[0]);
				else
					jsa.add(toJsonArray(sa));
				continue;
			}
			jsa.add(ob);
		}
		return jsa;
	}
	
	/**
	 * A null node or a null kid array gives an empty array. Unlike the Collection overload, string
	 * kids are added as they are, with no CSV splitting.
	 */
	public static JSONArray toJsonArray(RipNode rn) {
		JSONArray jsa = new JSONArray();
		if (rn == null)
			return jsa;
		Object[] oa = rn.getKidsAsArray();
		if (oa == null)
			return jsa;
		int len = oa.length;
		for (int i=0; i<len; i++) {
			Object ob = oa[i];
			if (ob instanceof Collection) {
				jsa.add(toJsonArray((Collection) ob));
				continue;
			}
			if (ob instanceof RipNode) {
				jsa.add(toJsonArray((RipNode) ob));
			}
			else
				jsa.add(ob);
		}
		return jsa;
	}
	
	public static JSONArray toJsonArray(String[] sa) {
		JSONArray jsa = new JSONArray();
		int salen = (sa == null) ? 0 : sa.length;
		for (int i=0; i<salen; i++) {
			jsa.add(sa[i]);
		}
		return jsa;
	}
	
	public static void main(String[] args) {
		String[] sa = {"aaa=bbb", "AAA=BBB", "ccc", "CCC"};
		JSONArray jsa = toJsonArray(sa);
		System.out.println(jsa);
	}
}
