/*
 * Holds one symbol table entry, whether read from a file or built by a program: the name
 * characters, value, size, the packed info byte, the other byte, and either a section object or a
 * raw section index. It serves the same fields to the reader, dumper and writer interfaces through
 * paired getters. Each accept method hands the symbol to its own visitor, the dumper's or the
 * writer's. Equality and hashing cover every field except the writer's slot. Names are compared by
 * content and values by their numeric address.
 */
package galriren;

import java.util.Arrays;
import java.util.Objects;

/**
 * A symbol of a symbol table: in a section, or at a special section index.
 */
public class Symbol extends ElfObject implements ElfSymbolEntry, galrirenSymbol {
    public char[] chars;
    public Address value;
    public int size;
    public int info;
    public int other;
    public int sectionIndex;
    public Section section;
    /** The slot the writer gives this symbol. */
    public int index;

    /**
     * The value arrives as a plain int and is wrapped in a new Address. The section stays null, so
     * such a symbol names its target only by index, as the tests do with 0xfff1.
     */
    public Symbol(char[] chars, int value, int size, int info, int other, int sectionIndex) {
        this.chars = chars;
        this.value = new Address(value);
        this.size = size;
        this.info = info;
        this.other = other;
        this.sectionIndex = sectionIndex;
    }

    /**
     * Chains with sectionIndex 0 and then sets the section object, so both fields take part in
     * equals and hashCode.
     */
    public Symbol(char[] chars, int value, int size, int info, int other, Section section) {
        this(chars, value, size, info, other, 0);
        this.section = section;
    }

    @Override
    public final char[] getChars() {
        return chars;
    }

    @Override
    public final char[] getName() {
        return chars;
    }

    /**
     * Answers the binding: LOCAL, GLOBAL or WEAK.
     */
    @Override
    public final int getBinding() {
        // The upper bits of info: for 0x12, 0x12 >> 4 gives binding 1. Any bits above the byte
        // would also land here.
        return info >> 4;
    }

    @Override
    public final int getType() {
        // The low four bits of info: 0x12 & 0xF gives type 2.
        return info & 0xF;
    }

    @Override
    public final int getKind() {
        return getType();
    }

    @Override
    public final int getOther() {
        return other;
    }

    @Override
    public final Address getValue() {
        return value;
    }

    @Override
    public final int getSize() {
        return size;
    }

    @Override
    public final int getLength() {
        return size;
    }

    @Override
    public final Section getSection() {
        return section;
    }

    @Override
    public final Section getParent() {
        return section;
    }

    @Override
    public final int getSectionIndex() {
        return sectionIndex;
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpSymbol(this);
    }

    @Override
    public final void accept(galrirenElfVisitor writer) {
        writer.visitSymbol(this);
    }

    @Override
    public int hashCode() {
        // Hashes the name's contents and the numeric value rather than the array and Address
        // identities, which matches what equals compares.
        return Objects.hash(Arrays.hashCode(chars), value.value(), size, info, other, sectionIndex, section);
    }

    /**
     * Compares the name, value, size, info, other, section index and section; the writer's slot stays out.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof Symbol)) return false;
        Symbol symbol = (Symbol) object;
        return Arrays.equals(chars, symbol.chars) && value.value() == symbol.value.value() && size == symbol.size
                && info == symbol.info && other == symbol.other && sectionIndex == symbol.sectionIndex
                && safeEquals(section, symbol.section);
    }
}
