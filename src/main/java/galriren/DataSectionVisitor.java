/*
 * Second stage of the reader's dispatch: a section reached as CompositeData calls one of these
 * overloads. The static type in its accept picks the overload, so typed sections and views such as
 * LinkedData get separate handlers.
 */
package galriren;

/**
 * Visits each kind of data section, as the reader does.
 */
public interface DataSectionVisitor extends SectionVisitor {
    void visit(InitArraySection section);
    void visit(FiniArraySection section);
    void visit(PreinitArraySection section);
    void visit(ConstructorsSection section);
    void visit(GlobalOffsetTableSection section);
    void visit(UnlinkedData section);
    void visit(LinkedData section);
    void visit(LinkedStrings section);
    void visit(LinkedNotes section);
    void visit(SyntheticStrings section);
    void visit(SyntheticData section);
}
