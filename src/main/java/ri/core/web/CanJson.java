/*
 * Implemented by types that give themselves as a JSON-ready value.
 */
package ri.core.web;

public interface CanJson {

	public Object toJson();
}
