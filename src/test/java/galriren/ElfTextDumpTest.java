/*
 * Tests the text form of the parsed sample object. The whole-file dump must hold the header lines,
 * a line per symbol, a heading per section, byte tables and relocation lines. Single symbols and
 * relocations must print their own forms. It also checks that copies of sections are distinct yet
 * equal, hash alike and stop being equal after one field changes. Groups from two separate parses
 * must also be equal.
 */
package galriren;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class ElfTextDumpTest {
    private ElfFile parse() throws Exception {
        return new ElfReader(new ElfSource()).parse("sample.o", getClass().getResourceAsStream("/sample.o").readAllBytes());
    }

    @Test
    void dumpsParsedObject() throws Exception {
        ElfFile f = parse();
        String dump = f.toString();
        List<String> lines = dump.lines().toList();
        // containsAll ignores order and extra lines. The whole dump is passed as the failure
        // message, so a mismatch shows it.
        assertTrue(lines.containsAll(List.of("Machine = 3", "Endianness = littleEndian", "Flags = 0",
                "1:\t[sample.cpp] FILE LOCAL DEFAULT Value=0x0 Size=0 ABS",
                "2:\t[] SECTION LOCAL DEFAULT Value=0x0 Size=0 .rodata",
                "3:\t[commonvar] OBJECT GLOBAL DEFAULT Value=0x4 Size=4 COMMON",
                "4:\t[counter] OBJECT GLOBAL DEFAULT Value=0x0 Size=4 .data",
                "5:\t[zeroed] OBJECT GLOBAL DEFAULT Value=0x0 Size=16 .bss",
                "6:\t[_Z5twicei] FUNC WEAK DEFAULT Value=0x0 Size=10 .text._Z5twicei",
                "7:\t[main] FUNC GLOBAL DEFAULT Value=0x0 Size=68 .text",
                "8:\t[puts] NOTYPE GLOBAL DEFAULT Value=0x0 Size=0 UNDEF")), dump);
        for (Section s : f.sections) assertTrue(lines.contains("Section " + new String(s.name)), new String(s.name));
        // Data dumps print a 0 to 9 column header and then rows of characters, with a NUL shown as
        // \0.
        assertTrue(dump.contains("Section .rodata\n\t0 1 2 3 4 5 6 7 8 9 \n0:\th e l l o \\0\n"), dump);
        // A relocation line gives the offset, the type and then the symbol's name. For the
        // nameless .rodata section symbol it gives the section's name.
        assertTrue(dump.contains("Section .rel.text\n15\t1 ]\t.rodata\n1a\t2 ]\tputs\n22\t1 ]\tcounter\n"
                + "2b\t2 ]\t_Z5twicei\n33\t1 ]\tzeroed\n38\t1 ]\tcommonvar\n"), dump);
        // Cuts out the text between the group heading and the .text heading, then checks it names
        // the signature and the member.
        String group = dump.substring(dump.indexOf("Section .group"), dump.indexOf("Section .text\n"));
        assertTrue(group.contains("Symbol = _Z5twicei") && group.contains(".text._Z5twicei"), group);
    }

    @Test
    void visibilityTabAndAddend() throws Exception {
        ElfFile f = parse();
        Symbol main = ((SymbolTableSection) f.sections[8]).symbols[7];
        // Setting other to 2 must print HIDDEN as the visibility.
        main.other = 2;
        assertEquals("[main] FUNC GLOBAL HIDDEN Value=0x0 Size=68 .text", main.toString());
        DataSection data = (DataSection) f.sections[3];
        data.bytes[0] = '\t';
        // A tab byte must print as \t, so the row stays on one line.
        assertTrue(data.toString().contains("0:\t\\t\\0\\0\\0"), data.toString());
        // Offset 16 prints as hex 10, and the addend -4 as the unsigned 0xfffffffc.
        assertEquals("10\t1 ]\tmain\taddend=0xfffffffc\n",
                new RelocationWithAddend(16, main, 1, -4).toString());
    }

    @Test
    void copyEqualsAndHashCode() throws Exception {
        ElfFile f = parse();
        for (Section s : List.of(f.sections[3], f.sections[0])) {
            // Runs over both a data section and the group at index 0.
            Section c = (Section) s.copy();
            assertNotSame(s, c);
            assertEquals(s, c);
            assertEquals(s.hashCode(), c.hashCode());
            c.flags ^= 1;
            assertNotEquals(s, c);
        }
        assertInstanceOf(ElfSymbolSectionImpl.class, f.sections[0]);
        Section twin = parse().sections[0];
        assertEquals(f.sections[0], twin);
        assertEquals(f.sections[0].hashCode(), twin.hashCode());
        // Cloning the bytes first puts the flipped byte in c alone, so the inequality comes from
        // content.
        DataSection data = (DataSection) f.sections[3], c = (DataSection) data.copy();
        c.bytes = data.bytes.clone();
        c.bytes[1] ^= 1;
        assertNotEquals(data, c);
    }
}
