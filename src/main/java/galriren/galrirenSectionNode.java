/*
 * Wraps a section for layout. segment is assigned after construction and stays null for a section
 * that no segment owns.
 */
package galriren;

/**
 * A section to lay out, and the segment that owns it, if any.
 */
final class galrirenSectionNode extends galrirenLayoutNode {
    final Section section;
    galrirenSegmentNode segment;

    galrirenSectionNode(Section section) {
        this.section = section;
    }
}
