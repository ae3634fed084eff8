package galriren;

public class ElfTextDump implements ElfVisitor {

    private StringBuffer output = new StringBuffer();

    public ElfTextDump() {
        super();
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpFile(ElfFile file) {
        output.append("Machine = " + file.getMachine()).append('\n');
        output.append("Endianness = " + (file.getEndianness() == 1 ? "littleEndian" : "bigEndian")).append('\n');
        output.append("Flags = " + file.getFlags()).append('\n');
        ElfSegment[] segments = file.getSegments();
        for (ElfSegment element : segments) {
            element.accept(this);
        }
        ElfSection[] sections = file.getSections();
        for (ElfSection section : sections) {
            section.accept(this);
        }
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpExtendedSection(ElfExtendedSection section) {
        dumpSectionHeader(section);
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpRelocation(ElfRelocation relocation) {
        output.append("");
        output.append("").append(Integer.toHexString(relocation.getOffset()))
                .append("\t");
        output.append("").append(Integer.toHexString(relocation.getInfo()))
                .append(" ");
        output.append("]\t");

        appendSymbolName(relocation.getSymbol());
        output.append("\n");
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpRelocationAddend(ElfRelocationAddend relocation) {
        output.append("");
        output.append("").append(Integer.toHexString(relocation.getOffset())).append("\t");
        output.append("").append(Integer.toHexString(relocation.getInfo())).append(" ");
        output.append("]\t");

        appendSymbolName(relocation.getSymbol());
        output.append("\t");
        output.append("addend=0x").append(Integer.toHexString(relocation.getAddend())).append("\n");
    }

    private void appendSymbolName(ElfSymbolEntry symbol) {
        if (symbol != null) {
            // section symbols are shown by the name of their section
            if (symbol.getKind() == 3) {
                ElfSection parent = symbol.getParent();
                assert parent != null;
                output.append(parent.getName());
            } else {
                output.append(symbol.getChars());
            }
        }
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpRelocationGroup(ElfRelocationGroup group) {
        dumpSectionHeader(group);
        ElfRelocation[] relocations = group.getRelocations();
        for (int i = -1; ++i < relocations.length; ) {
            relocations[i].accept(this);
        }
    }

    private void dumpSectionHeader(ElfSection section) {
        output.append("Section ");
        output.append(section.getName());
        output.append('\n');
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpSectionData(ElfDataSection data) {
        try {
            dumpSectionHeader(data);
            output.append('\t');
            for (int i = -1; ++i < 10; ) {
                output.append((char) ('0' + i)).append(' ');
            }
            output.append('\n');
            byte[] bytes = data.getBytes();
            for (int i = -1; ++i < bytes.length; ) {
                char c = (char) (bytes[i] & 0xFF);
                if (i % 10 == 0) {
                    output.append(i).append(":\t");
                }
                String s;
                if (c == '\u0000') {
                    s = "\\0";
                } else if (c == '\t') {
                    s = "\\t";
                } else if (c == '\r') {
                    s = "";
                } else if (c == '\n') {
                    s = "";
                } else {
                    s = c + " ";
                }
                output.append(s);
                if (i % 10 == 9) output.append('\n');
            }
            output.append('\n');
        } catch (Throwable t) {
            dumpThrowable(t);
        }
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpSymbol(ElfSymbolEntry symbol) {
        output.append('[').append(symbol.getChars()).append("]");
        final String binding, kind, visibility;

        int bindingtype = symbol.getBinding();
        switch (bindingtype) {
            case 0:
                binding = "LOCAL";
                break;
            case 1:
                binding = "GLOBAL";
                break;
            case 2:
                binding = "WEAK";
                break;
            default:
                binding = "" + Integer.toHexString(bindingtype);
        }

        int kindtype = symbol.getKind();
        switch (kindtype) {
            case 0:
                kind = "NOTYPE";
                break;
            case 1:
                kind = "OBJECT";
                break;
            case 2:
                kind = "FUNC";
                break;
            case 3:
                kind = "SECTION";
                break;
            case 4:
                kind = "FILE";
                break;
            default:
                kind = "" + Integer.toHexString(kindtype);
        }

        int visibilitytype = symbol.getOther() & 3;
        switch (visibilitytype) {
            case 0:
                visibility = "DEFAULT";
                break;
            case 1:
                visibility = "INTERNAL";
                break;
            case 2:
                visibility = "HIDDEN";
                break;
            case 3:
                visibility = "PROTECTED";
                break;
            default:
                visibility = "" + Integer.toHexString(visibilitytype);
        }
        output.append(' ').append(kind);
        output.append(' ').append(binding);
        output.append(' ').append(visibility);

        output.append(' ').append("Value=0x").append(Integer.toHexString(symbol.getValue().value()));
        output.append(' ').append("Size=").append(symbol.getLength());

        ElfSection parent = symbol.getParent();
        if (parent != null) {
            output.append(' ').append(parent.getName());
        } else {
            int index = symbol.getSectionIndex();
            String specialIndex = null;
            switch (index) {
                case 0xFFF1:
                    specialIndex = "ABS";
                    break;
                case 0xFFF2:
                    specialIndex = "COMMON";
                    break;
                case 0x0000:
                    specialIndex = "UNDEF";
                    break;
            }
            if (specialIndex != null) output.append(' ').append(specialIndex);
        }
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpSymbolTable(ElfSymbolTable table) {
        try {
            dumpSectionHeader(table);
            ElfSymbolEntry[] symbols = table.getEntries();
            for (int i = 0; ++i < symbols.length; ) {
                output.append(i).append(":\t");
                symbols[i].accept(this);
                output.append('\n');
            }
        } catch (Throwable t) {
            dumpThrowable(t);
        }
    }

    private void dumpThrowable(Throwable throwable) {
        output.append("\n... ");
        output.append(throwable.toString());
        output.append('\n');
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        for (int j = -1; ++j < stackTrace.length; ) {
            output.append(stackTrace[j]);
            output.append('\n');
        }
    }

    @Override
    public String toString() {
        return output.toString();
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpHashSection(ElfHashSection section) {
        dumpSectionHeader(section);
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpSegment(ElfSegment segment) {
        output.append("Segment: " + segment.getType());
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpSymbolSection(ElfSymbolSection section) {
        dumpSectionHeader(section);
        output.append("Symbol = ").append(section.getSymbol().getChars());
        ElfSection[] entries = section.getEntries();
        for (int i = -1; ++i < entries.length; ) {
            output.append(entries[i].getName()).append('\n');
        }
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpNullSection(ElfNullSection section) {
        dumpSectionHeader(section);
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpDynamicSection(ElfDynamicSection section) {
        dumpSectionHeader(section);
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpNoteSection(ElfNoteSection section) {
        dumpSectionHeader(section);
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpStringSection(ElfStringSection section) {
        dumpSectionHeader(section);
    }

    /**
     * @see galriren.ElfVisitor
     */
    @Override
    public final void dumpCommentSection(ElfNoteSection section) {
        dumpSectionHeader(section);
    }
}
