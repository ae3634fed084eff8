package galriren;

import java.util.ArrayList;

public class ElfReader implements SectionVisitor, DataSectionVisitor {
    private ElfSource source;
    private ElfHeader header;
    private ElfFile elfFile;
    private byte[] data;
    private int baseOffset;
    private int position;
    private boolean littleEndian;
    private SectionHeader[] sections;
    private int currentIndex;
    private final galrirenTokens tokens;
    
    public ElfReader(ElfSource source) {
        this.source = source;
        tokens = new galrirenTokens(source);
    }
    
    public static boolean isElfFile(byte[] data, int offset, int len) {
        if (len < 16) return false;
        if (data[offset] != (byte)0x7F ||
            data[offset+1] != (byte)'E' ||
            data[offset+2] != (byte)'L' ||
            data[offset+3] != (byte)'F') return false;
        return true;
    }
    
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
        checkRange(position, 52);
        h.elfClass = buffer[position+4];
        h.dataEncoding = buffer[position+5];
        h.identVersion = buffer[position+6];
        h.osAbi = buffer[position+7];
        h.abiVersion = buffer[position+8];
        if (h.elfClass != 1 && h.elfClass != 2)
        {
            ElfFormatException error = new ElfFormatException();
            error.reason = 0;
            throw error;
        }
        if (h.dataEncoding != 1 && h.dataEncoding != 2)
        {
            ElfFormatException error = new ElfFormatException();
            error.reason = 0;
            throw error;
        }
        if (h.identVersion != 1)
        {
            ElfFormatException error = new ElfFormatException();
            error.reason = 0;
            throw error;
        }
        littleEndian = (h.dataEncoding == 1);
        int ph = position + 16;
        h.type = (int) readShort(ph); ph += 2;
        if (h.type != 0 && h.type != 1 && h.type != 2 && h.type != 3 && h.type != 4 &&
                h.type != 0xFF00 && h.type != 0xFFFF && h.type != 0xFE00 &&
                h.type != 0xFEFF)
        {
            ElfFormatException error = new ElfFormatException();
            error.reason = 0;
            throw error;
        }
        h.machine = (int) readShort(ph); ph += 2;
        h.version = (int) readInt(ph); ph += 4;
        if (h.version == 0)
        {
            ElfFormatException error = new ElfFormatException();
            error.reason = 0;
            throw error;
        }
        h.entry = (int) readInt(ph); ph += 4;
        h.phoff = (int) readInt(ph); ph += 4;
        h.shoff = (int) readInt(ph); ph += 4;
        h.flags = (int) readInt(ph); ph += 4;
        h.ehsize = (int) readShort(ph); ph += 2;
        h.phentsize = (int) readShort(ph); ph += 2;
        h.phnum = (int) readShort(ph); ph += 2;
        h.shentsize = (int) readShort(ph); ph += 2;
        h.shnum = (int) readShort(ph); ph += 2;
        h.shstrndx = (int) readShort(ph); ph += 2;
        position = ph;
        
        header = h;
        if (h.elfClass != 1)
        {
            throw new ElfFormatException().withReason(3);
        }
        int next = 0 + h.shoff;
        checkRange(h.shoff & 0xFFFFFFFFL, 40);
        SectionHeader firstsh = new SectionHeader();
        next = readSectionHeader(firstsh, next);
        // Large counts and indices are kept in the first section header.
        int snum = h.shnum;
        if (snum == 0) snum = firstsh.size;
        int strindex = h.shstrndx;
        if (strindex == 0xFFFF) strindex = firstsh.link;
        if (snum <= 0)
        {
            throw new ElfFormatException().withReason(0);
        }
        checkRange(h.shoff & 0xFFFFFFFFL, (long) snum * 40);
        SectionHeader strs = null;
        SectionHeader[] allsh = new SectionHeader[snum];
        allsh[0] = firstsh;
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
        StringTableSection strfile =
                (StringTableSection) readSectionPayload(strs, galrirenTokens.emptyChars());
        ElfFile res =
                new ElfFile(h.type, h.machine, h.version, new Address(h.entry), h.flags, h.elfClass, h.dataEncoding, h.osAbi,
                h.abiVersion, strfile);
        this.elfFile = res;
        Section[] rs = new Section[snum-1];
        for (int i=0; ++i<snum; ) {
            Section sr;
            SectionHeader sh = allsh[i];
            if (sh == strs)
                sr = strfile;
            else {
                char[] secname = strfile.stringAt(source, sh.name);
                sr = readSectionPayload(sh, secname);
            }
            rs[i-1] = sr;
        }
        res.sections = rs;
        this.sections = allsh;
        for (int i=rs.length; --i>=0; ) {
            this.currentIndex = i + 1;
            rs[i].accept(this);
        }
        next = 0 + h.phoff;
        checkRange(h.phoff & 0xFFFFFFFFL, (long) h.phnum * 32);
        ProgramHeader[] phead = readProgramHeaders(next, h.phnum);
        res.segments = convertSegments(phead);
        return res;
    }
    
    private Segment[] convertSegments(ProgramHeader[] phs) {
        ArrayList<Segment> segs = new ArrayList<Segment>();
        for (ProgramHeader ph : phs) {
            Segment ps = convertSegment(ph);
            segs.add(ps);
        }
        Segment[] ps = segs.toArray(new Segment[segs.size()]);
        return ps;
    }
    
    private Segment convertSegment(ProgramHeader ph) {
        SectionHeader[] shead = sections;
        assert shead != null;
        int shnum = shead.length;
        ArrayList<Section> list = new ArrayList<Section>();
        ArrayList<SectionHeader> shlist = null;
        if (ph.type != 1) {
            int start = ph.vaddr;
            int end = start + ph.memsz;
            for (int i=0; ++i<shnum; ) {
                SectionHeader sh = shead[i];
                if (sh.addr == 0) continue;
                if (sh.addr >= start && sh.addr + sh.size <= end) {
                    Section sr = sectionAt(i);
                    assert sr != null;
                    list.add(sr);
                }
            }
        } else {
            shlist = new ArrayList<SectionHeader>();
            for (int i=0; ++i<shnum; ) {
                SectionHeader sh = shead[i];
                Section sr = sectionAt(i);
                assert sr != null;
                boolean inside =
                (sh.type != 8) ? inRange(sh.offset, sh.size, ph.offset, ph.filesz) :
                    inRange(sh.addr, sh.size, ph.vaddr, ph.memsz);
                if (!inside) continue;
                if (sr.segment != null && sr.size == 0) continue;
                list.add(sr);
                shlist.add(sh);
            }
        }
        Section[] sa = list.toArray(new Section[list.size()]);
        Segment ps = new Segment(ph.type, new Address(ph.vaddr),
                new Address(ph.paddr), ph.filesz, ph.memsz, ph.flags, ph.align, sa);
        if (ph.type == 1) {
            assert shlist != null;
            for (int i=sa.length; --i>=0; ) {
                Section sr = sa[i];
                if (sr.segment != null)
                    throw new ElfFormatException().withReason(0);
                SectionHeader sh = shlist.get(i);
                sr.segment = ps;
                sr.offset = sh.offset - ph.offset;
            }
        }
        return ps;
    }
    
    private void checkRange(long offset, long length) {
        if (offset < 0 || length < 0 || offset + length > data.length)
            throw new ElfFormatException().withReason(0);
    }
    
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
    
    private ProgramHeader[] readProgramHeaders(int offset, int ph_num) {
        ProgramHeader[] res = new ProgramHeader[ph_num];
        for (int i=-1; ++i<ph_num; ) {
            ProgramHeader ph = new ProgramHeader();
            res[i] = ph;
            int next = offset;
            ph.type = (int) readInt(next); next += 4;
            ph.offset = (int) readInt(next); next += 4;
            ph.vaddr = (int) readInt(next); next += 4;
            ph.paddr = (int) readInt(next); next += 4;
            ph.filesz = (int) readInt(next); next += 4;
            ph.memsz = (int) readInt(next); next += 4;
            ph.flags = (int) readInt(next); next += 4;
            ph.align = (int) readInt(next); next += 4;
            offset = next;
        }
        return res;
    }
    
    private SectionHeader currentSection() {
        SectionHeader[] hs = sections;
        assert hs != null;
        return hs[currentIndex];
    }
    
    private void visitSection(Section sr, int index) {
        int old = currentIndex;
        currentIndex = index;
        sr.accept(this);
        currentIndex = old;
    }
    
    private byte[] readBytes(SectionHeader sh) {
        assert sh.type != 8;
        int len = sh.size;
        checkRange(baseOffset + (sh.offset & 0xFFFFFFFFL), len);
        byte[] bytes = new byte[len];
        System.arraycopy(data, baseOffset+sh.offset, bytes, 0, len);
        return bytes;
    }
    
    private Section readSectionPayload(SectionHeader sh, char[] secname) {
        Section res;
        switch (sh.type) {
        case 1: {
            byte[] bytes = readBytes(sh);
            res = createSectionWithData(sh, secname, bytes);
            break;
        }
        case 2:
        case 11: {
            SymbolTableSection n =
                    new SymbolTableSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign);
            res = n;
            break;
        }
        case 3: {
            byte[] bytes = readBytes(sh);
            StringTableSection n =
                    new StringTableSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, bytes);
            res = n;
            break;
        }
        case 4:
        case 9: {
            RelocationSection n =
                    new RelocationSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign);
            res = n;
            break;
        }
        case 5:
        case 1879048182: {
            byte[] bytes = readBytes(sh);
            HashSection n =
                    new HashSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, bytes);
            res = n;
            break;
        }
        case 6: {
            byte[] bytes = readBytes(sh);
            ElfDynamicSectionImpl n =
                    new ElfDynamicSectionImpl(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, bytes);
            res = n;
            break;
        }
        case 8: {
            NoBitsSection n =
                    new NoBitsSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign);
            res = n;
            break;
        }
        case 17: {
            ElfSymbolSectionImpl n =
                    new ElfSymbolSectionImpl(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign);
            res = n;
            break;
        }
        case 1879048190: {
            byte[] bytes = readBytes(sh);
            VersionNeedSection n =
                    new VersionNeedSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, sh.info, bytes);
            res = n;
            break;
        }
        case 1879048191: {
            byte[] bytes = readBytes(sh);
            VersionSymbolSection n =
                    new VersionSymbolSection(secname, sh.type, sh.flags,
                    new Address(sh.addr), sh.size, sh.addralign, bytes);
            res = n;
            break;
        }
        default: {
            byte[] bytes = readBytes(sh);
            res = createSectionWithData(sh, secname, bytes);
            break;
        } }
        return res;
    }
    
    private DataSection createSectionWithData(SectionHeader sh, char[] secname, byte[] bytes) {
        DataSection res;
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
    public final void visit(Relocations C) {
            SectionHeader sh = currentSection();
        setLink(C, sh);
            RelocationSection s = (RelocationSection) C;
            int next = baseOffset + sh.offset;
            try {
            DataSection dss = (DataSection)sectionAt(sh.info);
            if (dss != null) {
                s.target = dss;
            } else {
                ElfHeader h = header;
                assert h != null;
                switch (h.type) {
                case 2:
                case 3:
                    break;
                default:
                    throw new ElfFormatException().withReason(13);
                } }
            }
            catch (ClassCastException E) {
                throw new ElfFormatException().withReason(6);
            }
            s.symbolTable = (SymbolTableSection) C.getLink(); assert s.symbolTable != null;
            visitSection(s.symbolTable, sh.link);
        if (sh.entsize <= 0)
            throw new ElfFormatException().withReason(0);
        int n = sh.size / sh.entsize;
        checkRange(baseOffset + (sh.offset & 0xFFFFFFFFL), (long) n * (sh.type == 4 ? 12 : 8));
        Relocation[] sym_entries = new Relocation[n];
        s.relocations = sym_entries;
        for (int i=-1; ++i<n; ) {
                int offset = (int) readInt(next); next += 4;
                int info = (int) readInt(next); next += 4;
                Symbol sym = s.symbolTable.symbolAt(Relocation.symbolIndex(info));
                Relocation e;
                if (sh.type == 9) {
                    e = new Relocation(offset, sym, Relocation.relocationType(info));
                }
                else if (sh.type == 4) {
                    int addend = (int) readInt(next); next += 4;
                    e = new RelocationWithAddend(offset, sym, Relocation.relocationType(info), addend);
                }
                else {
                    throw new RuntimeException();
                }
                sym_entries[i] = e;
        }
    }
    
    private int readByte(int index)
    {
        byte[] arr = data;
        assert arr != null;
        return 0xFF & (int) arr[index];
    }
    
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
    public final void visit(SectionGroup C) {
        SectionHeader sh = currentSection();
        setLink(C, sh);
        ElfSymbolSectionImpl e = (ElfSymbolSectionImpl) C;
        e.symbolTable = (SymbolTableSection) C.getLink(); assert e.symbolTable != null;
        visitSection(e.symbolTable, sh.link);
        e.symbol = e.symbolTable.symbolAt(sh.info);
        int next = 0;
        byte[] bytes = readBytes(sh);
        if (bytes.length < 4)
            throw new ElfFormatException().withReason(8);
        int type = Word.read(bytes, 0, littleEndian);
        next += 4;
        if (type != 1)
            throw new ElfFormatException().withReason(8);
        int n = (bytes.length - 4) / 4;
        Section[] m_entries = new Section[n];
        e.entries = m_entries;
        for (int i=-1; ++i<n; ) {
            int indx = Word.read(bytes, next, littleEndian);
            Section m = sectionAt(indx);
            m_entries[i] = m;
            next += 4;
            assert m != null;
            if (m.group != null)
                throw new ElfFormatException().withReason(7);
            m.group = e;
        }
    }
    
    @Override
    public final void visit(SymbolTable t) {
            SectionHeader sh = currentSection();
        setLink(t, sh);
            SymbolTableSection dst = (SymbolTableSection) t;
            if (dst.symbols != null)
        {
            return;
        }
            StringTableSection sst = (StringTableSection) t.getLink();
            assert sst != null;
            dst.stringTable = sst;
        {
                int old = currentIndex;
                currentIndex = sh.link;
                sst.accept(this);
                currentIndex = old;
        }
            int offset = baseOffset+sh.offset;
            int total = sh.size;
            int entsize = sh.entsize;
            if (entsize <= 0)
                throw new ElfFormatException().withReason(0);
            int n = total / entsize;
            checkRange(baseOffset + (sh.offset & 0xFFFFFFFFL), (long) n * 16);
            Symbol[] table = new Symbol[n];
            dst.symbols = table;
        for (int i=-1; ++i<n; )
        {
                int strindx = (int) readInt(offset); offset += 4;
                char[] s = sst.stringAt(source,strindx);
                int value = (int) readInt(offset); offset += 4;
                int size = (int) readInt(offset); offset += 4;
                int info = (int) readByte(offset); offset += 1;
                int other = (int) readByte(offset); offset += 1;
                int index = (int) readShort(offset); offset += 2;
                Symbol st;
                Section st_sh = sectionAt(index);
                if (st_sh == null)
                    st = new Symbol(s, value, size, info, other, index);
                else
                    st = new Symbol(s, value, size, info, other, st_sh);
            table[i] = st;
        }
    }
    
    @Override
    public final void visit(SymbolIndexedTable E) {
            SectionHeader sh = currentSection();
        setLink(E, sh);
            HashSection hash = (HashSection) E;
            hash.symbolTable = (SymbolTableSection) E.getLink();
    }
    
    private void setLink(LinkedSection T, SectionHeader sh) {
        ((Section) T).link = sectionAt(sh.link);
    }
    
    @Override
    public final void visit(DynamicTable T) {
            SectionHeader sh = currentSection();
        setLink(T, sh);
            ElfDynamicSectionImpl dynamic = (ElfDynamicSectionImpl) T;
            dynamic.data = (StringTableSection) T.getLink();
    }
    
    @Override
    public final void visitVersionSymbols(SymbolIndexedTable T) {
            SectionHeader sh = currentSection();
        setLink(T, sh);
            VersionSymbolSection versionSymbols = (VersionSymbolSection) T;
            versionSymbols.symbolTable = (SymbolTableSection) T.getLink();
    }
    
    @Override
    public final void visit(VersionNeeds SS) {
            SectionHeader sh = currentSection();
        setLink(SS, sh);
            VersionNeedSection versionNeeds = (VersionNeedSection) SS;
            versionNeeds.stringTable = (StringTableSection) SS.getLink();
    }
    
    @Override
    public final void visit(CompositeData SS) {
            SectionHeader sh = currentSection();
        setLink(SS, sh);
            CompositeDataSection composite = (CompositeDataSection) SS;
            composite.accept((DataSectionVisitor) this);
    }
    
    @Override
    public final void visit(InitArraySection OS) {
            InitArraySection section = (InitArraySection) OS;
            section.entries = new Word[0];
    }
    
    @Override
    public final void visit(FiniArraySection OS) {
            FiniArraySection section = (FiniArraySection) OS;
            section.entries = new Word[0];
    }
    
    @Override
    public final void visit(PreinitArraySection OS) {
            PreinitArraySection section = (PreinitArraySection) OS;
            section.entries = new Word[0];
    }
    
    @Override
    public final void visit(ConstructorsSection OS) {
            ConstructorsSection section = (ConstructorsSection) OS;
            section.entries = new Word[0];
    }
    
    @Override
    public final void visit(GlobalOffsetTableSection OS) {
            GlobalOffsetTableSection section = (GlobalOffsetTableSection) OS;
            section.entries = new GotEntry[0];
    }
    
    @Override
    public final void visit(UnlinkedData OS) {
    }
    
    @Override
    public final void visit(LinkedData OS) {
        setLink(OS, currentSection());
    }
    
    @Override
    public final void visit(LinkedStrings OS) {
        setLink(OS, currentSection());
    }
    
    @Override
    public final void visit(LinkedNotes OS) {
        setLink(OS, currentSection());
    }
    
    @Override
    public final void visit(SyntheticRelocations OS) {
        throw new RuntimeException();
    }
    
    @Override
    public final void visit(SyntheticSymbols OS) {
        throw new RuntimeException();
    }
    
    @Override
    public final void visit(SyntheticStrings OS) {
        throw new RuntimeException();
    }
    
    @Override
    public final void visit(SyntheticData OS) {
        throw new RuntimeException();
    }
}
