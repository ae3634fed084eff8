package galriren;

/**
 * An entry of a global offset table.
 */
public final class GotEntry {
}
