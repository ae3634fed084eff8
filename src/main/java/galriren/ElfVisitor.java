/*
 * Double-dispatch target for the dump: each model object's accept calls exactly one of these
 * methods, so adding a kind of object needs a method here and an accept there. Comment sections
 * arrive through their note view, and relocations with an addend have their own method.
 */
package galriren;

/**
 * Visits the model, as the text dump does.
 */
public interface ElfVisitor {
    void dumpFile(ElfFile file);
    void dumpExtendedSection(ElfExtendedSection section);
    void dumpRelocation(ElfRelocation relocation);
    void dumpRelocationAddend(ElfRelocationAddend relocation);
    void dumpRelocationGroup(ElfRelocationGroup group);
    void dumpSectionData(ElfDataSection data);
    void dumpSymbol(ElfSymbolEntry symbol);
    void dumpSymbolTable(ElfSymbolTable table);
    void dumpHashSection(ElfHashSection section);
    void dumpSegment(ElfSegment segment);
    void dumpSymbolSection(ElfSymbolSection section);
    void dumpNullSection(ElfNullSection section);
    void dumpDynamicSection(ElfDynamicSection section);
    void dumpNoteSection(ElfNoteSection section);
    void dumpStringSection(ElfStringSection section);
    void dumpCommentSection(ElfNoteSection section);
}
