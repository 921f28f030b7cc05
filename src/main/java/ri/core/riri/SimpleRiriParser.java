package ri.core.riri;

import java.util.Arrays;

/**
 * Reads a byte array piece by piece, each piece ending at a separator byte.
 */
public class SimpleRiriParser {
	private byte[] _bytes;
	private int _pos = 0;

	public SimpleRiriParser(byte[] bytes) {
		_bytes = (bytes == null) ? new byte[0] : bytes;
	}

	public byte[] readTo(byte sep) {
		return readTo(sep,sep);
	}

	/**
	 * The bytes up to the next sep1 or sep2 (or the end), stepping past the separator; null when
	 * that piece is empty or nothing is left.
	 */
	public byte[] readTo(byte sep1, byte sep2) {
		if (_pos >= _bytes.length)
			return null;
		int start = _pos;
		while ((_pos < _bytes.length) && (_bytes[_pos] != sep1) && (_bytes[_pos] != sep2))
			_pos++;
		int end = _pos++;
		return (end == start) ? null : Arrays.copyOfRange(_bytes,start,end);
	}
}
