/*
 * Mutable model of one program header and the sections placed inside it. Addresses are Address
 * objects so that they compare unsigned, while sizes, flags and alignment stay ints. The dump
 * reaches a segment through accept(ElfVisitor), and the writer reaches it through its own accept,
 * which visits the program header entry.
 */
package galriren;

/**
 * A segment of a program: its program header and the sections it holds.
 */
public class Segment extends ElfObject implements ElfSegment, galrirenSegment {
    public int type;
    public Address address;
    public Address physicalAddress;
    /**
     * fileSize counts the bytes in the file and memorySize the bytes once loaded; both are signed
     * ints.
     */
    public int fileSize;
    public int memorySize;
    public int flags;
    public int alignment;
    public Section[] sections;

    public Segment(int type, Address address, Address physicalAddress, int fileSize, int memorySize, int flags,
            int alignment, Section[] sections) {
        this.type = type;
        this.address = address;
        this.physicalAddress = physicalAddress;
        this.fileSize = fileSize;
        this.memorySize = memorySize;
        this.flags = flags;
        this.alignment = alignment;
        // The array is stored as given, not copied.
        this.sections = sections;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public final Address getVirtualAddress() {
        return address;
    }

    @Override
    public final Address getPhysicalAddress() {
        return physicalAddress;
    }

    @Override
    public final int getFileSize() {
        return fileSize;
    }

    @Override
    public final int getMemorySize() {
        return memorySize;
    }

    @Override
    public final int getFlags() {
        return flags;
    }

    @Override
    public final int getAlignment() {
        return alignment;
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpSegment(this);
    }

    public final void accept(galrirenElfVisitor writer) {
        writer.visitProgramHeaderEntry(this);
    }
}
