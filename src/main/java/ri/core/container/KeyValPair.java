/*
 * Holds one key and one value, set at construction and only read afterwards.
 */
package ri.core.container;

public class KeyValPair {
	private String _key;
	private String _val;

	public KeyValPair(String key, String val) {
		_key = key;
		_val = val;
	}

	public String getKey() {
		return _key;
	}

	public String getVal() {
		return _val;
	}
}
