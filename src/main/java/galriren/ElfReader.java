/*
 * Parses a byte array holding an ELF image into an ElfFile. The header is validated and every
 * section header is read, and each section's payload becomes a typed Section object chosen by its
 * header type and, for plain data, by its name. Program headers then become Segments that list the
 * sections they cover. Only the 32-bit class is accepted, so fixed sizes of 40 bytes per section
 * header, 32 per program header and 16 per symbol are used throughout. The reader also acts as a
 * visitor: once all sections exist, each one is visited to resolve its link and cross-section data
 * such as symbols and relocations, with currentIndex naming the header in progress; parse must run
 * before any visit method.
 */
package galriren;

import java.util.ArrayList;

public class ElfReader implements SectionVisitor, DataSectionVisitor {
    /**
     * Passed to the token set and to every stringAt call, so section and symbol names are resolved
     * against it.
     */
    private ElfSource source;
    private ElfHeader header;
    private ElfFile elfFile;
    /**
     * The whole image being parsed; every read and range check indexes into it.
     */
    private byte[] data;
    /**
     * Set to 0 by parse and added to every section offset, so section file offsets are taken from
     * the start of data.
     */
    private int baseOffset;
    private int position;
    /**
     * Chosen from the header's encoding byte before the first multi-byte read; readShort and
     * readInt depend on it.
     */
    private boolean littleEndian;
    /**
     * Indexed by raw section header index, slot 0 included, unlike ElfFile.sections, which starts
     * at header 1.
     */
    private SectionHeader[] sections;
    /**
     * Header index of the section being visited; currentSection reads it, and visitSection saves
     * and restores it around nested visits.
     */
    private int currentIndex;
    private final galrirenTokens tokens;
    
    public ElfReader(ElfSource source) {
        this.source = source;
        tokens = new galrirenTokens(source);
    }
    
    /**
     * Checks only the four magic bytes and that at least 16 bytes are claimed; the class, encoding
     * and version bytes are left for parse.
     */
    public static boolean isElfFile(byte[] data, int offset, int len) {
        if (len < 16) return false;
        if (data[offset] != (byte)0x7F ||
            data[offset+1] != (byte)'E' ||
            data[offset+2] != (byte)'L' ||
            data[offset+3] != (byte)'F') return false;
        return true;
    }
    
    /**
     * Reads one 40-byte section header as ten 4-byte words in the header's byte order and returns
     * the offset just past it, so headers can be read back to back.
     */
    private int readSectionHeader(SectionHeader sh, int offset) {
        sh.name = readInt(offset); offset+=4;
        sh.type = readInt(offset); offset+=4;
        sh.flags = readInt(offset); offset+=4;
        sh.addr = readInt(offset); offset+=4;
        sh.offset = readInt(offset); offset+=4;
        sh.size = readInt(offset); offset+=4;
        sh.link = readInt(offset); offset+=4;
        sh.info = readInt(offset); offset+=4;
        sh.addralign = readInt(offset); offset+=4;
        sh.entsize = readInt(offset); offset+=4;
        return offset;
    }
    
    public final ElfFile parse(String filename, byte[] data) {
        this.data = data;
        baseOffset = position = 0;
        ElfHeader h = new ElfHeader();
        byte[] buffer = this.data;
        assert buffer != null;
        // The 32-bit ELF header is 52 bytes, so bounds are checked once here and the fixed-offset
        // reads below cannot run past the array.
        checkRange(position, 52);
        h.elfClass = buffer[position+4];
        h.dataEncoding = buffer[position+5];
        h.identVersion = buffer[position+6];
        h.osAbi = buffer[position+7];
        h.abiVersion = buffer[position+8];
        if (h.elfClass != 1 && h.elfClass != 2)
        {
            throw new ElfFormatException().withReason(0);
        }
        if (h.dataEncoding != 1 && h.dataEncoding != 2)
        {
            throw new ElfFormatException().withReason(0);
        }
        if (h.identVersion != 1)
        {
            throw new ElfFormatException().withReason(0);
        }
        // Encoding 1 selects little-endian and 2 big-endian; any other value was rejected just
        // above.
        littleEndian = (h.dataEncoding == 1);
        int offset = position + 16;
        h.type = readShort(offset); offset += 2;
        // readShort yields an unsigned value from 0 to 65535, so the comparisons with 0xFF00,
        // 0xFE00, 0xFEFF and 0xFFFF can match.
        if (h.type != 0 && h.type != 1 && h.type != 2 && h.type != 3 && h.type != 4 &&
                h.type != 0xFF00 && h.type != 0xFFFF && h.type != 0xFE00 &&
                h.type != 0xFEFF)
        {
            throw new ElfFormatException().withReason(0);
        }
        h.machine = readShort(offset); offset += 2;
        h.version = readInt(offset); offset += 4;
        if (h.version == 0)
        {
            throw new ElfFormatException().withReason(0);
        }
        h.entry = readInt(offset); offset += 4;
        h.phoff = readInt(offset); offset += 4;
        h.shoff = readInt(offset); offset += 4;
        h.flags = readInt(offset); offset += 4;
        h.ehsize = readShort(offset); offset += 2;
        h.phentsize = readShort(offset); offset += 2;
        h.phnum = readShort(offset); offset += 2;
        h.shentsize = readShort(offset); offset += 2;
        h.shnum = readShort(offset); offset += 2;
        h.shstrndx = readShort(offset); offset += 2;
        position = offset;
        
        header = h;
        // Only class 1 (32-bit) proceeds; all later layouts assume 4-byte words.
        if (h.elfClass != 1)
        {
            throw new ElfFormatException().withReason(3);
        }
        int next = 0 + h.shoff;
        // Masking the offset keeps a header offset with its high bit set from turning negative; it
        // becomes a large value that fails the range check.
        checkRange(h.shoff & 0xFFFFFFFFL, 40);
        SectionHeader firstsh = new SectionHeader();
        next = readSectionHeader(firstsh, next);
        // Large counts and indices are kept in the first section header.
        int snum = h.shnum;
        // When the count field is 0, the real count is taken from the size field of header 0; for
        // example shnum 0 with firstsh.size 70000 gives 70000 sections.
        if (snum == 0) snum = firstsh.size;
        int strindex = h.shstrndx;
        // A string-table index of 0xFFFF is likewise redirected to the link field of header 0.
        if (strindex == 0xFFFF) strindex = firstsh.link;
        if (snum <= 0)
        {
            throw new ElfFormatException().withReason(0);
        }
        // Product is computed in long so that a large count cannot overflow before comparison;
        // e.g. 1000 headers need 40000 bytes from shoff.
        checkRange(h.shoff & 0xFFFFFFFFL, (long) snum * 40);
        SectionHeader strs = null;
        SectionHeader[] allsh = new SectionHeader[snum];
        allsh[0] = firstsh;
        // Pre-increment makes i run from 1 to snum-1, since header 0 was read above and the reader
        // offset next already points past it.
        for (int i=0; ++i<snum; ) {
            SectionHeader sh = new SectionHeader();
            if (i == strindex) strs = sh;
            allsh[i] = sh;
            next = readSectionHeader(sh, next);
        }
        if (strs == null)
        {
            throw new ElfFormatException().withReason(1);
        }
        // The section-name string table is built first, with the empty token as its name, because
        // all other names are looked up in it.
        StringTableSection strfile =
                (StringTableSection) readSectionPayload(strs, galrirenTokens.emptyChars());
        ElfFile res =
                new ElfFile(h.type, h.machine, h.version, new Address(h.entry), h.flags, h.elfClass, h.dataEncoding, h.osAbi,
                h.abiVersion, strfile);
        this.elfFile = res;
        // Header 0 gets no Section, so header i is stored at i-1; sectionAt undoes this shift.
        Section[] allSections = new Section[snum-1];
        for (int i=0; ++i<snum; ) {
            Section section;
            SectionHeader sh = allsh[i];
            // The name table was already built; reusing it keeps one object for that header rather
            // than two.
            if (sh == strs)
                section = strfile;
            else {
                char[] secname = strfile.stringAt(source, sh.name);
                section = readSectionPayload(sh, secname);
            }
            allSections[i-1] = section;
        }
        res.sections = allSections;
        this.sections = allsh;
        // Sections are visited from last to first with currentIndex set to the matching header
        // index; order does not matter for correctness because visits that depend on another
        // section visit it first themselves.
        for (int i=allSections.length; --i>=0; ) {
            this.currentIndex = i + 1;
            allSections[i].accept(this);
        }
        next = 0 + h.phoff;
        // Program header reads are not individually checked, so the whole table of phnum 32-byte
        // entries is checked here in one step.
        checkRange(h.phoff & 0xFFFFFFFFL, (long) h.phnum * 32);
        ProgramHeader[] phead = readProgramHeaders(next, h.phnum);
        // Runs after the section visits because segment assignment needs elfFile and the sections
        // array set above.
        res.segments = convertSegments(phead);
        return res;
    }
    
    private Segment[] convertSegments(ProgramHeader[] phs) {
        ArrayList<Segment> segs = new ArrayList<Segment>();
        for (ProgramHeader ph : phs) {
            Segment segment = convertSegment(ph);
            segs.add(segment);
        }
        return segs.toArray(new Segment[segs.size()]);
    }
    
    /**
     * Builds one Segment and lists the sections it covers. Type 1 segments match sections by file
     * range and also claim them, setting each section's segment and its offset within the segment.
     * Other segments only list sections whose nonzero address lies in the memory range.
     */
    private Segment convertSegment(ProgramHeader ph) {
        SectionHeader[] shead = sections;
        assert shead != null;
        int shnum = shead.length;
        ArrayList<Section> list = new ArrayList<Section>();
        ArrayList<SectionHeader> shlist = null;
        if (ph.type != 1) {
            int start = ph.vaddr;
            // The end is exclusive; a section at vaddr 0x1000 with size 0x20 fits a segment at
            // 0x1000 with memsz 0x20, since 0x1020 <= 0x1020.
            int end = start + ph.memsz;
            for (int i=0; ++i<shnum; ) {
                SectionHeader sh = shead[i];
                if (sh.addr == 0) continue;
                if (sh.addr >= start && sh.addr + sh.size <= end) {
                    Section section = sectionAt(i);
                    assert section != null;
                    list.add(section);
                }
            }
        } else {
            shlist = new ArrayList<SectionHeader>();
            for (int i=0; ++i<shnum; ) {
                SectionHeader sh = shead[i];
                Section section = sectionAt(i);
                assert section != null;
                // Sections of type 8 occupy no file bytes, so their membership is decided by
                // address and memory size instead of file offset and file size.
                boolean inside =
                (sh.type != 8) ? inRange(sh.offset, sh.size, ph.offset, ph.filesz) :
                    inRange(sh.addr, sh.size, ph.vaddr, ph.memsz);
                if (!inside) continue;
                // A zero-sized section already claimed by an earlier segment is skipped rather
                // than reported as a duplicate; a sized one goes on and is rejected below.
                if (section.segment != null && section.size == 0) continue;
                list.add(section);
                shlist.add(sh);
            }
        }
        Section[] segmentSections = list.toArray(new Section[list.size()]);
        Segment segment = new Segment(ph.type, new Address(ph.vaddr),
                new Address(ph.paddr), ph.filesz, ph.memsz, ph.flags, ph.align, segmentSections);
        if (ph.type == 1) {
            assert shlist != null;
            // shlist was filled in step with list, so index i names the same section in both.
            for (int i=segmentSections.length; --i>=0; ) {
                Section section = segmentSections[i];
                if (section.segment != null)
                    throw new ElfFormatException().withReason(0);
                SectionHeader sh = shlist.get(i);
                section.segment = segment;
                // Offset is relative to the segment's file start; a section at file offset 0x240
                // in a segment at 0x200 gets 0x40.
                section.offset = sh.offset - ph.offset;
            }
        }
        return segment;
    }
    
    /**
     * Computes in long, so offset + length cannot wrap; callers pass offsets already masked to
     * unsigned.
     */
    private void checkRange(long offset, long length) {
        if (offset < 0 || length < 0 || offset + length > data.length)
            throw new ElfFormatException().withReason(0);
    }
    
    /**
     * Tests whether range A lies inside range B, with all four ints treated as unsigned. An empty
     * A counts when its start falls in B, e.g. start 0x10 size 0 inside 0x0 to 0x20. If both are
     * empty, their starts must be equal. A nonempty A must fit completely, so 0x18 size 0x10 is
     * outside 0x0 to 0x20 because 0x28 exceeds 0x20.
     */
    private boolean inRange(int _startA, int _sizeA, int _startB, int _sizeB) {
        long startA = _startA & 0xFFFFFFFFl;
        long sizeA = _sizeA & 0xFFFFFFFFl;
        long startB = _startB & 0xFFFFFFFFl;
        long sizeB = _sizeB & 0xFFFFFFFFl;
        long endA = startA + sizeA;
        long endB = startB + sizeB;
        if (sizeA == 0) {
            if (sizeB == 0) return startA == startB;
            return (startA >= startB && startA < endB);
        }
        return (startA >= startB && endA <= endB);
    }
    
    /**
     * Reads ph_num consecutive 32-byte program headers; the caller has already range-checked the
     * whole table.
     */
    private ProgramHeader[] readProgramHeaders(int offset, int ph_num) {
        ProgramHeader[] res = new ProgramHeader[ph_num];
        for (int i=-1; ++i<ph_num; ) {
            ProgramHeader ph = new ProgramHeader();
            res[i] = ph;
            int next = offset;
            ph.type = readInt(next); next += 4;
            ph.offset = readInt(next); next += 4;
            ph.vaddr = readInt(next); next += 4;
            ph.paddr = readInt(next); next += 4;
            ph.filesz = readInt(next); next += 4;
            ph.memsz = readInt(next); next += 4;
            ph.flags = readInt(next); next += 4;
            ph.align = readInt(next); next += 4;
            offset = next;
        }
        return res;
    }
    
    /**
     * Returns the header for currentIndex, so visit methods see the header of the section being
     * processed.
     */
    private SectionHeader currentSection() {
        SectionHeader[] hs = sections;
        assert hs != null;
        return hs[currentIndex];
    }
    
    /**
     * Lets one visit process a dependent section, such as the symbol table a relocation section
     * refers to, without losing the caller's currentIndex.
     */
    private void visitSection(Section section, int index) {
        int old = currentIndex;
        currentIndex = index;
        section.accept(this);
        currentIndex = old;
    }
    
    /**
     * Copies the section's file bytes; type 8 sections have none in the file and must not reach
     * this method.
     */
    private byte[] readBytes(SectionHeader sh) {
        assert sh.type != 8;
        int len = sh.size;
        checkRange(baseOffset + (sh.offset & 0xFFFFFFFFL), len);
        byte[] bytes = new byte[len];
        System.arraycopy(data, baseOffset+sh.offset, bytes, 0, len);
        return bytes;
    }
    
    /**
     * Chooses the Section subclass from the header type. Types 2 and 11, 4 and 9, 8, and 17 start
     * with no bytes and are filled in later by their visit methods; all other types copy their
     * payload now.
     */
    private Section readSectionPayload(SectionHeader sh, char[] secname) {
        Section res;
        switch (sh.type) {
        case 1: {
            byte[] bytes = readBytes(sh);
            res = createSectionWithData(sh, secname, bytes);
            break;
        }
        case 2:
        // Both symbol table types share one class; visit(SymbolTable) fills their entries.
        case 11: {
            res = new SymbolTableSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign);
            break;
        }
        case 3: {
            byte[] bytes = readBytes(sh);
            res = new StringTableSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, bytes);
            break;
        }
        case 4:
        case 9: {
            res = new RelocationSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign);
            break;
        }
        case 5:
        case 1879048182: {
            byte[] bytes = readBytes(sh);
            res = new HashSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, bytes);
            break;
        }
        case 6: {
            byte[] bytes = readBytes(sh);
            res = new ElfDynamicSectionImpl(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, bytes);
            break;
        }
        case 8: {
            res = new NoBitsSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign);
            break;
        }
        case 17: {
            res = new ElfSymbolSectionImpl(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign);
            break;
        }
        case 1879048190: {
            byte[] bytes = readBytes(sh);
            res = new VersionNeedSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.info, bytes);
            break;
        }
        case 1879048191: {
            byte[] bytes = readBytes(sh);
            res = new VersionSymbolSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, bytes);
            break;
        }
        // Unknown types are treated like type 1, so name matching still applies.
        default: {
            byte[] bytes = readBytes(sh);
            res = createSectionWithData(sh, secname, bytes);
            break;
        } }
        return res;
    }
    
    private DataSection createSectionWithData(SectionHeader sh, char[] secname, byte[] bytes) {
        DataSection res;
        // Names are compared by reference, so a match needs stringAt to have returned the very
        // same array as the token; an equal but distinct array falls through to a plain
        // DataSection.
        if (secname == tokens.tokenOne) {
            res = new InitArraySection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.entsize, bytes, null);
        } else if (secname == tokens.tokenTwo) {
            res = new FiniArraySection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.entsize, bytes, null);
        } else if (secname == tokens.tokenFour) {
            res = new InterpreterSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.entsize, bytes, null);
        } else if (secname == tokens.tokenFive) {
            res = new PreinitArraySection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.entsize, bytes, null);
        } else if (secname == tokens.tokenSix) {
                res = new CommentSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.entsize, bytes);
        } else if (secname == tokens.tokenSeven) {
            res = new ConstructorsSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.entsize, bytes, null);
        } else if (secname == tokens.tokenEight) {
            res = new NoteSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.entsize, bytes);
        } else if (secname == tokens.tokenNine) {
            res = new DebugSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.entsize, bytes);
        } else if (secname == tokens.tokenTen) {
            res = new GlobalOffsetTableSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.entsize, bytes, null);
        } else if (secname == tokens.tokenEleven) {
            res = new ProcedureLinkageSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.entsize, bytes);
        } else {
            res = new DataSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.entsize, bytes);
        }
        return res;
    }
    
    /**
     * Maps a raw header index to its Section: 0 and reserved indices from 0xFF00 up give null, and
     * index 5 gives sections[4] because header 0 has no entry.
     */
    private Section sectionAt(int index) {
        ElfFile ef = elfFile; assert ef != null;
        if (index == 0) return null;
        // Reserved section indices have no section of their own.
        if ((index & 0xFF00) == 0xFF00) return null;
        if (index < 0 || index > ef.sections.length)
            throw new ElfFormatException().withReason(0);
        return ef.sections[index-1];
    }
    
    @Override
    public final void visit(Relocations section) {
            SectionHeader sh = currentSection();
        setLink(section, sh);
            RelocationSection relocationSection = (RelocationSection) section;
            int next = baseOffset + sh.offset;
            try {
            // The cast fails when info points at a section that is not a DataSection; that is
            // reported as an ElfFormatException below.
            DataSection target = (DataSection)sectionAt(sh.info);
            if (target != null) {
                relocationSection.target = target;
            } else {
                ElfHeader h = header;
                assert h != null;
                // A missing target is accepted only for header types 2 and 3; other file types
                // must name one.
                switch (h.type) {
                case 2:
                case 3:
                    break;
                default:
                    throw new ElfFormatException().withReason(13);
                } }
            }
            catch (ClassCastException e) {
                throw new ElfFormatException().withReason(6);
            }
            // The symbol table is visited before entries are decoded, because symbolAt needs its
            // symbols array to be filled.
            relocationSection.symbolTable = (SymbolTableSection) section.getLink(); assert relocationSection.symbolTable != null;
            visitSection(relocationSection.symbolTable, sh.link);
        if (sh.entsize <= 0)
            throw new ElfFormatException().withReason(0);
        // Entry count is size divided by entry size; e.g. size 96 and entsize 12 gives 8 entries,
        // checked as 96 bytes since type 4 entries take 12 bytes and type 9 entries 8.
        int n = sh.size / sh.entsize;
        checkRange(baseOffset + (sh.offset & 0xFFFFFFFFL), (long) n * (sh.type == 4 ? 12 : 8));
        Relocation[] relocations = new Relocation[n];
        relocationSection.relocations = relocations;
        // Each entry is an offset word and an info word; symbol index and relocation type are both
        // taken from info, and type 4 entries add a third word, the addend.
        for (int i=-1; ++i<n; ) {
                int offset = readInt(next); next += 4;
                int info = readInt(next); next += 4;
                Symbol sym = relocationSection.symbolTable.symbolAt(Relocation.symbolIndex(info));
                Relocation relocation;
                if (sh.type == 9) {
                    relocation = new Relocation(offset, sym, Relocation.relocationType(info));
                }
                else if (sh.type == 4) {
                    int addend = readInt(next); next += 4;
                    relocation = new RelocationWithAddend(offset, sym, Relocation.relocationType(info), addend);
                }
                else {
                    throw new RuntimeException();
                }
                relocations[i] = relocation;
        }
    }
    
    private int readByte(int index)
    {
        byte[] arr = data;
        assert arr != null;
        return 0xFF & (int) arr[index];
    }
    
    /**
     * Returns an unsigned 16-bit value; bytes 0x34 0x12 give 0x1234 in little-endian and 0x3412 in
     * big-endian.
     */
    private int readShort(int index)
    {
        byte[] arr = data;
        assert arr != null;
        if (littleEndian)
        {
            return (0xFF & (int) arr[index++]) |
                    ((0xFF & (int) arr[index]) << 8);
        }
        else
        {
            return ((0xFF & (int) arr[index++]) << 8) |
                    (0xFF & (int) arr[index]);
        }
    }
    
    private int readInt(int index)
    {
        byte[] arr = data;
        assert arr != null;
        return Word.read(arr, index, littleEndian);
    }
    
    @Override
    public final void visit(SectionGroup section) {
        SectionHeader sh = currentSection();
        setLink(section, sh);
        ElfSymbolSectionImpl group = (ElfSymbolSectionImpl) section;
        group.symbolTable = (SymbolTableSection) section.getLink(); assert group.symbolTable != null;
        visitSection(group.symbolTable, sh.link);
        group.symbol = group.symbolTable.symbolAt(sh.info);
        int next = 0;
        byte[] bytes = readBytes(sh);
        // The leading flag word must be present and equal 1, or the group is rejected.
        if (bytes.length < 4)
            throw new ElfFormatException().withReason(8);
        int type = Word.read(bytes, 0, littleEndian);
        next += 4;
        if (type != 1)
            throw new ElfFormatException().withReason(8);
        // Every word after the flag is one member; a 12-byte body gives 2 members. Trailing bytes
        // short of a whole word are ignored.
        int n = (bytes.length - 4) / 4;
        Section[] members = new Section[n];
        group.entries = members;
        for (int i=-1; ++i<n; ) {
            int memberIndex = Word.read(bytes, next, littleEndian);
            Section member = sectionAt(memberIndex);
            members[i] = member;
            next += 4;
            assert member != null;
            // A section may belong to only one group; a second claim raises an exception.
            if (member.group != null)
                throw new ElfFormatException().withReason(7);
            member.group = group;
        }
    }
    
    @Override
    public final void visit(SymbolTable section) {
            SectionHeader sh = currentSection();
        setLink(section, sh);
            SymbolTableSection symbolTable = (SymbolTableSection) section;
            // A symbol table may be reached both from the main loop and from relocation or group
            // visits; returning once symbols is set makes those later visits free.
            if (symbolTable.symbols != null)
        {
            return;
        }
            StringTableSection stringTable = (StringTableSection) section.getLink();
            assert stringTable != null;
            symbolTable.stringTable = stringTable;
        {
                // The string table is visited under its own header index so that its own
                // linked-section handling sees the right header.
                int old = currentIndex;
                currentIndex = sh.link;
                stringTable.accept(this);
                currentIndex = old;
        }
            int offset = baseOffset+sh.offset;
            int total = sh.size;
            int entsize = sh.entsize;
            if (entsize <= 0)
                throw new ElfFormatException().withReason(0);
            int n = total / entsize;
            // Each 32-bit symbol is 16 bytes: name, value and size words, two single bytes, then a
            // 2-byte section index.
            checkRange(baseOffset + (sh.offset & 0xFFFFFFFFL), (long) n * 16);
            Symbol[] symbols = new Symbol[n];
            symbolTable.symbols = symbols;
        for (int i=-1; ++i<n; )
        {
                int strindx = readInt(offset); offset += 4;
                char[] name = stringTable.stringAt(source,strindx);
                int value = readInt(offset); offset += 4;
                int size = readInt(offset); offset += 4;
                int info = readByte(offset); offset += 1;
                int other = readByte(offset); offset += 1;
                int index = readShort(offset); offset += 2;
                Symbol symbol;
                // Symbols with section index 0 or a reserved index get no Section and keep the raw
                // index in their constructor.
                Section symbolSection = sectionAt(index);
                if (symbolSection == null)
                    symbol = new Symbol(name, value, size, info, other, index);
                else
                    symbol = new Symbol(name, value, size, info, other, symbolSection);
            symbols[i] = symbol;
        }
    }
    
    @Override
    public final void visit(SymbolIndexedTable section) {
            // Hash sections only record the symbol table they link to; their bytes were copied
            // when the section was built.
            SectionHeader sh = currentSection();
        setLink(section, sh);
            HashSection hash = (HashSection) section;
            hash.symbolTable = (SymbolTableSection) section.getLink();
    }
    
    /**
     * Sets the link from the header's link index; index 0 or a reserved index leaves it null.
     */
    private void setLink(LinkedSection section, SectionHeader sh) {
        ((Section) section).link = sectionAt(sh.link);
    }
    
    @Override
    public final void visit(DynamicTable section) {
            SectionHeader sh = currentSection();
        setLink(section, sh);
            ElfDynamicSectionImpl dynamic = (ElfDynamicSectionImpl) section;
            dynamic.data = (StringTableSection) section.getLink();
    }
    
    @Override
    public final void visitVersionSymbols(SymbolIndexedTable section) {
            SectionHeader sh = currentSection();
        setLink(section, sh);
            VersionSymbolSection versionSymbols = (VersionSymbolSection) section;
            versionSymbols.symbolTable = (SymbolTableSection) section.getLink();
    }
    
    @Override
    public final void visit(VersionNeeds section) {
            SectionHeader sh = currentSection();
        setLink(section, sh);
            VersionNeedSection versionNeeds = (VersionNeedSection) section;
            versionNeeds.stringTable = (StringTableSection) section.getLink();
    }
    
    @Override
    public final void visit(CompositeData section) {
            // Sets the link, then dispatches again through the data-section visitor so the
            // section's specific subtype is handled.
            SectionHeader sh = currentSection();
        setLink(section, sh);
            CompositeDataSection composite = (CompositeDataSection) section;
            composite.accept((DataSectionVisitor) this);
    }
    
    @Override
    public final void visit(InitArraySection section) {
            // Array-style sections get an empty entry array here instead of being decoded from
            // their bytes.
            section.entries = new Word[0];
    }
    
    @Override
    public final void visit(FiniArraySection section) {
            section.entries = new Word[0];
    }
    
    @Override
    public final void visit(PreinitArraySection section) {
            section.entries = new Word[0];
    }
    
    @Override
    public final void visit(ConstructorsSection section) {
            section.entries = new Word[0];
    }
    
    @Override
    public final void visit(GlobalOffsetTableSection section) {
            section.entries = new GotEntry[0];
    }
    
    @Override
    public final void visit(UnlinkedData section) {
    }
    
    @Override
    public final void visit(LinkedData section) {
        setLink(section, currentSection());
    }
    
    @Override
    public final void visit(LinkedStrings section) {
        setLink(section, currentSection());
    }
    
    @Override
    public final void visit(LinkedNotes section) {
        setLink(section, currentSection());
    }
    
    @Override
    public final void visit(SyntheticRelocations section) {
        throw new RuntimeException();
    }
    
    @Override
    public final void visit(SyntheticSymbols section) {
        throw new RuntimeException();
    }
    
    @Override
    public final void visit(SyntheticStrings section) {
        throw new RuntimeException();
    }
    
    @Override
    public final void visit(SyntheticData section) {
        throw new RuntimeException();
    }
}
