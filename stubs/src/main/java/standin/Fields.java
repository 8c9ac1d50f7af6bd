/*
 * Part of the stand-in terminal (test code only): reads a command's payload field by field, in the
 * order the command's fields are written.
 */
package standin;

import java.nio.charset.Charset;

final class Fields {
	private final byte[] payload;
	private int pos;

	Fields(byte[] payload) {
		this.payload = payload;
	}

	/** A fixed-length unsigned number, most significant byte first. */
	int number(int length) {
		int value = 0;
		for (int end = pos + length; pos < end; pos++) {
			value = value << 8 | (payload[pos] & 0xFF);
		}
		return value;
	}

	/** A variable field: 2-byte BCD length, then the bytes. */
	byte[] bytes() {
		byte[] value = Terminal.varAt(payload, pos);
		pos += 2 + value.length;
		return value;
	}

	String text() {
		return new String(bytes(), Charset.forName("US-ASCII"));
	}

	boolean more() {
		return pos < payload.length;
	}
}
