package galriren;

import java.util.HashMap;

/**
 * Holds the output buffer of an archive and the offsets of its long names
 */
class ArchiveOffsetTable {
    public ArchiveOffsetTable() {
        super();
    }

    public ArchiveOutputStream buffer = new ArchiveOutputStream();
    private final HashMap offsets = new HashMap();

    public int offsetOf(char[] name) {
        return ((Integer) offsets.get(name)).intValue();
    }

    public void recordOffset(char[] name, int offset) {
        offsets.put(name, offset);
    }
}
