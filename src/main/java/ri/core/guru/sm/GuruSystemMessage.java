package ri.core.guru.sm;

import org.json.simple.JSONObject;

import ri.core.container.ByteBuffer;
import ri.core.riri.SimpleRiriParser;
import ri.core.web.CanJson;
import ri.core.web.CanXml;

/**
 * System message made of attributes, channel and content. It holds either unparsed raw bytes or
 * parsed parts. Getters parse pending raw bytes and drop them, and getAsRiriBytes rebuilds and
 * caches them.
 */
public class GuruSystemMessage implements CanJson, CanXml {

    /**
     * Destination used when no attributes exist at serialisation.
     */
    public static final String BROADCAST = "00000000";

    private byte[] _rawBytes = null;

    private SmAttributes _attributes = null;

    private SmChannel _channel = null;

    private SmContent _messages = null;

    private byte[] _binaryPayload = null;

    public GuruSystemMessage() {
    }

    public GuruSystemMessage(
            byte[] header,
            byte[] channel,
            byte[] content) {

        _attributes = new SmAttributes(header);
        _channel = new SmChannel(channel);
        _messages = new SmContent(content);

    }

    public GuruSystemMessage(
            SmAttributes smAttr,
            String channel,
            SmContent content) {

        _attributes = smAttr;
        _channel = new SmChannel(channel);
        _messages = content;

    }

    public GuruSystemMessage(
            String smDstCsv,
            String smSrcCsv,
            String channel,
            SmContent content) {

        this(new SmAttributes(smDstCsv, smSrcCsv), channel, content);

    }

    /**
     * @param smDstCsv Destination address
     * @param smSrcCsv Source address
     * @param chanlAndMsgBytes Channel and messages portion of the SM
     * @param chanlAndMsgByteCnt number of bytes to use
     */
    public GuruSystemMessage(
            String smDstCsv,
            String smSrcCsv,
            byte[] chanlAndMsgBytes,
            int chanlAndMsgByteCnt) {

        _attributes = new SmAttributes(smDstCsv, smSrcCsv);

        int actualLen = (chanlAndMsgBytes == null) ? 0 : chanlAndMsgBytes.length;

        /*
         * Calculate how many bytes we'll use
         */
        int byteCntToUse = (chanlAndMsgByteCnt < 0) ? actualLen : chanlAndMsgByteCnt;

        // A negative count means the whole array, and a count past the end is clamped. For a
        // 10-byte array: -1 gives 10, 15 gives 10, and 4 copies the first 4.
        if (byteCntToUse > actualLen) {
            byteCntToUse = actualLen;
        }

        /*
         * Prepare the chanlAndMsg bytes
         */
        byte[] bytes = null;

        if (byteCntToUse < actualLen) {

            bytes = new byte[byteCntToUse];

            for (int i = 0; i < byteCntToUse; i++) {
                bytes[i] = chanlAndMsgBytes[i];
            }

        } else {
            // At full length the caller's array is used without copying.
            bytes = chanlAndMsgBytes;
        }

        // These bytes start at the channel, with no prefix or attributes, so that part is not
        // skipped.
        unpackTheBytes(bytes, false);

    }

    /**
     * @param ba SM bytes
     */
    public GuruSystemMessage(byte[] ba) {

        this(ba, 0, -1);

    }

    /**
     * @param ba SM bytes
     * @param cnt Number of bytes to use
     */
    public GuruSystemMessage(byte[] ba, int cnt) {

        this(ba, 0, cnt);

    }

    /**
     * @param ba SM bytes
     * @param offset Offset into the bytes
     * @param cnt Number of bytes to use
     */
    public GuruSystemMessage(byte[] ba, int offset, int cnt) {

        int baLen = ((ba == null) ? 0 : ba.length);

        // Only -1 means "from offset to the end". For example, length 20 and offset 5 give 15.
        if (cnt == -1) {
            cnt = baLen - offset;
        }

        // With a nonzero offset, cnt is not clamped, so offset + cnt must not exceed the array
        // length.
        if (offset != 0) {

            byte[] temp = new byte[cnt];

            for (int i = 0, j = offset; i < cnt; i++, j++) {

                temp[i] = ba[j];

            }

            ba = temp;

        } else if (cnt < baLen) {

            byte[] temp = new byte[cnt];

            for (int i = 0; i < cnt; i++) {

                temp[i] = ba[i];

            }

            ba = temp;

        } else if (cnt > baLen) {
            cnt = baLen;
        }

        // Parsing is deferred until the first getter, which treats these bytes as including prefix
        // and attributes.
        _rawBytes = ba;

    }

    /**
     * Sets the raw bytes from a header and a body.
     *
     * @param header SM attributes header
     * @param body SM body
     */
    public synchronized void setRawBytes(byte[] header, byte[] body) {

        int hlen = (header == null) ? 0 : header.length;
        int blen = (body == null) ? 0 : body.length;

        // A null part counts as empty. Parsed fields are left as they are, and the next getter
        // reparses from these bytes.
        _rawBytes = new byte[hlen + blen];

        int k = 0;

        for (int i = 0; i < hlen; i++) {
            _rawBytes[k++] = header[i];
        }

        for (int i = 0; i < blen; i++) {
            _rawBytes[k++] = body[i];
        }

    }

    /**
     * Parses the given bytes into attributes, channel and messages.
     *
     * @param bytes SM bytes
     * @param containsAttributes if this instance has attributes in the preample
     */
    private synchronized void unpackTheBytes(byte[] bytes, boolean containsAttributes) {

        /*
         * A SM has the following:
         *
         * prefix (skipped, if containsAttributes) <GS>
         * Attributes <FS>
         * Channel <FS>
         * content
         */
        SimpleRiriParser parser = new SimpleRiriParser(bytes);

        if (containsAttributes) {

            /*
             * Skip up to the first <GS>.
             */
            parser.readTo(SmContent.GS);

            /*
             * Attributes
             */
            _attributes = new SmAttributes(parser.readTo(SmContent.FS));

        }

        /*
         * Get the channel
         */
        byte[] ba = parser.readTo(SmContent.FS);

        // A null first read is retried once, and the second field is then taken as the channel.
        if (!containsAttributes && ba == null) {
            ba = parser.readTo(SmContent.FS);
        }

        _channel = new SmChannel(ba);

        /*
         * Get the messages
         */
        _messages = new SmContent();

        byte[] subMsg = null;

        boolean gotSomething = false;

        boolean needToAddMsg = true;

        // Each pass gathers one message from sub-messages cut at GS or FS. A message is opened
        // only for a non-empty piece, and an empty piece ends it. A pass that reads nothing at all
        // ends parsing.
        do {

            /*
             * Read the first sub message of this message (if any)
             */
            gotSomething = false;

            subMsg = parser.readTo(SmContent.GS, SmContent.FS);

            if ((subMsg != null) && (subMsg.length > 0)) {

                if (needToAddMsg) {
                    _messages.newMsg();
                    needToAddMsg = false;
                }

                _messages.addSubMsg(subMsg, false);

                gotSomething = true;

            }

            /*
             * Loop to read the sub messages for this message (if any)
             */
            boolean subMsgsDone = false;

            while (!subMsgsDone) {

                subMsg = parser.readTo(SmContent.GS, SmContent.FS);

                if ((subMsg != null) && (subMsg.length > 0)) {

                    if (needToAddMsg) {
                        _messages.newMsg();
                        needToAddMsg = false;
                    }

                    _messages.addSubMsg(subMsg, false);

                    gotSomething = true;

                } else {
                    subMsgsDone = true;
                }

            }

            needToAddMsg = true;

        } while (gotSomething);

        // With the raw bytes dropped, getters stop reparsing and getAsRiriBytes rebuilds from the
        // parsed parts.
        _rawBytes = null;

    }

    /**
     * Drops the cached raw bytes.
     */
    public void clearCachedValue() {
        // Calling this before any getter has parsed the raw bytes discards them unparsed.
        _rawBytes = null;
    }

    /**
     * @return SM as riri bytes
     */
    public byte[] getAsRiriBytes() {

        // The result stays cached. Changes made through returned part objects need
        // clearCachedValue before the next build.
        if (_rawBytes == null) {

            if (_attributes == null) {

                // Missing attributes default to the broadcast destination with a null source.
                _attributes = new SmAttributes(GuruSystemMessage.BROADCAST, null);

            }

            ByteBuffer bb = new ByteBuffer();
            // The layout matches what parsing with attributes reads: prefix, attributes, FS,
            // channel, then content.
            bb.append("SM".getBytes()); // smid
            bb.append(getAttributes().getRiriBytes()); // attributes

            bb.append(SmContent.FS);
            bb.append(getChannel().getRiriBytes());

            if (_messages != null) {
                _messages.appendAsRiriBytes(bb);
            }

            _rawBytes = bb.toBytes();

        }

        return _rawBytes;

    }

    /**
     * @return messages of this as riri bytes
     */
    public byte[] getMessagesAsRiriBytes() {

        // Every getter first parses pending raw bytes. Parsing clears them, so each raw-byte set
        // is parsed once.
        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        if (_messages == null) {
            return null;
        }

        return _messages.getAsRiriBytes();

    }

    /**
     * @return channel and messages as riri bytes
     */
    public byte[] getChannelAndMessagesAsRiriBytes() {

        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        ByteBuffer bb = new ByteBuffer();
        bb.append(SmContent.FS);
        // This uses the channel's string form in the default charset, not
        // getChannel().getRiriBytes().
        bb.append(getChannelAsString().getBytes());

        if (_messages != null) {
            _messages.appendAsRiriBytes(bb);
        }

        return bb.toBytes();

    }

    /**
     * @return this SMs as an SmAttributes
     */
    public SmAttributes getAttributes() {

        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        return _attributes;

    }

    /**
     * @see GuruSystemMessage#getAttributes()
     * @return as String
     */
    public String getAttributesAsString() {

        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        return ((_attributes == null) ? "" : _attributes.toString());

    }

    /**
     * @return this SMs channel as an SmChannel
     */
    public SmChannel getChannel() {

        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        return _channel;

    }

    /**
     * @return this SMs channel as a String
     */
    public String getChannelAsString() {

        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        return ((_channel == null) ? "" : _channel.toString());

    }

    /**
     * @return this SM as an String
     */
    public String getMessagesAsString() {

        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        return ((_messages == null) ? "" : _messages.toString());

    }

    /**
     * @return this SM as an SmContent
     */
    public SmContent getMessageContent() {

        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        return _messages;

    }

    /**
     * @param content set the contents
     */
    public void setMessageContent(SmContent content) {

        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        _messages = content;

    }

    /**
     * @return the binaryPayload
     */
    public byte[] getBinaryPayload() {

        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        return _binaryPayload;

    }

    /**
     * @return the binaryPayloadLength
     */
    public int getBinaryPayloadLength() {

        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        return ((_binaryPayload == null) ? 0 : _binaryPayload.length);

    }

    @Override
    public Object toJson() {

        // Attributes, channel and content must all be non-null here, or a NullPointerException is
        // thrown.
        JSONObject jso = (JSONObject) getAttributes().toJson();

        jso.put("CHANNEL", getChannel().toJson());
        jso.put("MSGS", getMessageContent().toJson());

        return jso;

    }

    /**
     * @return this as an XML doc
     */
    @Override
    public String toXml() {

        if (_rawBytes != null) {
            unpackTheBytes(_rawBytes, true);
        }

        StringBuffer sb = new StringBuffer();

        sb.append("<sm>");

        if (_attributes != null) {
            sb.append(getAttributes().toXml());
        }

        if (_channel != null) {
            sb.append(getChannel().toXml());
        }

        if (_messages != null) {
            sb.append(getMessageContent().toXml());
        }

        sb.append("</sm>");

        return sb.toString();

    }

    /**
     * @return as a string
     */
    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append("SM Attr=").append(getAttributes());
        sb.append(", Chan=").append(getChannelAsString());
        sb.append(", Msg=").append(getMessagesAsString());

        // The payload length appears only when there is a non-empty payload.
        int plen = ((_binaryPayload == null) ? 0 : _binaryPayload.length);

        if (plen > 0) {
            sb.append(", ").append("binaryPayloadLen=").append(plen);
        }

        return sb.toString();

    }

}
