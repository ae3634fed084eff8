/*
 * Supplies the writer with the identification and header values of an ELF file plus the sections
 * to emit. The entry point comes as an Address.
 */
package galriren;

/**
 * The writer's view of an ELF file.
 */
public interface galrirenElfFile {
    int getFileClass();
    int getDataEncoding();
    int getVersion();
    int getOsAbi();
    int getAbiVersion();
    int getType();
    int getMachine();
    Address getEntry();
    int getFlags();
    galrirenSection[] getSections();
}
