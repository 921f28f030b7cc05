package ri.core.guru;

/**
 * key=value terms joined by '&', all of which must match; at most maxCount objects (-1 for no
 * limit).
 */
public class Query {
	String _text;
	int _maxCount;

	public Query(String text, int maxCount) {
		_text = text;
		_maxCount = maxCount;
	}
}
