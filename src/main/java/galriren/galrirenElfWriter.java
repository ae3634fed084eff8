/*
 * Serializes an in-memory ELF model into a galrirenElfOutput buffer in one pass driven by
 * writeElf. Space for headers is reserved first, and the headers are filled in once the offsets
 * they point to are known. Before any data is written, buildSections and buildSymbolTable give
 * each section and symbol an index and a string-table name offset, kept in sectionInfos and
 * symbols, which every later visitor callback reads. Each section then goes through recordSection,
 * which sets currentHeader and lets the section's visitor callback emit its bytes and complete its
 * header. Program header entries, section header entries and the file header are then written back
 * into their reserved slots by seeking.
 */
package galriren;

import java.util.ArrayList;

/**
 * Writes a 32-bit ELF image: a 52-byte header, 32-byte program header entries, section data, then
 * 40-byte section header entries. The visitor callbacks fill this.currentHeader, the header of the
 * section currently being written.
 */
public class galrirenElfWriter implements galrirenElfVisitor
{
    /**
     * Receives message id 0 as a warning from visitSymbol, and message id 1 when a name is missing
     * from a string table.
     */
    private com.is2t.product.error.galrirenErrorReporter errorHandler;
    private galrirenElfOutput output;
    private ElfFile file;
    /**
     * Header under construction for the section being recorded; the visitor callbacks write link,
     * info, entry size and sometimes size into it.
     */
    private galrirenSectionHeader currentHeader;
    /**
     * Set by visitProgramHeaderEntry during segment.accept and read back right after by writeElf.
     */
    private galrirenProgramHeader programHeader;
    private int layoutFlags;
    /**
     * Only the bit with value 2 is tested, by isCompact and rebuildsStringTable.
     */
    private int writeFlags;
    /**
     * Indexed by section.index, which buildSections sets to the array position; each slot holds
     * the name offset and, once recorded, the finished header.
     */
    private galrirenSectionInfo[] sectionInfos;
    /**
     * Indexed by Symbol.index, which buildSymbolTable assigns in visiting order, so infoOf works
     * only after that method has run.
     */
    private ArrayList<galrirenSymbolInfo> symbols;
    /**
     * File offset of the reserved program header table, or 0 when there are no segments;
     * visitProgramHeaderEntry reuses it for type 6 entries.
     */
    private int programHeaderOffset;

    public galrirenElfWriter(com.is2t.product.error.galrirenErrorReporter handler)
    {
        this.errorHandler = handler;
    }

    /**
     * Bit 2 makes rebuildsStringTable rebuild string tables instead of looking names up, and
     * makes isCompact place the section header table before the section data.
     */
    public final void setCompact(boolean flag)
    {
        if (flag)
        {
            writeFlags |= 2;
        }
        else
        {
            writeFlags &= ~2;
        }
    }

    /**
     * Bit 1 suppresses the warning in visitSymbol.
     */
    public final void markLayoutFixed(int flag)
    {
        layoutFlags |= 1;
    }

    private boolean isCompact()
    {
        return ((writeFlags & 2) != 0);
    }

    public final boolean writeFile(galrirenElfFile file, galrirenElfOutput output)
    {
        // Per-call state is set here and cleared after writing, so one writer can be reused across
        // files; true is returned whenever writeElf returns normally.
        this.output = output;
        this.file = (ElfFile)file;
        this.sectionInfos = new galrirenSectionInfo[this.file.sections.length];
        this.symbols = new ArrayList<>();
        this.writeElf(this.file);
        this.output = null;
        this.file = null;
        this.sectionInfos = null;
        this.symbols = null;
        this.currentHeader = null;
        this.programHeader = null;
        return true;
    }

    /**
     * Gives each symbol a slot in this.symbols and a name offset. Symbols are visited last to
     * first. symbol.index is the list slot, while info.index keeps the array position that
     * relocations and group sections write out.
     */
    private void buildSymbolTable()
    {
        ElfFile file = this.file;
        assert file != null;
        ArrayList<SymbolTableSection> tables = new ArrayList<>(1);
        galrirenElfOutput.collect(file, SymbolTableSection.class, tables);
        for (final SymbolTableSection table : tables) {
            final StringTableSection strtab = table.stringTable();
            // When rewriting, the string table is emptied to a single zero byte, and names are
            // appended in visiting order rather than searched for.
            final boolean rewrite = this.rebuildsStringTable(strtab);
            final Symbol[] tableSymbols = table.symbols;
            if (rewrite) {
                resetBytes(strtab);
            }
            // Walks from the last symbol to the first, so with three symbols the one at position 2
            // gets list slot 0 and the one at position 0 gets slot 2.
            for (int i = tableSymbols.length; --i >= 0;) {
                final Symbol symbol = tableSymbols[i];
                assert this.symbols != null;
                symbol.index = this.symbols.size();
                final galrirenSymbolInfo info = new galrirenSymbolInfo();
                this.symbols.add(info);
                int index;
                if (rewrite) {
                    index = this.appendName(strtab, symbol.chars);
                }
                else if ((index = this.indexOfName(strtab, symbol.chars)) == -1) {
                    final galrirenMessage message = new galrirenMessage();
                    message.id = 1;
                    message.arguments = new String[] { new String(symbol.chars) };
                    this.errorHandler.report(null, null, message);
                    // A missing name is reported and mapped to offset 0 so writing can continue.
                    index = 0;
                }
                info.nameOffset = index;
                info.index = i;
            }
        }
    }
    
    private boolean rebuildsStringTable(final galrirenDataSection section) {
        // Rebuilding needs both the writer's compact bit (value 2) and a clear flag bit of value 2
        // on the string table section itself.
        return (this.writeFlags & 0x2) != 0x0 && (section.getFlags() & 0x2) == 0x0;
    }
    
    /**
     * Writes ten 4-byte fields, exactly 40 bytes, at the given offset, then restores the cursor;
     * the returned end offset is where the next entry starts.
     */
    private int writeSectionHeader(final galrirenSectionHeader header, final int offset) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        final int rememberCursor = output.position();
        output.seek(offset);
        output.writeInt(header.name);
        output.writeInt(header.type);
        output.writeInt(header.flags);
        output.writeInt(header.address);
        output.writeInt(header.offset);
        output.writeInt(header.size);
        output.writeInt(header.link);
        output.writeInt(header.info);
        output.writeInt(header.addressAlign);
        output.writeInt(header.entrySize);
        final int end = output.position();
        output.seek(rememberCursor);
        return end;
    }
    
    @Override
    public final void writeElf(final galrirenElfFile file) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        // buildSections must run first, because it assigns section.index, which orderSections,
        // sectionInfoOf and every sectionIndexOfEntity call rely on.
        final StringTableSection stringTable = buildSections();
        buildSymbolTable();
        final ElfFile image = (ElfFile)file;
        final Section[] sections = image.sections;
        final Segment[] segments = image.segments;
        final galrirenElfHeader header = new galrirenElfHeader();
        header.fileClass = file.getFileClass();
        header.dataEncoding = file.getDataEncoding();
        header.identVersion = file.getVersion();
        header.osAbi = file.getOsAbi();
        header.abiVersion = file.getAbiVersion();
        header.type = file.getType();
        header.machine = file.getMachine();
        header.version = file.getVersion();
        header.entry = file.getEntry().value();
        header.flags = file.getFlags();
        header.headerSize = 52;
        header.programHeaderEntrySize = 32;
        header.sectionHeaderEntrySize = 40;
        // One more than the number of sections, because slot 0 of the section header table holds
        // the empty entry written below.
        header.sectionHeaderCount = sections.length + 1;
        // Plus one for the same empty entry, so the first section in the array is slot 1.
        header.sectionNameIndex = sectionIndexOfEntity(stringTable);
        // The 52-byte file header is only reserved here; its contents are written last, once the
        // program and section header offsets are known.
        final int headerOffset = output.reserve(52);
        if (segments.length != 0) {
            final int length = segments.length;
            this.programHeaderOffset = output.reserve(length * 32);
            header.programHeaderCount = length;
        }
        else {
            this.programHeaderOffset = 0;
        }
        header.programHeaderOffset = this.programHeaderOffset;
        final int sectionCount = sections.length;
        int reservedHeaderTable = 0;
        // In compact mode the section header table is reserved right after the program headers,
        // before any section data.
        if (this.isCompact()) {
            reservedHeaderTable = this.reserveSectionHeaders(sectionCount);
        }
        final Section[] ordered = orderSections(sections, segments);
        for (final Section section : ordered) {
            final galrirenSectionInfo info = this.sectionInfoOf(section);
            // A header already exists only when the section was recorded earlier as a member of a
            // segment, so it must belong to one.
            if (info.header != null) {
                galrirenElfOutput.check(section.segment != null);
            }
            else {
                final Segment segment = section.segment;
                if (segment == null) {
                    // Unsegmented sections are aligned to the least common multiple of 2 and their
                    // own alignment, e.g. alignment 3 gives 6 and alignment 4 gives 4, or to 2
                    // when no positive alignment is given.
                    int alignment = 2;
                    final int sectionAlignment = section.getAlignment();
                    if (sectionAlignment > 0) {
                        alignment = leastCommonMultipleWithTwo(sectionAlignment);
                    }
                    this.alignTo(alignment);
                    this.recordSection(section);
                }
                else {
                    final galrirenSection first = segment.sections[0];
                    final int firstOffset = first.getOffset();
                    // Padding brings the cursor up to the first member's recorded offset, so a
                    // segment never starts before where the model placed it.
                    int offset = output.position();
                    if (offset < firstOffset) {
                        this.pad(firstOffset - offset);
                    }
                    final int segmentAlignment = segment.alignment;
                    if (segmentAlignment < 0) {
                        throw new AssertionError();
                    }
                    // Pads so that the file offset of the segment base is congruent to its virtual
                    // address modulo the alignment. For example, with alignment 0x1000, base
                    // 0x8000, a first member at 0x8010 and cursor 0x34, the remainder is 0x24 and
                    // the pad is 0xFDC, putting the first member at 0x1010.
                    if (segmentAlignment != 0 && segmentAlignment != 1) {
                        final Address base = segment.address;
                        final int baseRemainder = base.remainder(segmentAlignment).value();
                        final int firstDistance = first.getAddress().value() - base.value();
                        final int remainder = (output.position() - firstDistance) % segmentAlignment;
                        this.pad(baseRemainder >= remainder ? baseRemainder - remainder : segmentAlignment - remainder + baseRemainder);
                    }
                    offset = output.position();
                    // Members are written back to back, with padding that keeps each member's
                    // distance from the first equal to the distance in the model; pad asserts that
                    // this gap is never negative.
                    for (final Section member : segment.sections) {
                        final int written = output.position() - offset;
                        final int recorded = member.offset - firstOffset;
                        this.pad(recorded - written);
                        this.recordSection(member);
                    }
                }
            }
        }
        // Program headers are written only after all sections are recorded, because
        // visitProgramHeaderEntry reads the first member's final file offset.
        if (segments.length > 0) {
            int offset = this.programHeaderOffset;
            for (final Segment segment : segments) {
                segment.accept(this);
                final galrirenProgramHeader phEntry = this.programHeader;
                assert phEntry != null;
                final int rememberCursor = output.position();
                // Each 32-byte entry is written at its reserved slot and the cursor is restored,
                // so section data already written is left in place.
                output.seek(offset);
                output.writeInt(phEntry.type);
                output.writeInt(phEntry.offset);
                output.writeInt(phEntry.virtualAddress);
                output.writeInt(phEntry.physicalAddress);
                output.writeInt(phEntry.fileSize);
                output.writeInt(phEntry.memorySize);
                output.writeInt(phEntry.flags);
                output.writeInt(phEntry.align);
                final int afterCursor = output.position();
                output.seek(rememberCursor);
                offset = afterCursor;
            }
        }
        this.alignTo(2);
        int headerTableOffset;
        if (!this.isCompact()) {
            // Outside compact mode the section header table goes after all data, on a 2-byte
            // boundary.
            headerTableOffset = this.reserveSectionHeaders(sectionCount);
        }
        else {
            headerTableOffset = reservedHeaderTable;
        }
        header.sectionHeaderOffset = headerTableOffset;
        // Slot 0 gets a freshly constructed header; the later entries follow in the original array
        // order, not layout order, matching the index plus one numbering.
        int entryOffset = this.writeSectionHeader(new galrirenSectionHeader(), headerTableOffset);
        for (final Section section : sections) {
            final galrirenSectionHeader sectionHeader = this.sectionInfoOf(section).header;
            assert sectionHeader != null;
            entryOffset = this.writeSectionHeader(sectionHeader, entryOffset);
        }
        final int fileEnd = output.position();
        output.seek(headerOffset);
        // ELF magic number
        output.writeByte(127);
        output.writeByte(69);
        output.writeByte(76);
        output.writeByte(70);
        output.writeByte(header.fileClass);
        output.writeByte(header.dataEncoding);
        output.writeByte(header.identVersion);
        output.writeByte(header.osAbi);
        output.writeByte(header.abiVersion);
        // Skips the rest of the 16-byte identification block so the type field lands at its fixed
        // position.
        output.cursor = headerOffset + 16;
        output.writeShort(header.type);
        output.writeShort(header.machine);
        output.writeInt(header.version);
        output.writeInt(header.entry);
        output.writeInt(header.programHeaderOffset);
        output.writeInt(header.sectionHeaderOffset);
        output.writeInt(header.flags);
        output.writeShort(header.headerSize);
        output.writeShort(header.programHeaderEntrySize);
        output.writeShort(header.programHeaderCount);
        output.writeShort(header.sectionHeaderEntrySize);
        output.writeShort(header.sectionHeaderCount);
        output.writeShort(header.sectionNameIndex);
        // Returns the cursor to the end of the image so that position reflects the full file
        // length.
        output.seek(fileEnd);
    }
    
    /**
     * Builds one node per section and one per segment, then lets galrirenLayoutSorter choose the
     * write order; section.index must already be set, since nodes are looked up by it.
     */
    private static Section[] orderSections(final Section[] sections, final Segment[] segments) {
        final int length = sections.length;
        final galrirenSectionNode[] nodesByIndex = new galrirenSectionNode[length];
        final ArrayList<galrirenSectionNode> nodeList = new ArrayList<>();
        for (final Section section : sections) {
            final galrirenSectionNode node = new galrirenSectionNode(section);
            nodesByIndex[section.index] = node;
            nodeList.add(node);
        }
        final galrirenSectionNode[] nodes = nodeList.toArray(new galrirenSectionNode[nodeList.size()]);
        final ArrayList<galrirenSegmentNode> segmentNodes = new ArrayList<>();
        for (final Segment segment : segments) {
            final ArrayList<galrirenSectionNode> memberNodes = new ArrayList<>();
            final galrirenSegmentNode segmentNode = new galrirenSegmentNode(segment);
            segmentNodes.add(segmentNode);
            for (final Section member : segment.sections) {
                final galrirenSectionNode memberNode = nodesByIndex[member.index];
                assert memberNode != null;
                memberNodes.add(memberNode);
                // A member node is linked to its segment only when the segment node reports that
                // it owns its sections; otherwise it is listed but left unlinked.
                if (segmentNode.ownsSections()) {
                    memberNode.segment = segmentNode;
                }
            }
            segmentNode.sections = memberNodes.toArray(new galrirenSectionNode[memberNodes.size()]);
        }
        final galrirenLayoutNode[] sorted = galrirenLayoutSorter.sort(nodes, segmentNodes.toArray(new galrirenSegmentNode[segmentNodes.size()]));
        final Section[] ordered = new Section[length];
        // The first length entries of the sorted array are read back as section nodes, giving one
        // Section per slot.
        for (int k = length; --k >= 0;) {
            ordered[k] = ((galrirenSectionNode)sorted[k]).section;
        }
        return ordered;
    }
    
    private int reserveSectionHeaders(final int count) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        // Reserves the table plus the empty slot 0; for 5 sections that is 240 bytes.
        return output.reserve(40 * (count + 1));
    }
    
    private int sectionIndexOf(final galrirenSection section) {
        // A null section maps to 0, the empty header slot, which is used for links that are
        // absent.
        return (section == null) ? 0 : sectionIndexOfEntity(section);
    }
    
    private static int sectionIndexOfEntity(final galrirenSection section) {
        // Adds one because section header slot 0 is the empty entry.
        return ((Section)section).index + 1;
    }
    
    /**
     * this.currentHeader must be set before accept so the callbacks can fill link, info and entry
     * size. The offset is the position before the section's data is written. Each section is
     * recorded once.
     */
    private void recordSection(final Section section) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        final galrirenSectionHeader header = new galrirenSectionHeader();
        this.currentHeader = header;
        header.name = this.sectionInfoOf(section).nameOffset;
        header.type = section.type;
        header.flags = section.flags;
        header.address = section.address.value();
        // Taken before accept, because the callbacks write the section's bytes and advance the
        // cursor.
        header.offset = output.position();
        // Starts from the model's size; visitSymbolTable replaces it with the computed table size.
        header.size = section.size;
        header.addressAlign = section.alignment;
        section.accept(this);
        assert this.sectionInfoOf(section).header == null;
        this.sectionInfoOf(section).header = header;
    }
    
    // Least common multiple of 2 and a positive alignment.
    private static int leastCommonMultipleWithTwo(final int alignment) {
        int step = 1;
        int state = 2;
        // For an even alignment the loop exits on its first pass and returns the alignment
        // unchanged; for an odd one greater than 1 the second pass returns twice the alignment,
        // e.g. 5 gives 10.
        while (state != 1) {
            if (alignment == 1) {
                return 2;
            }
            if (++step > 2 || 2 > alignment) {
                return 2 * alignment;
            }
            if (alignment % 2 == 0) {
                state = 1;
            }
        }
        return alignment;
    }
    
    private void alignTo(final int alignment) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        // For example, a position of 13 with alignment 4 leaves remainder 1 and adds 3 bytes.
        final int remainder = output.position() % alignment;
        if (remainder != 0) {
            this.pad(alignment - remainder);
        }
    }
    
    private void pad(final int count) {
        assert count >= 0;
        final galrirenElfOutput output = this.output;
        assert output != null;
        // Reserving advances the cursor by count bytes without writing section content.
        output.reserve(count);
    }
    
    @Override
    public final void writeRaw(final galrirenDataSection section) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        // Bytes go out unchanged, and the header keeps its default link and entry size.
        output.write(section.getData());
    }
    
    @Override
    public final void visitNoBits(final galrirenLinkedSection section) {
        // No data is written for this section; only the link is set, and a null link becomes 0.
        this.currentHeader.link = this.sectionIndexOf(section.getLink());
    }
    
    @Override
    public final void visitDataSection(final galrirenTableSection section) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        this.currentHeader.link = this.sectionIndexOf(section.getLink());
        this.currentHeader.entrySize = section.getEntrySize();
        output.write(section.getData());
    }
    
    @Override
    public final void visitProgramHeaderEntry(final galrirenSegment segment) {
        this.programHeader = new galrirenProgramHeader();
        final Section[] members = ((Segment)segment).sections;
        final galrirenProgramHeader entry = this.programHeader;
        assert entry != null;
        entry.type = segment.getType();
        final Address address = segment.getVirtualAddress();
        int offset;
        // Type 6 describes the program header table itself
        if (segment.getType() == 6) {
            offset = this.programHeaderOffset;
        }
        else if (members.length == 0) {
            offset = 0;
        }
        else {
            // The first member's header comes from recordSection, which has already run for every
            // section by the time segments are visited.
            final galrirenSectionHeader firstHeader = this.sectionInfos[members[0].index].header;
            assert firstHeader != null;
            final Address firstAddress = new Address(firstHeader.address);
            final int firstOffset = firstHeader.offset;
            // When the first member lies within the segment's memory range, the file offset moves
            // back by its distance from the segment start. With virtual address 0x8000, a first
            // member at 0x8010 and file offset 0x1010, the entry offset becomes 0x1000.
            if (firstAddress.isAtLeast(address) && firstAddress.isBelow(address.add(segment.getMemorySize()))) {
                offset = firstOffset - firstAddress.subtract(address).value();
            }
            else {
                offset = firstOffset;
            }
        }
        if (offset < 0) {
            throw new AssertionError();
        }
        entry.offset = offset;
        entry.virtualAddress = address.value();
        entry.physicalAddress = segment.getPhysicalAddress().value();
        entry.fileSize = segment.getFileSize();
        entry.memorySize = segment.getMemorySize();
        entry.flags = segment.getFlags();
        entry.align = segment.getAlignment();
    }
    
    @Override
    public final void visitSymbolTable(final galrirenSymbolTable table) {
        final galrirenSymbol[] symbols = table.getSymbols();
        final int count = symbols.length;
        // Each entry is 16 bytes, so the size is count times 16, e.g. 10 symbols give 160.
        this.currentHeader.entrySize = 16;
        this.currentHeader.size = count << 4;
        this.currentHeader.link = sectionIndexOfEntity(table.getStringSection());
        int firstNonLocal = -1;
        for (int n = -1; ++n < count;) {
            final galrirenSymbol symbol = symbols[n];
            symbol.accept(this);
            // info ends up as the position of the first symbol whose binding is non-zero, e.g.
            // bindings 0,0,1,0 give 2, or the symbol count when all bindings are zero.
            if (firstNonLocal == -1 && symbol.getBinding() != 0) {
                firstNonLocal = n;
            }
        }
        if (firstNonLocal == -1) {
            firstNonLocal = count;
        }
        this.currentHeader.info = firstNonLocal;
    }
    
    @Override
    public final void visitDynamicSection(final galrirenDynamicSection section) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        // The remaining callbacks fix the entry size (8 here, 4 for hash tables, 2 for version
        // symbols) and link to the linked section's header slot before copying the contents as
        // they are.
        this.currentHeader.entrySize = 8;
        this.currentHeader.link = sectionIndexOfEntity(section.getLinkedSection());
        output.write(section.getContents());
    }
    
    @Override
    public final void visitVersionNeeds(final galrirenInfoSection section) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        // The info value comes from the section itself rather than being computed here.
        this.currentHeader.info = section.getInfo();
        this.currentHeader.link = sectionIndexOfEntity(section.getLinkedSection());
        output.write(section.getContents());
    }
    
    @Override
    public final void visitHashTable(final galrirenIndexSection section) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        this.currentHeader.entrySize = 4;
        this.currentHeader.link = sectionIndexOfEntity(section.getLinkedSection());
        output.write(section.getContents());
    }
    
    @Override
    public final void visitVersionSymbols(final galrirenIndexSection section) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        this.currentHeader.entrySize = 2;
        this.currentHeader.link = sectionIndexOfEntity(section.getLinkedSection());
        output.write(section.getContents());
    }
    
    @Override
    public final void visitSymbol(final galrirenSymbol symbol) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        // The warning is skipped once markLayoutFixed has set bit 1, and fires only for an
        // unnamed-section symbol with binding 1, section index 65521, value 0 and a non-empty
        // name.
        if ((this.layoutFlags & 0x1) == 0x0 && symbol.getBinding() == 1 && symbol.getSection() == null && symbol.getSectionIndex() == 65521 && symbol.getValue().value() == 0 && symbol.getName().length > 0) {
            final galrirenMessage message = new galrirenMessage();
            message.warning = true;
            message.id = 0;
            message.arguments = new String[] { new String(symbol.getName()) };
            this.errorHandler.report(null, null, message);
        }
        final int size = symbol.getSize();
        final int value = symbol.getValue().value();
        final galrirenSection section = symbol.getSection();
        // Writes one 16-byte entry: name offset, value and size as ints, then the info byte, the
        // other byte and a 2-byte section index.
        output.writeInt(this.infoOf(symbol).nameOffset);
        output.writeInt(value);
        output.writeInt(size);
        // Binding takes the high nibble and type the low one, e.g. binding 1 with type 2 gives
        // 0x12.
        output.writeByte((symbol.getBinding() & 0xF) << 4 | symbol.getType() & 0xF);
        output.writeByte(symbol.getOther());
        // A symbol tied to a section uses that section's header slot; otherwise its own raw
        // section index is written.
        output.writeShort((section == null) ? symbol.getSectionIndex() : sectionIndexOfEntity(section));
    }
    
    @Override
    public final void visitGlobalOffsetTable(final galrirenEntrySection section) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        this.currentHeader.link = this.sectionIndexOf(section.getLink());
        this.currentHeader.entrySize = section.getEntrySize();
        output.write(section.getData());
    }
    
    @Override
    public final void visitRelocTable(final galrirenRelocationSection section) {
        final galrirenRelocation[] relocations = section.getRelocations();
        final int count = relocations.length;
        // Section type 4 entries carry an addend and take 12 bytes; all others take 8, and the
        // declared size must equal count times that size.
        final int entrySize = (section.getSectionType() == 4) ? 12 : 8;
        galrirenElfOutput.check(section.getSize() == count * entrySize);
        this.currentHeader.entrySize = entrySize;
        this.currentHeader.link = sectionIndexOfEntity(section.getSymbolTable());
        final galrirenSection target = section.getTargetSection();
        // A null target section is written as 0.
        this.currentHeader.info = ((target == null) ? 0 : sectionIndexOfEntity(target));
        for (int i = -1; ++i < count;) {
            relocations[i].accept(this);
        }
    }
    
    @Override
    public final void visitRelocEntry(final galrirenRelocation relocation) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        output.writeInt(relocation.getOffset());
        final galrirenSymbol symbol = relocation.getSymbol();
        // Uses the symbol's array position within its table (info.index), not its list slot; a
        // null symbol gives 0.
        final int index = (symbol == null) ? 0 : this.infoOf(symbol).index;
        // The symbol index sits above the low 8 bits holding the type, e.g. index 5 with type 2
        // gives 0x502.
        output.writeInt(index << 8 | relocation.getType());
    }
    
    @Override
    public final void visitRelocEntryExt(final galrirenRelocationWithAddend relocation) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        // The base entry writes the first 8 bytes, and the addend brings it to the 12 bytes
        // checked in visitRelocTable.
        this.visitRelocEntry(relocation);
        output.writeInt(relocation.getAddend());
    }
    
    @Override
    public final void visitGroup(final galrirenGroupSection group) {
        final galrirenElfOutput output = this.output;
        assert output != null;
        this.currentHeader.link = sectionIndexOfEntity(group.getSymbolTable());
        // info is the signature symbol's array position within its symbol table.
        this.currentHeader.info = this.infoOf(group.getSignature()).index;
        this.currentHeader.entrySize = 4;
        // A word of 1 comes first, followed by each member's header slot index as a 4-byte entry.
        output.writeInt(1);
        final galrirenSection[] members = group.getMembers();
        for (int length = members.length, i = 0; i < length; ++i) {
            output.writeInt(sectionIndexOfEntity(members[i]));
        }
    }
    
    /**
     * Linear search that returns the first section whose name matches exactly, or null when none
     * does.
     */
    private static galrirenSection findSection(final galrirenElfFile file, final char[] name) {
        for (final galrirenSection section : file.getSections()) {
            if (java.util.Arrays.equals(section.getName(), name)) {
                return section;
            }
        }
        return null;
    }
    
    /**
     * The section-name string table must exist. Each section's index becomes its array
     * position. Names are looked up, or appended in reverse order when rewriting.
     */
    private StringTableSection buildSections() {
        final ElfFile file = this.file;
        assert file != null;
        final Section[] sections = file.sections;
        final int length = sections.length;
        // The section-name table is the section named by galrirenTokens.emptyChars(), and later
        // code assumes it was found.
        final StringTableSection stringTable = (StringTableSection)findSection(file, galrirenTokens.emptyChars());
        assert stringTable != null;
        final boolean rewrite = this.rebuildsStringTable(stringTable);
        if (rewrite) {
            resetBytes(stringTable);
        }
        // Walks backward, so when rewriting, the last section's name is appended first and gets
        // offset 1 after resetBytes.
        for (int i = length; --i >= 0;) {
            final Section section = sections[i];
            section.index = i;
            assert this.sectionInfos[section.index] == null;
            final galrirenSectionInfo sectionInfo = new galrirenSectionInfo();
            this.sectionInfos[section.index] = sectionInfo;
            int nameOffset;
            if (rewrite) {
                nameOffset = this.appendName(stringTable, section.name);
            }
            else if ((nameOffset = this.indexOfName(stringTable, section.name)) == -1) {
                final galrirenMessage message = new galrirenMessage();
                message.id = 1;
                message.arguments = new String[] { new String(section.name) };
                this.errorHandler.report(null, null, message);
                nameOffset = 0;
            }
            sectionInfo.nameOffset = nameOffset;
        }
        return stringTable;
    }
    
    private static void resetBytes(final StringTableSection stringTable) {
        // One zero byte is kept so offset 0 still holds an empty string; bytes.length and size
        // both start at 1 and grow together in appendName.
        stringTable.bytes = new byte[1];
        stringTable.size = 1;
    }
    
    public static galrirenElfOutput newOutput(final galrirenElfFile file, final int initialCapacity) {
        // The output takes the file's data encoding, which sets the byte order for the multi-byte
        // writes.
        return new galrirenElfOutput(file.getDataEncoding(), initialCapacity);
    }
    
    private galrirenSymbolInfo infoOf(final galrirenSymbol symbol) {
        assert this.symbols != null;
        final galrirenSymbolInfo info = this.symbols.get(((Symbol)symbol).index);
        assert info != null;
        return info;
    }
    
    private galrirenSectionInfo sectionInfoOf(final Section section) {
        final galrirenSectionInfo info = this.sectionInfos[section.index];
        assert info != null;
        return info;
    }
    
    private int indexOfName(final galrirenDataSection section, final char[] name) {
        // Each char keeps only its low 8 bits, and the extra trailing byte stays zero, so the
        // search matches the name together with its terminator.
        final byte[] nameBytes = new byte[name.length + 1];
        for (int i = name.length; --i >= 0;) {
            nameBytes[i] = (byte)name[i];
        }
        final byte[] data = section.getData();
        if (data != null && nameBytes != null) {
            final int length = nameBytes.length;
            if (length == 0) {
                return 0;
            }
            int start = -1;
            // Only starts that leave room for the whole pattern are tried. For data "\0.text\0"
            // and name ".text", the pattern is 6 bytes, lastStart is 1, and the match at 1 is
            // returned.
            final int lastStart = data.length - length;
            final byte firstByte = nameBytes[0];
            while (++start <= lastStart) {
                if (data[start] == firstByte) {
                    int remaining = length;
                    int at = start + length;
                    // Compares from the pattern's end backward, so a name that ends a longer
                    // stored string, like "bar" inside "foobar", matches at its shared tail.
                    while (remaining > 0) {
                        at--;
                        final byte current = data[at];
                        remaining--;
                        if (current != nameBytes[remaining]) {
                            break;
                        }
                    }
                    if (remaining == 0) {
                        return start;
                    }
                }
            }
            return -1;
        }
        return -1;
    }
    
    private int appendName(final StringTableSection stringTable, final char[] name) {
        final byte[] nameBytes = new byte[name.length + 1];
        for (int i = name.length; --i >= 0;) {
            nameBytes[i] = (byte)name[i];
        }
        // The new name starts at the old end of the table, which is the offset returned, e.g.
        // appending ".text" to a 1-byte table returns 1 and grows it to 7 bytes.
        final int start = stringTable.bytes.length;
        final byte[] bytes = new byte[start + nameBytes.length];
        System.arraycopy(stringTable.bytes, 0, bytes, 0, start);
        System.arraycopy(nameBytes, 0, bytes, start, nameBytes.length);
        stringTable.bytes = bytes;
        stringTable.size += nameBytes.length;
        return start;
    }
}
