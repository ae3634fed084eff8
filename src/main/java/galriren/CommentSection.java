/*
 * Data section that the dump prints as a comment section; otherwise it keeps DataSection's bytes,
 * equality, and reader and writer visits.
 */
package galriren;

/**
 * A comment section.
 */
public class CommentSection extends DataSection implements ElfNoteSection {

    public CommentSection(char[] name, int type, int flags, Address address, int size, int alignment, int entrySize,
            byte[] bytes) {
        super(name, type, flags, address, size, alignment, entrySize, bytes);
    }

    @Override
    public final void accept(ElfVisitor dump) {
        dump.dumpCommentSection(this);
    }
}
