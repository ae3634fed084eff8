/*
 * Unchecked failure with an index into the message table. withReason sets that index and returns
 * the same object, so creation and throw fit in one expression; reason is 0 until it is set.
 */
package galriren;

/**
 * Thrown when an image is not a well-formed ELF file; the reason indexes ElfMessages.messages.
 */
public class ElfFormatException extends RuntimeException {
    public int reason;

    public ElfFormatException withReason(int reason) {
        this.reason = reason;
        return this;
    }

    @Override
    public String getMessage() {
        return ElfMessages.messages[reason];
    }
}
