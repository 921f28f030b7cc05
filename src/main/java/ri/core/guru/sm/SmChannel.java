/*
 * Holds a system message's channel name, never null (null becomes empty). It gives the name back
 * as default-charset bytes, a JSON string, an XML element or plain text.
 */
package ri.core.guru.sm;

import ri.core.web.CanJson;
import ri.core.web.CanXml;

/**
 * The channel of a system message: its name.
 */
public class SmChannel implements CanJson, CanXml {

    private String _name;

    public SmChannel(String name) {
        _name = (name == null) ? "" : name;
    }

    public SmChannel(byte[] ba) {
        this((ba == null) ? null : new String(ba));
    }

    /**
     * Adds no separator of its own; in riri bytes the content's leading FS ends the channel.
     */
    public byte[] getRiriBytes() {
        return _name.getBytes();
    }

    @Override
    public Object toJson() {
        return _name;
    }

    @Override
    public String toXml() {
        return "<channel>" + _name + "</channel>";
    }

    @Override
    public String toString() {
        return _name;
    }

}
