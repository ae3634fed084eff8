/*
 * Checks the ELF reader against stored samples. It covers an object whose sections, symbols,
 * relocations and group are resolved into linked objects, and an executable whose segments claim
 * the sections inside them. It also covers spotting an ELF image at a nonzero offset and refusing
 * damaged headers. Each check flattens the model into strings and compares whole lists, so a
 * failure shows the entire table at once.
 */
package galriren;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class ElfReaderTest {
    private byte[] load(String name) throws Exception {
        return getClass().getResourceAsStream("/" + name).readAllBytes();
    }

    private static ElfFile parse(byte[] bytes) {
        return new ElfReader(new ElfSource()).parse("t", bytes);
    }

    private static String s(char[] c) {
        return new String(c);
    }

    private static String x(int v) {
        return Integer.toHexString(v);
    }

    /**
     * Clones before patching, so each bad image differs from the loaded bytes in exactly one byte.
     */
    private static byte[] patch(byte[] b, int at, int value) {
        byte[] c = b.clone();
        c[at] = (byte) value;
        return c;
    }

    @Test
    void parsesObject() throws Exception {
        ElfFile f = parse(load("sample.o"));
        // Type 1 is a relocatable file, class 1 is 32-bit and encoding 1 is little endian. An
        // object file has no segments.
        assertEquals("1 3 1 1 1 0", f.type + " " + f.machine + " " + f.version + " " + f.fileClass + " "
                + f.dataEncoding + " " + f.segments.length);
        Section[] ss = f.sections;
        List<String> got = new ArrayList<>();
        // Each line gives the class, name, type, flags, address and size in hex, the alignment,
        // the linked section's name or -, and G when the section belongs to a group.
        for (Section c : ss)
            got.add(c.getClass().getSimpleName() + " " + s(c.name) + " " + c.type + " " + x(c.flags) + " "
                    + x(c.address.value()) + " " + x(c.size) + " " + c.alignment + " "
                    + (c.link == null ? "-" : s(c.link.name)) + (c.group == null ? "" : " G"));
        // The list follows file order. The last, nameless string table holds the section names,
        // which the next assertSame confirms.
        assertEquals(List.of("ElfSymbolSectionImpl .group 17 0 0 8 4 .symtab",
                "DataSection .text 1 6 0 44 1 -",
                "RelocationSection .rel.text 9 40 0 30 4 .symtab",
                "DataSection .data 1 3 0 4 4 -",
                "NoBitsSection .bss 8 3 0 10 4 -",
                "DataSection .text._Z5twicei 1 206 0 a 1 - G",
                "DataSection .rodata 1 2 0 6 1 -",
                "DataSection .note.GNU-stack 1 0 0 0 1 -",
                "SymbolTableSection .symtab 2 0 0 90 4 .strtab",
                "StringTableSection .strtab 3 0 0 39 1 -",
                "StringTableSection  3 0 0 5f 1 -"), got);
        assertSame(ss[10], f.sectionNames);
        assertArrayEquals(new byte[] {5, 0, 0, 0}, ((DataSection) ss[3]).bytes);
        // ISO-8859-1 maps each byte to one char, so the trailing NUL stays visible as \0.
        assertEquals("hello\0", new String(((DataSection) ss[6]).bytes, "ISO-8859-1"));

        SymbolTableSection st = (SymbolTableSection) ss[8];
        assertSame(ss[9], st.stringTable);
        got.clear();
        // Symbols bound to a section show its name. The others show # and the raw index in hex:
        // fff1 for the file symbol, fff2 for the common one and 0 for the undefined puts.
        for (Symbol y : st.symbols)
            got.add(s(y.chars) + " " + x(y.value.value()) + " " + y.size + " " + y.getBinding() + " "
                    + y.getType() + " " + (y.section == null ? "#" + x(y.sectionIndex) : s(y.section.name)));
        // Entry 0 is the all-zero null symbol. Binding 2 marks the weak _Z5twicei, and type 3 the
        // section symbol for .rodata.
        assertEquals(List.of(" 0 0 0 0 #0", "sample.cpp 0 0 0 4 #fff1", " 0 0 0 3 .rodata",
                "commonvar 4 4 1 1 #fff2", "counter 0 4 1 1 .data", "zeroed 0 16 1 1 .bss",
                "_Z5twicei 0 10 2 2 .text._Z5twicei", "main 0 68 1 2 .text", "puts 0 0 1 0 #0"), got);
        // The section symbol resolves to the same .rodata object, not an equal one.
        assertSame(ss[6], st.symbols[2].section);

        RelocationSection rel = (RelocationSection) ss[2];
        assertSame(ss[1], rel.target);
        assertSame(st, rel.symbolTable);
        got.clear();
        for (Relocation r : rel.relocations) {
            assertEquals(Relocation.class, r.getClass());
            // indexOf goes through Symbol.equals, so this checks that each relocation's symbol
            // matches a table entry by content.
            got.add(x(r.offset) + " " + r.type + " " + Arrays.asList(st.symbols).indexOf(r.symbol));
        }
        // Each entry is hex offset, relocation type and symbol index. The 2 at 0x15 is the .rodata
        // section symbol, and the 8 at 0x1a is puts.
        assertEquals(List.of("15 1 2", "1a 2 8", "22 1 4", "2b 2 6", "33 1 5", "38 1 3"), got);

        // The group's signature is the symbol at slot 6. It links the symbol table and lists one
        // member, which points back to the group.
        ElfSymbolSectionImpl g = (ElfSymbolSectionImpl) ss[0];
        assertSame(st.symbols[6], g.symbol);
        assertSame(st, g.symbolTable);
        assertArrayEquals(new Section[] {ss[5]}, g.entries);
        assertSame(g, ss[5].group);
    }

    @Test
    void parsesExecutableWithSegments() throws Exception {
        ElfFile f = parse(load("sample.exe"));
        // Type 2 marks an executable, and its entry is read back as 0x80480a1.
        assertEquals("2 80480a1", f.type + " " + x(f.entry.value()));
        List<String> got = new ArrayList<>();
        for (Segment g : f.segments) {
            String t = x(g.type) + " " + x(g.address.value()) + " " + x(g.physicalAddress.value()) + " "
                    + x(g.fileSize) + " " + x(g.memorySize) + " " + g.flags + " " + x(g.alignment);
            for (Section c : g.sections) t += " " + s(c.name);
            got.add(t);
        }
        // Two loadable segments with 0x1000 alignment own .text, then .data and .bss. In the
        // second, file size 4 against memory size 0x14 leaves .bss's 0x10 bytes out of the file.
        // The third segment owns nothing.
        assertEquals(List.of("1 8048000 8048000 c0 c0 5 1000 .text", "1 80490c0 80490c0 4 14 6 1000 .data .bss",
                "6474e551 0 0 0 0 6 10"), got);
        got.clear();
        for (Section c : f.sections)
            got.add(s(c.name) + " " + x(c.address.value()) + " " + Arrays.asList(f.segments).indexOf(c.segment)
                    + " " + x(c.offset));
        // A section's offset equals its address minus its segment's address: .text is 0x94 into
        // the first segment, and .bss is 4 into the second. Sections outside any segment show
        // offset 0 and segment index -1.
        assertEquals(List.of(".text 8048094 0 94", ".data 80490c0 1 0", ".bss 80490c4 1 4", ".symtab 0 -1 0",
                ".strtab 0 -1 0", " 0 -1 0"), got);
    }

    @Test
    void recognisesElfAtOffset() throws Exception {
        // Places the object 100 bytes into a larger array to check detection at a start offset.
        byte[] o = load("sample.o"), big = new byte[o.length + 100];
        System.arraycopy(o, 0, big, 100, o.length);
        assertTrue(ElfReader.isElfFile(o, 0, o.length));
        assertTrue(ElfReader.isElfFile(big, 100, o.length));
        // The archive sample must not be taken for ELF.
        assertFalse(ElfReader.isElfFile(load("sample.a"), 0, 1332));
    }

    @Test
    void rejectsBadImages() throws Exception {
        byte[] o = load("sample.o");
        // Zeroes identification bytes 4, 5 and 6 (class, encoding and version) one at a time, then
        // truncates to 40 bytes or drops the last byte. Every case must fail with reason 0 and the
        // same message.
        for (byte[] b : List.of(patch(o, 4, 0), patch(o, 5, 0), patch(o, 6, 0), Arrays.copyOf(o, 40),
                Arrays.copyOf(o, o.length - 1))) {
            ElfFormatException e = assertThrows(ElfFormatException.class, () -> parse(b));
            assertEquals(0, e.reason);
            assertEquals("Invalid header.", e.getMessage());
        }
        // Class 2 marks a 64-bit file, which fails with reason 3 rather than as a damaged header.
        assertEquals(3, assertThrows(ElfFormatException.class, () -> parse(patch(o, 4, 2))).reason);
    }
}
