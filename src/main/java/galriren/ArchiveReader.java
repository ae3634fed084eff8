/*
 * Parses a byte image in ar format into an Archive of named members and symbols. read checks the
 * eight-byte magic, then moves an ArchiveScanner cursor through readMemberHeader to take an
 * optional symbol table member, an optional long-names member and then each remaining member in
 * order. Symbol entries store the byte offset of a member's header, so members are indexed by that
 * offset and each symbol is matched to its member at the end. Bad counts or sizes raise
 * IllegalArgumentException, and data without the magic yields null.
 */
package galriren;

import java.util.ArrayList;
import java.util.HashMap;

public class ArchiveReader {
	public ArchiveReader(
			final ElfSource nameInterner,
			final com.is2t.product.error.galrirenErrorReporter errorSink) {
		this.nameInterner = nameInterner;
		// Special members are recognized by comparing header names with == against these interned
		// arrays, so header names must come from the same nameInterner.
		this.symbolTableName = nameInterner.internChars(new char[] {});
		this.longNamesName = nameInterner.internChars(new char[] {});
	}

	private final ElfSource nameInterner;

	private final char[] longNamesName;

	private final char[] symbolTableName;

	public final Archive read(String name, byte[] data) {
		final ElfSource nameInterner = this.nameInterner;

		int i = 0;
		final int length = data.length;

		boolean isArchive =
				length >= 8
						&& data[i++] == '!'
						&& data[i++] == '<'
						&& data[i++] == 'a'
						&& data[i++] == 'r'
						&& data[i++] == 'c'
						&& data[i++] == 'h'
						&& data[i++] == '>'
						&& data[i++] == '\n';

		if (!isArchive) return null;

		// check for symbol map and long file names
		ArchiveScanner scanner = new ArchiveScanner(data);
		scanner.position = 8;
		ArchiveMemberHeader header = readMemberHeader(scanner);

		char[][] symbolNames;
		int[] symbolMemberOffsets;
		int symbolCount;

		// The first member is read as the symbol table only when its name is this exact array;
		// otherwise no symbols are read.
		if (header == null || header.name != this.symbolTableName) {
			symbolCount = 0;
			symbolNames = new char[0][];
			symbolMemberOffsets = new int[0];
		} else {
			// The symbol table holds a count, then count four-byte member offsets, then count
			// NUL-terminated names. The check keeps the offset array inside the member: a 100-byte
			// member leaves 96 bytes after its count, which allows at most 24 offsets.
			final int symbolMapEnd = scanner.position + header.size;
			symbolCount = readBigEndianInt(scanner);
			if (symbolCount < 0 || symbolCount > (symbolMapEnd - scanner.position) / 4) {
				throw new IllegalArgumentException(
						"Invalid archive symbol count (" + symbolCount + ").");
			}
			symbolNames = new char[symbolCount][];
			symbolMemberOffsets = new int[symbolCount];
			// counter walks the name area, which starts right after the offset array, while
			// readBigEndianInt walks the offsets themselves.
			int counter = scanner.position + symbolCount * 4;
			for (int j = -1; ++j < symbolCount; ) {
				int memberOffset = readBigEndianInt(scanner);
				int symstart = counter;
				while (data[counter++] != 0);
				symbolNames[j] = nameInterner.decodeBytes(data, symstart, counter - 1);
				symbolMemberOffsets[j] = memberOffset;
			}
			// Jumping to the member's end skips any bytes left after the last name.
			scanner.position = symbolMapEnd;
			header = readMemberHeader(scanner);
		}

		// Only the start of the long-names member is recorded; readMemberHeader resolves long-name
		// references against it.
		if (header != null && header.name == this.longNamesName) {
			scanner.longNamesStart = scanner.position;
			scanner.position = scanner.position + header.size;
			header = readMemberHeader(scanner);
		}

		HashMap membersByOffset = new HashMap();
		final ArrayList members = new ArrayList();
		for (; header != null; header = readMemberHeader(scanner)) {
			int offset = header.offset;
			final byte[] memberData = new byte[header.size];
			// Member data begins after the fixed 60-byte header that starts at header.offset.
			System.arraycopy(scanner.bytes, header.offset + 60, memberData, 0, memberData.length);
			scanner.position += memberData.length;
			final ArchiveMember member =
					new ArchiveMember(header.name, memberData);
			members.add(member);
			// Keyed by the header's start offset, which is the value that symbol entries store.
			membersByOffset.put(offset, member);
		}

		final ArchiveSymbol[] symbols = new ArchiveSymbol[symbolCount];
		for (int j = -1; ++j < symbolCount; ) {
			int offset = symbolMemberOffsets[j];
			ArchiveMember member = (ArchiveMember) membersByOffset.get(offset);
			// A symbol offset that matches no member header gives null here.
			assert member != null;
			symbols[j] = new ArchiveSymbol(symbolNames[j], member);
		}

		return new Archive(
				name, symbols, (ArchiveMember[]) members
				.toArray(new ArchiveMember[members.size()]));
	}

	/**
	 * Read data as big endian int and move counter
	 */
	private static int readBigEndianInt(ArchiveScanner scanner) {
		byte[] data = scanner.bytes;
		int i = scanner.position;
		int result =
				(data[i++] & 255) << 24
						| (data[i++] & 255) << 16
						| (data[i++] & 255) << 8
						| (data[i++] & 255);
		scanner.position = i;
		return result;
	}

	private ArchiveMemberHeader readMemberHeader(ArchiveScanner scanner) {
		final ElfSource nameInterner = this.nameInterner;
		int i;

		// Members start on even offsets, so an odd position is moved past the padding byte.
		if ((scanner.position % 2) != 0) scanner.position++;

		i = scanner.position;
		final byte[] data = scanner.bytes;
		// Fewer than 60 bytes left means there is no further header, which ends the member loop in
		// read.
		if (i + 60 > data.length) return null;

		char[] filename;
		int start = i;
		int nameEnd = i + 16;
		// Scans the 16-byte name field backwards, skipping trailing spaces. If the last non-space
		// byte is '/', the name is the bytes before it; otherwise the field is read as a long-name
		// reference.
		while (true) {
			if (--nameEnd >= i) {
				char c = (char) data[nameEnd];
				if (c == ' ') continue;
				if (c == '/') {
					filename = nameInterner.decodeBytes(data, i, nameEnd);
					break;
				}
			}
			// the name field holds an offset into the long names member
			int longNamesIndex = scanner.longNamesStart;

			if (longNamesIndex == -1) {
				throw new AssertionError();
			}
			// The digits between the leading '/' and the last non-space byte are an offset into
			// the long-names member. For example, "/12" followed by spaces leaves nameEnd at i+2,
			// so two characters from i+1 are parsed as 12.
			int namestart = longNamesIndex
					+ Integer.parseInt(new String(data, i + 1, nameEnd - i));
			nameEnd = namestart;
			// Long names end with "/\n", and the decoded name leaves out the slash.
			while (true) {
				if (data[nameEnd++] == '/' && data[nameEnd] == '\n') break;
			}
			filename = nameInterner.decodeBytes(data, namestart, nameEnd - 1);
			break;
		}
		// The header's fields have fixed widths, 16+12+6+6+8+10+2 bytes, which make up the 60-byte
		// header.
		i += 16;
		// skip modification time
		i += 12;
		// uid
		i += 6;
		// gid
		i += 6;
		// fmode
		i += 8;
		int fbytes = Integer.parseInt(new String(data, i, 10).trim());
		i += 10;
		// fmag
		i += 2;
		// Rejects a size that would run past the end of the data.
		if (fbytes < 0 || fbytes > data.length - i) {
			throw new IllegalArgumentException(
					"Invalid archive member size (" + fbytes + ").");
		}

		// start, not i, is stored so that read can match symbol offsets to it and find the member
		// data at start+60.
		final ArchiveMemberHeader header =
				new ArchiveMemberHeader(filename, start, fbytes);
		scanner.position = i;
		return header;
	}
}
