/*
 * Declares one callback for each kind of model element a writer walks: the whole file, each
 * section kind, symbols, relocations with and without an addend, groups and program header
 * entries. Model classes choose the callback in their accept methods. A new section kind therefore
 * needs a method here and an accept that calls it.
 */
package galriren;

/**
 * Visits the model, as the writer does.
 */
public interface galrirenElfVisitor {
    void writeElf(galrirenElfFile file);
    void visitSymbolTable(galrirenSymbolTable table);
    void visitDynamicSection(galrirenDynamicSection section);
    void visitVersionNeeds(galrirenInfoSection section);
    void visitHashTable(galrirenIndexSection section);
    void visitVersionSymbols(galrirenIndexSection section);
    void visitSymbol(galrirenSymbol symbol);
    void visitGlobalOffsetTable(galrirenEntrySection section);
    void visitRelocTable(galrirenRelocationSection section);
    void visitRelocEntry(galrirenRelocation relocation);
    void visitRelocEntryExt(galrirenRelocationWithAddend relocation);
    void visitGroup(galrirenGroupSection group);
    void writeRaw(galrirenDataSection section);
    void visitNoBits(galrirenLinkedSection section);
    void visitDataSection(galrirenTableSection section);
    void visitProgramHeaderEntry(galrirenSegment segment);
}
