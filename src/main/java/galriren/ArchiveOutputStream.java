/*
 * Byte buffer for building ar archive data. Header text fields are written as left-aligned,
 * space-padded ASCII and integers as four big-endian bytes, while getCount and setCount let a
 * caller move the write position back over zero placeholders and then restore it.
 */
package galriren;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Output stream with few library features to boot
 */
final class ArchiveOutputStream extends ByteArrayOutputStream {
	public final void writePadded(int value, int width) {
		final String string = Integer.toString(value);
		writePaddedString(string, width);
	}

	public final void writePaddedString(final String string, int width) {
		final int length = string.length();
		assert length <= width;
		final char[] chars = string.toCharArray();
		for (final char element : chars) {
			write(element);
		}
		for (int i = length; i < width; i++) {
			write(' ');
		}
	}

	public final void writeNameWithTerminator(
			final char[] string,
			int terminator) {
		for (final char element : string) {
			write(element);
		}
		write(terminator);
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	/**
	 * Writes four zero bytes and returns the offset where they start, so a later setCount to that
	 * offset followed by writeInt can fill them in.
	 */
	public final int writeIntPlaceholder() {
		int old = count;
		writeInt(0);
		return old;
	}

	public final void writeInt(int value) {
		int mask = 255;
		write((value >>> 24) & mask);
		write((value >> 16) & mask);
		write((value >> 8) & mask);
		write(value & mask);
	}

	@Override
	public final void write(int b) {
		assert b == (b & 255);
		// After setCount has moved the position back, the byte about to be overwritten must still
		// be zero, as a placeholder leaves it.
		assert !(count != buf.length && buf[count] != 0);
		super.write(b);
	}

	@Override
	public final void write(byte[] data) {
		// The inherited write(byte[]) declares IOException, so any such exception is rethrown
		// unchecked.
		try {
			super.write(data);
		} catch (IOException iox) {
			throw new AssertionError(iox);
		}
	}
}
