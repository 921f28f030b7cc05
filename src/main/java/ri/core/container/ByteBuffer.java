package ri.core.container;

import java.io.ByteArrayOutputStream;

/**
 * A byte array that grows as bytes are appended.
 */
public class ByteBuffer extends ByteArrayOutputStream {

	public void append(byte[] ba) {
		if (ba != null)
			write(ba,0,ba.length);
	}

	public void append(byte b) {
		write(b);
	}

	public byte[] toBytes() {
		return toByteArray();
	}
}
