package ri.core.guru.sm;

import org.json.simple.JSONObject;

import ri.core.container.ByteBuffer;
import ri.core.web.CanJson;
import ri.core.web.CanXml;

/**
 * Destination and source of a system message. As riri bytes: GS, destination, RS, source.
 */
public class SmAttributes implements CanJson, CanXml {

    private static final byte RS = 0x1E;

    private String _dstCsv;

    private String _srcCsv;

    public SmAttributes(String dstCsv, String srcCsv) {
        _dstCsv = (dstCsv == null) ? "" : dstCsv;
        _srcCsv = (srcCsv == null) ? "" : srcCsv;
    }

    /**
     * @param ba the bytes between the GS that ends the prefix and the next FS
     */
    public SmAttributes(byte[] ba) {
        String s = (ba == null) ? "" : new String(ba);
        int p = s.indexOf(RS);
        _dstCsv = (p < 0) ? s : s.substring(0, p);
        _srcCsv = (p < 0) ? "" : s.substring(p + 1);
    }

    public byte[] getRiriBytes() {
        ByteBuffer bb = new ByteBuffer();
        bb.append(SmContent.GS);
        bb.append(_dstCsv.getBytes());
        bb.append(RS);
        bb.append(_srcCsv.getBytes());
        return bb.toBytes();
    }

    @Override
    public Object toJson() {
        JSONObject jso = new JSONObject();
        jso.put("DST", _dstCsv);
        jso.put("SRC", _srcCsv);
        return jso;
    }

    @Override
    public String toXml() {
        return "<attr><dst>" + _dstCsv + "</dst><src>" + _srcCsv + "</src></attr>";
    }

    @Override
    public String toString() {
        return "dst=" + _dstCsv + " src=" + _srcCsv;
    }

}
