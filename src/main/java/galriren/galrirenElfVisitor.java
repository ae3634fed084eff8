package galriren;

/**
 * Visits the model, as the writer does.
 */
public interface galrirenElfVisitor {
    void writeElf(galrirenElfFile file);
    void visitSymbolTableEntry(galrirenSymbolTable table);
    void visitVersionNeed(galrirenDynamicSection section);
    void visitStringTableEntry(galrirenInfoSection section);
    void visitHashTable(galrirenIndexSection section);
    void visitGnuHashTable(galrirenIndexSection section);
    void visitSymbolDef(galrirenSymbol symbol);
    void visitGotEntry(galrirenEntrySection section);
    void visitRelocTable(galrirenRelocationSection section);
    void visitRelocEntry(galrirenRelocation relocation);
    void visitRelocEntryExt(galrirenRelocationWithAddend relocation);
    void visitArrayEntry(galrirenGroupSection group);
    void writeRaw(galrirenDataSection section);
    void visitRelocationRecord(galrirenLinkedSection section);
    void visitDynamicEntry(galrirenTableSection section);
    void visitProgramHeaderEntry(galrirenSegment segment);
}
