/*
 * Builds the write order from section and segment nodes. Sections come first, grouped under the
 * segment each node records as its owner, then the unowned sections in their given order. The
 * result is as long as the input only when every owned node appears in its owner's section list.
 */
package galriren;

import java.util.ArrayList;

/**
 * Orders sections for writing.
 */
final class galrirenLayoutSorter {
    private galrirenLayoutSorter() {
    }

    /**
     * Answers the sections of each segment that owns them, segment by segment, then every other
     * section in the given order.
     */
    static galrirenLayoutNode[] sort(galrirenSectionNode[] sections, galrirenSegmentNode[] segments) {
        ArrayList<galrirenLayoutNode> order = new ArrayList<>(sections.length);
        for (galrirenSegmentNode segment : segments) {
            for (galrirenSectionNode section : segment.sections) {
                // A section listed by several segments is added once, under the segment its node
                // names as owner.
                if (section.segment == segment) order.add(section);
            }
        }
        for (galrirenSectionNode section : sections) {
            if (section.segment == null) order.add(section);
        }
        return order.toArray(new galrirenLayoutNode[order.size()]);
    }
}
