/*
 * Tests the archive reader and writer in three ways. A stored archive must yield each member's
 * exact bytes and map its symbols to the right members. An archive written from members must read
 * back the same. Corrupt counts or sizes must throw. The report callback fails the test, so any
 * report is an error. Symbols are compared by the position of their member in the member array.
 */
package galriren;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class ArchiveTest {
    private final ElfSource source = new ElfSource();

    private byte[] load(String name) throws Exception {
        return getClass().getResourceAsStream("/" + name).readAllBytes();
    }

    private Archive read(byte[] bytes) {
        return new ArchiveReader(source, (s, l, m) -> fail("reported " + m)).read("t.a", bytes);
    }

    private static List<String> members(Archive a) {
        List<String> r = new ArrayList<>();
        for (ArchiveMember m : a.getMembers()) r.add(new String(m.getName()) + Arrays.toString(m.getData()));
        return r;
    }

    // each symbol with the index of its member (same object)
    private static List<String> symbols(Archive a) {
        List<String> r = new ArrayList<>();
        for (ArchiveSymbol s : a.getSymbols())
            r.add(new String(s.getName()) + ">" + Arrays.asList(a.getMembers()).indexOf(s.getMember()));
        return r;
    }

    private static String at(byte[] b, String name, int from, int size) {
        return name + Arrays.toString(Arrays.copyOfRange(b, from, from + size));
    }

    @Test
    void readsArchiveMadeByAr() throws Exception {
        byte[] b = load("sample.a");
        Archive a = read(b);
        // Member data follows the 60-byte ar member header. one.o's header sits at 0x70, so its
        // 508 bytes start at 0x70 + 60.
        assertEquals(List.of(at(b, "one.o", 0x70 + 60, 508), at(b, "two.o", 0x2a8 + 60, 592)), members(a));
        assertEquals(List.of("one_func>0", "two_data>1", "two_func>1"), symbols(a));
    }

    @Test
    void writtenArchiveReadsBack() {
        ArchiveMember s = new ArchiveMember("a.o".toCharArray(), new byte[] {1, 2, 3});
        // The names are three, fifteen and twenty-two characters long, which covers both short and
        // long names.
        ArchiveMember f = new ArchiveMember("fifteen_chars.o".toCharArray(), new byte[] {4, 5});
        ArchiveMember l = new ArchiveMember("a_much_longer_member.o".toCharArray(), new byte[] {6});
        // Symbols are listed out of member order, with x on the last member. Reading back 2, 0, 1
        // shows the mapping survives the write.
        Archive a = new Archive("t.a", new ArchiveSymbol[] {
                new ArchiveSymbol("x".toCharArray(), l), new ArchiveSymbol("y".toCharArray(), s),
                new ArchiveSymbol("z".toCharArray(), f)}, new ArchiveMember[] {s, f, l});
        Archive r = read(new ArchiveWriter(source).write2(a));
        assertEquals(List.of("a.o[1, 2, 3]", "fifteen_chars.o[4, 5]", "a_much_longer_member.o[6]"), members(r));
        assertEquals(List.of("x>2", "y>0", "z>1"), symbols(r));
    }

    @Test
    void rejectsBadArchives() throws Exception {
        // An ELF object is not an archive, so read answers null instead of throwing.
        assertNull(read(load("sample.o")));
        byte[] count = load("sample.a");
        // A count that large must end in IllegalArgumentException rather than a read past the
        // data.
        count[0x46] = 1; // symbol count 0x10003
        assertThrows(IllegalArgumentException.class, () -> read(count));
        byte[] size = load("sample.a");
        size[0x2da] = '3'; // two.o's size 593, one past the end
        assertThrows(IllegalArgumentException.class, () -> read(size));
    }
}
