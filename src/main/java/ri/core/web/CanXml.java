/*
 * Implemented by types that give themselves as an XML fragment string.
 */
package ri.core.web;

public interface CanXml {

	public String toXml();
}
