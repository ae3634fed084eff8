/*
 * Tests the writer by writing parsed samples to memory and parsing the result back. The two
 * models, flattened to strings, must match. Loadable segments must keep address and file offset
 * equal modulo alignment, and nothing may be reported. Compact layout must produce string tables
 * that are exactly their names laid end to end, with section data after the header table. Edited
 * models must bring the absolute-symbol and missing-name reports in a set order.
 */
package galriren;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class galrirenElfWriterTest {
    private final List<String> reports = new ArrayList<>();
    /**
     * Each report is kept as id, warning flag and arguments joined into one string, so tests
     * compare plain lists.
     */
    private final galrirenElfWriter writer = new galrirenElfWriter(
            (s, l, m) -> reports.add(m.id + " " + m.warning + " " + Arrays.toString(m.arguments)));
    private byte[] image;

    private ElfFile parse(String n, byte[] b) {
        return new ElfReader(new ElfSource()).parse(n, b);
    }

    private ElfFile load(String n) throws Exception {
        return parse(n, getClass().getResourceAsStream("/" + n).readAllBytes());
    }

    private void write(ElfFile f) {
        // Starts with 4096 bytes of capacity and grows as needed.
        galrirenElfOutput out = galrirenElfWriter.newOutput(f, 4096);
        writer.writeFile(f, out);
        image = out.toByteArray();
    }

    private int i32(int at) {
        // Reads little endian, which matches the samples' encoding.
        return ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN).getInt(at);
    }

    private static String name(Section s) {
        return s == null ? "-" : new String(s.name);
    }

    /** Parses the written image and compares it with the model that was written. */
    private ElfFile roundTrip(String n) throws Exception {
        ElfFile a = load(n);
        write(a);
        ElfFile b = parse(n, image);
        List<List<String>> both = new ArrayList<>();
        for (ElfFile f : List.of(a, b)) {
            List<String> d = new ArrayList<>();
            d.add(f.type + " " + f.machine + " " + f.entry.value() + " " + f.flags);
            for (Section s : f.sections) {
                d.add(name(s) + " " + s.type + " " + s.flags + " " + s.address.value() + " " + s.size + " "
                        + s.alignment + " " + name(s.link) + " " + name(s.group) + " " + (s.segment == null ? -1 : s.offset));
                if (s instanceof DataSection x) d.add(Arrays.toString(x.bytes));
                if (s instanceof SymbolTableSection t) for (Symbol y : t.symbols)
                    d.add(new String(y.chars) + " " + y.value.value() + " " + y.size + " " + y.info + " "
                            + y.other + " " + y.sectionIndex + " " + name(y.section));
                if (s instanceof RelocationSection r) {
                    List<Symbol> syms = Arrays.asList(r.symbolTable.symbols);
                    d.add(name(r.target) + " " + name(r.symbolTable));
                    for (Relocation x : r.relocations)
                        d.add(x.offset + " " + x.type + " " + syms.indexOf(x.symbol) + " " + new String(x.symbol.chars));
                }
                if (s instanceof ElfSymbolSectionImpl g) {
                    d.add(new String(g.symbol.chars) + " " + Arrays.asList(g.symbolTable.symbols).indexOf(g.symbol));
                    for (Section m : g.entries) d.add(name(m));
                }
            }
            for (Segment g : f.segments) {
                d.add(g.type + " " + g.address.value() + " " + g.physicalAddress.value() + " " + g.fileSize + " "
                        + g.memorySize + " " + g.flags + " " + g.alignment);
                for (Section s : g.sections) d.add(name(s));
            }
            both.add(d);
        }
        assertEquals(both.get(0), both.get(1));
        // In a 32-bit header e_phoff sits at 28. Each program header is 32 bytes, with p_offset 4
        // bytes in. For the segment at 0x80490c0 with alignment 0x1000, the written offset modulo
        // 0x1000 must therefore be 0xc0.
        for (int k = 0, ph = i32(28); k < b.segments.length; k++) {
            Segment g = b.segments[k];
            if (g.type == 1)
                assertEquals(g.address.value() % g.alignment, i32(ph + 32 * k + 4) % g.alignment);
        }
        // Unedited samples must produce no reports.
        assertEquals(List.of(), reports);
        return b;
    }

    @Test
    void roundTripObject() throws Exception {
        ElfFile f = roundTrip("sample.o");
        // The object keeps all 11 sections and 6 relocations, and the group's member is the
        // section at index 5.
        assertEquals(11, f.sections.length);
        assertEquals(6, ((RelocationSection) f.sections[2]).relocations.length);
        assertEquals(f.sections[5], ((ElfSymbolSectionImpl) f.sections[0]).entries[0]);
    }

    @Test
    void roundTripExecutable() throws Exception {
        ElfFile f = roundTrip("sample.exe");
        assertEquals(0x080480a1, f.entry.value());
        assertEquals(3, f.segments.length);
    }

    @Test
    void compactLayout() throws Exception {
        // Compact mode stays on for both samples in the loop.
        writer.setCompact(true);
        for (String n : List.of("sample.o", "sample.exe")) {
            ElfFile f = roundTrip(n);
            int tables = 0;
            for (Section s : f.sections) {
                // Skips anything that is not a string table, and any string table with flag 2, the
                // ELF allocation flag.
                if (!(s instanceof StringTableSection t) || (t.flags & 2) != 0) continue;
                List<char[]> names = new ArrayList<>();
                // The nameless table must hold every section name. A named table must hold the
                // names of the symbols in each symbol table that links to it.
                for (Section x : f.sections)
                    if (t.name.length == 0) names.add(x.name);
                    else if (x instanceof SymbolTableSection y && y.stringTable == t)
                        for (Symbol z : y.symbols) names.add(z.chars);
                String text = new String(t.bytes, StandardCharsets.ISO_8859_1);
                // The expected size is one leading NUL plus each name with its NUL. Names of 10
                // and 6 characters would need 1 + 11 + 7 = 19 bytes, so sharing, duplicates or
                // padding change the count.
                int length = 1;
                for (char[] c : names) {
                    length += c.length + 1;
                    assertTrue(text.contains("\0" + new String(c) + "\0"), new String(c));
                }
                assertEquals(0, t.bytes[0]);
                assertEquals(length, t.bytes.length);
                tables++;
            }
            // Each sample has exactly two such tables, one for section names and one for symbol
            // names.
            assertEquals(2, tables);
            // e_shoff sits at 32. Every header after the null entry must have its sh_offset, 16
            // bytes into a 40-byte entry, at or past the end of the header table.
            int shoff = i32(32);
            for (int k = 1; k <= f.sections.length; k++)
                assertTrue(shoff + 40 * (f.sections.length + 1) <= i32(shoff + 40 * k + 16));
        }
    }

    @Test
    void reportsAbsoluteSymbolAndMissingName() throws Exception {
        for (int fixed = 0; fixed < 2; fixed++) {
            reports.clear();
            // The second pass calls markLayoutFixed(0) first, and in that pass the absolute-symbol
            // warning must not appear.
            if (fixed == 1) writer.markLayoutFixed(0);
            ElfFile f = load("sample.o");
            SymbolTableSection t = (SymbolTableSection) f.sections[8];
            // Puts in a global symbol (info 0x10, binding 1) at index 0xfff1 with value 0, the
            // case report id 0 describes.
            t.symbols[1] = new Symbol("sample.cpp".toCharArray(), 0, 0, 0x10, 0, 0xfff1);
            // Gives a symbol and a section names that are absent from their string tables. Each
            // must bring report id 1, which is not a warning.
            t.symbols[7].chars = "nosuch".toCharArray();
            f.sections[1].name = "nosec".toCharArray();
            write(f);
            List<String> missing = List.of("1 false [nosec]", "1 false [nosuch]");
            // Missing names are reported section first, then symbol, and the absolute-symbol
            // warning comes last, only in the first pass.
            assertEquals(fixed == 0 ? List.of(missing.get(0), missing.get(1), "0 true [sample.cpp]") : missing, reports);
            assertEquals(0, i32(i32(32) + 40 * 2));
            // Reads sh_offset of header entry 9, the symbol table. Symbols are 16 bytes with
            // st_name first, so main at slot 7 gets name offset 0 while puts at slot 8 keeps a
            // real one.
            int symbols = i32(i32(32) + 40 * 9 + 16);
            assertEquals(0, i32(symbols + 16 * 7));
            assertNotEquals(0, i32(symbols + 16 * 8));
        }
    }
}
