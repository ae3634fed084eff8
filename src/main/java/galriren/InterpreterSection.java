/*
 * Data section with an extra Word array. It overrides no visitor hook, so the reader, the dump and
 * the writer all handle it as plain DataSection data.
 */
package galriren;

/**
 * The path of the program interpreter.
 */
public class InterpreterSection extends DataSection {
    public Word[] entries;

    public InterpreterSection(char[] name, int type, int flags, Address address, int size, int alignment, int entrySize,
            byte[] bytes, Word[] entries) {
        super(name, type, flags, address, size, alignment, entrySize, bytes);
        this.entries = entries;
    }
}
