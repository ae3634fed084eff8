/*
 * Serializes an Archive into ar-format bytes in the single ArchiveOutputStream held by an
 * ArchiveOffsetTable. write2 writes the magic, then a symbol table member with zero placeholders
 * for member offsets, then a long-names member whose entry offsets are recorded in the table, then
 * each member while noting where its header starts. The placeholders are then overwritten in place
 * with those header offsets, the form that ArchiveReader resolves.
 */
package galriren;

import java.util.HashMap;

public class ArchiveWriter {
	private final ElfSource nameInterner;

	public ArchiveWriter(ElfSource nameInterner) {
		this.nameInterner = nameInterner;
		this.symbolTableName = nameInterner.internChars(new char[] {});
		this.longNamesName = nameInterner.internChars(new char[] {});
	}

	private final char[] longNamesName;

	private final char[] symbolTableName;

	public final byte[] write2(Archive archive) {
		ArchiveOffsetTable table = new ArchiveOffsetTable();

		// signature
		ArchiveOutputStream out = table.buffer;
		out.write('!');
		out.write('<');
		out.write('a');
		out.write('r');
		out.write('c');
		out.write('h');
		out.write('>');
		out.write('\n');

		// This is 8, just after the magic, and is used to find the offset slots when patching.
		int symbolTableStart = out.getCount();

		// symbol table
		{
			final ArchiveOutputStream symbolOut = new ArchiveOutputStream();
			final ArchiveSymbol[] symbols = archive.getSymbols();
			final int symbolCount = symbols.length;
			symbolOut.writeInt(symbolCount);
			for (int i = 0; i < symbolCount; i++) {
				symbolOut.writeIntPlaceholder(); // write placeholder data
			}
			for (int i = 0; i < symbolCount; i++) {
				symbolOut.writeNameWithTerminator(symbols[i].getName(), 0);
			}
			byte[] data = symbolOut.toByteArray();
			writeMember(table, new ArchiveMember(this.symbolTableName, data));
		}

		// long names
		{
			final ArchiveOutputStream longNamesOut = new ArchiveOutputStream();
			for (ArchiveMember member : archive.getMembers()) {
				char[] name = member.getName();
				// Names too long for the 16-byte field are stored here as "name/\n", and
				// writeMember refers to them by their recorded offset.
				if (!isShortName(name)) {
					table.recordOffset(name, longNamesOut.getCount());
					longNamesOut.writeNameWithTerminator(name, '/');
					longNamesOut.write('\n');
				}
			}
			byte[] data = longNamesOut.toByteArray();
			writeMember(table, new ArchiveMember(this.longNamesName, data));
		}

		// members
		HashMap memberOffsets = new HashMap();
		for (ArchiveMember member : archive.getMembers()) {
			// Recorded before writeMember so that the offset is the start of the member header,
			// not of its data.
			memberOffsets.put(member, out.getCount());
			writeMember(table, member);
		}

		// patch offsets
		int end = out.getCount();
		// The first slot is at 8 + 60 + 4 = 72. The writes go over zero placeholders, as
		// ArchiveOutputStream.write asserts, and restoring end keeps the full length of the
		// output.
		out.setCount(symbolTableStart + 60 + 4); // skip the member header and the symbol count
		for (final ArchiveSymbol symbol : archive.getSymbols()) {
			// A symbol whose member is not in memberOffsets fails when the null is unboxed here.
			out.writeInt(((Integer) memberOffsets.get(symbol.getMember())).intValue());
		}
		out.setCount(end);

		return out.toByteArray();
	}

	private void writeMember(ArchiveOffsetTable table, ArchiveMember member) {
		ArchiveOutputStream out = table.buffer;

		char[] name = member.getName();
		byte[] data = member.getData();

		// A short name is written with its '/' and filled with spaces to 16 bytes; a long name is
		// written as '/' followed by its decimal long-names offset, padded to 15.
		if (isShortName(name)) {
			out.writeNameWithTerminator(name, '/');
			for (int i = name.length + 1; i < 16; i++) {
				out.write(' ');
			}
		} else {
			out.write('/');
			out.writePadded(table.offsetOf(name), 15);
		}
		// write mtime
		out.writePadded(0, 12);
		// write uid
		out.writePadded(0, 6);
		// write gid
		out.writePadded(0, 6);
		// write file mode
		int mode = 0644;
		// The mode is written as octal text, giving "644".
		String modeText = Integer.toString(mode, 8);
		out.writePaddedString(modeText, 8);
		// write filesize
		out.writePadded(data.length, 10);
		// write end of header
		out.write('`');
		out.write('\n');
		out.write(data);
		// Pads each member to an even offset, matching the alignment that readMemberHeader
		// expects.
		if ((out.getCount() % 2) != 0) {
			out.write(0);
		}
	}

	private static boolean isShortName(char[] name) {
		// the name and its '/' terminator must fit in the 16-byte name field
        return name.length + 1 < 16;
	}
}
