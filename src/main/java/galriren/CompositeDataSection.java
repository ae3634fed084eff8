/*
 * Two-step dispatch: the final accept gives every subclass to the SectionVisitor as CompositeData,
 * and the abstract accept lets each subclass choose its own DataSectionVisitor overload.
 */
package galriren;

/**
 * A section that holds data, or the space for it; the reader visits it again as data.
 */
public abstract class CompositeDataSection extends Section implements CompositeData {

    public CompositeDataSection(char[] name, int type, int flags, Address address, int size, int alignment) {
        super(name, type, flags, address, size, alignment);
    }

    @Override
    public final void accept(SectionVisitor visitor) {
        visitor.visit((CompositeData) this);
    }

    public abstract void accept(DataSectionVisitor visitor);
}
