package ri.core.guru.sm;

import java.util.ArrayList;

import org.json.simple.JSONArray;

import ri.core.container.ByteBuffer;
import ri.core.riri.SimpleRiriParser;
import ri.core.web.CanJson;
import ri.core.web.CanXml;

/**
 * The messages of a system message, each a list of sub-messages. As riri bytes: FS (ending the
 * channel), then each message as its sub-messages each followed by GS, and an FS that ends it.
 */
public class SmContent implements CanJson, CanXml {

    static final byte GS = 0x1D;

    static final byte FS = 0x1C;

    private ArrayList<ArrayList<byte[]>> _msgs = new ArrayList<ArrayList<byte[]>>();

    public SmContent() {
    }

    /**
     * Reads the content as appendAsRiriBytes writes it: an empty piece ends a message, and two
     * in a row end the content.
     *
     * @param ba content bytes
     */
    public SmContent(byte[] ba) {
        SimpleRiriParser parser = new SimpleRiriParser(ba);
        boolean needToAddMsg = true;
        for (int empties = 0; empties < 2;) {
            byte[] subMsg = parser.readTo(GS, FS);
            if (subMsg == null) {
                needToAddMsg = true;
                empties++;
                continue;
            }
            if (needToAddMsg) {
                newMsg();
                needToAddMsg = false;
            }
            addSubMsg(subMsg, false);
            empties = 0;
        }
    }

    public void newMsg() {
        _msgs.add(new ArrayList<byte[]>());
    }

    /**
     * Adds to the current message (a new one when there is none), copying the bytes when copy.
     */
    public void addSubMsg(byte[] subMsg, boolean copy) {
        if (_msgs.isEmpty()) {
            newMsg();
        }
        _msgs.get(_msgs.size() - 1).add(copy ? subMsg.clone() : subMsg);
    }

    public void appendAsRiriBytes(ByteBuffer bb) {
        bb.append(FS);
        for (ArrayList<byte[]> msg : _msgs) {
            for (byte[] subMsg : msg) {
                bb.append(subMsg);
                bb.append(GS);
            }
            bb.append(FS);
        }
    }

    public byte[] getAsRiriBytes() {
        ByteBuffer bb = new ByteBuffer();
        appendAsRiriBytes(bb);
        return bb.toBytes();
    }

    @Override
    public Object toJson() {
        JSONArray jsa = new JSONArray();
        for (ArrayList<byte[]> msg : _msgs) {
            JSONArray jsaMsg = new JSONArray();
            for (byte[] subMsg : msg) {
                jsaMsg.add(new String(subMsg));
            }
            jsa.add(jsaMsg);
        }
        return jsa;
    }

    @Override
    public String toXml() {
        StringBuffer sb = new StringBuffer("<msgs>");
        for (ArrayList<byte[]> msg : _msgs) {
            sb.append("<msg>");
            for (byte[] subMsg : msg) {
                sb.append("<sub>").append(new String(subMsg)).append("</sub>");
            }
            sb.append("</msg>");
        }
        return sb.append("</msgs>").toString();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

}
