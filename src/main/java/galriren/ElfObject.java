package galriren;

/**
 * Abstract super class of all ELF objects.
 */
public abstract class ElfObject implements Cloneable {
    public abstract void accept(ElfVisitor dump);

    /**
     * Answers the output of {@link #accept(galriren.ElfVisitor)} on a new
     * {@link ElfTextDump}.
     */
    @Override
    public String toString() {
        ElfTextDump text = new ElfTextDump();
        this.accept(text);
        return text.toString();
    }

    /**
     * Answers a simple copy of this object.
     */
    public ElfObject copy() {
        try {
            return (galriren.ElfObject) super.clone();
        } catch (CloneNotSupportedException x) {
            throw new AssertionError();
        }
    }

    /**
     * Answers true if the two given objects are equal according to their
     * equals(Object) method. This also checks null before calling equals(
     * Object).
     */
    public static boolean safeEquals(Object o1, Object o2) {
        if (o1 == o2) return true;
        if (o1 == null) return false;
        return o1.equals(o2);
    }

    /**
     * Answers the hash code of the given object, or 0 for null.
     */
    public static int safeHashCode(Object o) {
        return (o == null) ? 0 : o.hashCode();
    }

    /**
     * Answers true if the two given arrays are equal. Two arrays are equal if
     * they are of the same length and their elements are equal.
     */
    public static boolean arrayEquals(Object[] a1, Object[] a2) {
        if (a1 == a2) return true;
        if (a1 == null) return false;
        if (a2 == null) return false;
        int length = a1.length;
        if (length != a2.length) return false;
        for (int j = -1; ++j < length; ) {
            if (!safeEquals(a1[j], a2[j])) return false;
        }
        return true;
    }

    /**
     * Answers true if the two given byte arrays are equal. Two byte arrays are
     * equal if they are of the same length and their elements are equal.
     */
    public static boolean bytesEqual(byte[] bytes1, byte[] bytes2) {
        if (bytes1 == bytes2) return true;
        if (bytes1 == null) return false;
        if (bytes2 == null) return false;
        int length = bytes1.length;
        if (length != bytes2.length) return false;
        for (int j = -1; ++j < length; ) {
            if (bytes1[j] != bytes2[j]) return false;
        }
        return true;
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
