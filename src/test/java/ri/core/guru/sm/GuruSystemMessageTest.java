/*
 * Builds a system message with destinations D1,D2, source S1, channel chan and two messages of two
 * sub-messages each. Checks that the message survives its riri byte forms and reading them back.
 * Also checks that every text form names every part.
 */
package ri.core.guru.sm;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class GuruSystemMessageTest {
	/**
	 * The two messages as getMessagesAsString renders them, one JSON array per message.
	 */
	private static final String MSGS = "[[\"a1\",\"a2\"],[\"b1\",\"b2\"]]";

	private static GuruSystemMessage message() {
		SmContent content = new SmContent();
		content.newMsg();
		content.addSubMsg("a1".getBytes(),false);
		content.addSubMsg("a2".getBytes(),true);
		content.newMsg();
		content.addSubMsg("b1".getBytes(),false);
		content.addSubMsg("b2".getBytes(),false);
		return new GuruSystemMessage("D1,D2","S1","chan",content);
	}

	private static void assertParts(GuruSystemMessage sm, String msgs) {
		assertEquals("dst=D1,D2 src=S1",sm.getAttributesAsString());
		assertEquals("chan",sm.getChannelAsString());
		assertEquals(msgs,sm.getMessagesAsString());
	}

	@Test
	public void ririBytesReadBackWithOffsetAndCount() {
		byte[] bytes = message().getAsRiriBytes();
		assertParts(new GuruSystemMessage(bytes),MSGS);

		// The message sits at offset 2 with 'x' filler after it, so both the offset-and-count
		// reader and the count-only reader must ignore the bytes outside it.
		byte[] padded = new byte[bytes.length + 4];
		System.arraycopy(bytes,0,padded,2,bytes.length);
		Arrays.fill(padded,bytes.length + 2,padded.length,(byte)'x');
		assertParts(new GuruSystemMessage(padded,2,bytes.length),MSGS);
		assertParts(new GuruSystemMessage(Arrays.copyOfRange(padded,2,padded.length),bytes.length),MSGS);
	}

	@Test
	public void channelAndMessagesReadBackUpToTheCount() {
		byte[] bytes = message().getChannelAndMessagesAsRiriBytes();
		// A count of -1 reads the whole array, while a smaller count stops before the second
		// message.
		assertParts(new GuruSystemMessage("D1,D2","S1",bytes,-1),MSGS);
		// "b1" GS "b2" GS FS is the second message
		assertParts(new GuruSystemMessage("D1,D2","S1",bytes,bytes.length - 7),"[[\"a1\",\"a2\"]]");
	}

	@Test
	public void textFormsShowEveryPart() {
		// toXml first, as read straight from the bytes
		GuruSystemMessage sm = new GuruSystemMessage(message().getAsRiriBytes());
		for (String s : new String[] {sm.toXml(), sm.toString(), sm.toJson().toString()})
			for (String part : new String[] {"D1,D2", "S1", "chan", "a1", "a2", "b1", "b2"})
				assertTrue(s,s.contains(part));
	}
}
