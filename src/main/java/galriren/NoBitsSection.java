/*
 * Section that only reserves space, so it stores no bytes and its size alone gives the amount. The
 * reader sees it as UnlinkedData, the dump as a null section, and the writer reaches it through
 * visitNoBits.
 */
package galriren;

/**
 * A section that takes space in memory but none in the file, such as .bss.
 */
public class NoBitsSection extends CompositeDataSection implements UnlinkedData, ElfNullSection, galrirenLinkedSection {

    public NoBitsSection(char[] name, int type, int flags, Address address, int size, int alignment) {
        super(name, type, flags, address, size, alignment);
    }

    @Override
    public void accept(DataSectionVisitor visitor) {
        visitor.visit((UnlinkedData) this);
    }

    @Override
    public void accept(ElfVisitor dump) {
        dump.dumpNullSection(this);
    }

    @Override
    public void accept(galrirenElfVisitor writer) {
        writer.visitNoBits(this);
    }
}
