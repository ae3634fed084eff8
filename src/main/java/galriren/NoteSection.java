/*
 * Note section kept as raw bytes. It routes the reader to the LinkedNotes overload and the dump to
 * dumpNoteSection, while the writer still handles it through DataSection's generic visit.
 */
package galriren;

/**
 * A note section.
 */
public class NoteSection extends DataSection implements LinkedNotes, ElfNoteSection {

    public NoteSection(char[] name, int type, int flags, Address address, int size, int alignment, int entrySize,
            byte[] bytes) {
        super(name, type, flags, address, size, alignment, entrySize, bytes);
    }

    @Override
    public final void accept(DataSectionVisitor visitor) {
        visitor.visit((LinkedNotes) this);
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpNoteSection(this);
    }
}
