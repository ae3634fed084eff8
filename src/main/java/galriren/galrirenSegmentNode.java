/*
 * Wraps a segment for layout, together with the nodes of the sections it lists. The sections array
 * is set after construction.
 */
package galriren;

/**
 * A segment to lay out, and the nodes of its sections.
 */
final class galrirenSegmentNode extends galrirenLayoutNode {
    final Segment segment;
    galrirenSectionNode[] sections;

    galrirenSegmentNode(Segment segment) {
        this.segment = segment;
    }

    /**
     * Only a loadable segment owns its sections: the reader gives them no other.
     */
    boolean ownsSections() {
        // Type 1 is the loadable segment type in ELF.
        return segment.type == 1;
    }
}
