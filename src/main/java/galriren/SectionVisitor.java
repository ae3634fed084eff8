/*
 * First stage of the reader's dispatch: each section's accept picks one of these by casting itself
 * to its reader view. Version symbols share the SymbolIndexedTable type, so they need a separately
 * named method.
 */
package galriren;

/**
 * Visits each kind of section, as the reader does.
 */
public interface SectionVisitor {
    void visit(Relocations section);
    void visit(SectionGroup section);
    void visit(SymbolTable section);
    void visit(SymbolIndexedTable section);
    void visit(DynamicTable section);
    void visitVersionSymbols(SymbolIndexedTable section);
    void visit(VersionNeeds section);
    void visit(CompositeData section);
    void visit(SyntheticRelocations section);
    void visit(SyntheticSymbols section);
}
