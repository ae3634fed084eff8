/*
 * Abstract base of every section in the model. It keeps the header fields passed to the
 * constructor, plus links that are assigned later: the linked section, holding segment, offset,
 * group and writer index. Each subclass routes itself to the reader's SectionVisitor, the dump's
 * ElfVisitor and the writer's visitor. Equality and hashing use only the constructor's header
 * fields; the later links play no part.
 */
package galriren;

import java.util.Arrays;
import java.util.Objects;

/**
 * A section of an ELF file: the fields of its header and its place in the file.
 */
public abstract class Section extends ElfObject implements ElfSection, galrirenSection, LinkedSection {
    public char[] name;
    public int type;
    public int flags;
    public Address address;
    public int size;
    public int alignment;
    /** The section that the header links to, or null. */
    public Section link;
    /** The loadable segment that holds this section, and the section's offset inside it. */
    public Segment segment;
    public int offset;
    /** The group this section belongs to, or null. */
    public ElfSymbolSectionImpl group;
    /** The position the writer gives this section in the file's sections. */
    public int index;

    public Section(char[] name, int type, int flags, Address address, int size, int alignment) {
        this.name = name;
        this.type = type;
        this.flags = flags;
        this.address = address;
        this.size = size;
        this.alignment = alignment;
    }

    public abstract void accept(SectionVisitor visitor);

    public abstract void accept(galrirenElfVisitor writer);

    @Override
    public final char[] getName() {
        return name;
    }

    @Override
    public final Section getLink() {
        return link;
    }

    @Override
    public final int getOffset() {
        return offset;
    }

    @Override
    public final Address getAddress() {
        return address;
    }

    public final int getAlignment() {
        return alignment;
    }

    @Override
    public int hashCode() {
        // The address is hashed by its int value, because Address itself defines no equals or
        // hashCode.
        return Objects.hash(Arrays.hashCode(name), type, flags, address.value(), size, alignment);
    }

    @Override
    public boolean equals(Object other) {
        // Requiring the exact same class keeps a section from equalling an instance of a subclass,
        // and lets subclasses cast other after calling super.equals.
        if (other == null || other.getClass() != getClass()) return false;
        Section section = (Section) other;
        return Arrays.equals(name, section.name) && type == section.type && flags == section.flags
                && address.value() == section.address.value() && size == section.size
                && alignment == section.alignment;
    }
}
