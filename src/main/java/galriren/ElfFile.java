/*
 * Mutable model of a whole ELF file, walked by the dump and the writer. The constructor takes the
 * header fields. Sections and segments are public arrays assigned afterwards, so their getters
 * answer null until someone sets them. A dump visitor enters through accept, which hands it the
 * file itself.
 */
package galriren;

/**
 * An ELF file: the fields of its header, its sections and its segments.
 */
public class ElfFile extends ElfObject implements galrirenElfFile {
    public int type;
    public int machine;
    public int version;
    /**
     * Held as an Address, so comparisons against the entry point are unsigned.
     */
    public Address entry;
    public int flags;
    public int fileClass;
    public int dataEncoding;
    public int osAbi;
    public int abiVersion;
    /** The string table that names the sections. */
    public StringTableSection sectionNames;
    public Section[] sections;
    public Segment[] segments;

    public ElfFile(int type, int machine, int version, Address entry, int flags, int fileClass, int dataEncoding,
            int osAbi, int abiVersion, StringTableSection sectionNames) {
        this.type = type;
        this.machine = machine;
        this.version = version;
        this.entry = entry;
        this.flags = flags;
        this.fileClass = fileClass;
        this.dataEncoding = dataEncoding;
        this.osAbi = osAbi;
        this.abiVersion = abiVersion;
        this.sectionNames = sectionNames;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public final int getMachine() {
        return machine;
    }

    @Override
    public final int getVersion() {
        return version;
    }

    @Override
    public final Address getEntry() {
        return entry;
    }

    @Override
    public final int getFlags() {
        return flags;
    }

    @Override
    public final int getFileClass() {
        return fileClass;
    }

    @Override
    public final int getDataEncoding() {
        return dataEncoding;
    }

    /**
     * Answers the data encoding: 1 for little endian, 2 for big endian.
     */
    public final int getEndianness() {
        // Returns the same field as getDataEncoding, so the two can never disagree.
        return dataEncoding;
    }

    @Override
    public final int getOsAbi() {
        return osAbi;
    }

    @Override
    public final int getAbiVersion() {
        return abiVersion;
    }

    /**
     * Returns the stored array itself, so any change made to it is seen by the dump and the
     * writer.
     */
    @Override
    public final Section[] getSections() {
        return sections;
    }

    public final Segment[] getSegments() {
        return segments;
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpFile(this);
    }
}
