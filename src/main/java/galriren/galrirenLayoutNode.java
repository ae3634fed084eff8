package galriren;

/**
 * A section or a segment, as the writer lays out the file.
 */
abstract class galrirenLayoutNode {
}
