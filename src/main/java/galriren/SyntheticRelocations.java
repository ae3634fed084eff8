package galriren;

/**
 * A section made by a program rather than read from a file: the reader refuses it.
 */
public interface SyntheticRelocations {
}
