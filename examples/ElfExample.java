/*
 * Command-line round trip that reads the file named by the first argument and checks its bytes to
 * decide whether it is an ELF image or an ar archive. It prints the parsed model, serialises it
 * again, and writes the result to the file named by the second argument. Both paths share one
 * ElfSource, so every name is interned once. The same reporter prints any problem the reader or
 * writer raises.
 */
import com.is2t.product.error.galrirenErrorReporter;
import galriren.Archive;
import galriren.ArchiveMember;
import galriren.ArchiveReader;
import galriren.ArchiveSymbol;
import galriren.ArchiveWriter;
import galriren.ElfFile;
import galriren.ElfReader;
import galriren.ElfSource;
import galriren.galrirenElfOutput;
import galriren.galrirenElfWriter;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads an ELF image or an ar archive, prints it, and writes it back.
 * Run after mvn package: java -cp target/classes examples/ElfExample.java IN OUT
 */
public class ElfExample {
    public static void main(String[] args) throws Exception {
        byte[] data = Files.readAllBytes(Path.of(args[0]));
        ElfSource source = new ElfSource();
        // Prints each problem on standard output as its kind, its id and its arguments joined by
        // commas; the source and location arguments are ignored.
        galrirenErrorReporter reporter = (where, what, message) -> System.out.println(
                (message.warning ? "warning " : "error ") + message.id + ": " + String.join(", ", message.arguments));
        byte[] copy;
        // Anything that fails the ELF test over the whole buffer goes to the archive reader, which
        // answers null when the bytes are not an archive either.
        if (ElfReader.isElfFile(data, 0, data.length)) {
            ElfFile file = new ElfReader(source).parse(args[0], data);
            System.out.print(file);
            // The output is created from the parsed file and the input's length; writeFile fills
            // it, and toByteArray takes the finished image.
            galrirenElfOutput output = galrirenElfWriter.newOutput(file, data.length);
            new galrirenElfWriter(reporter).writeFile(file, output);
            copy = output.toByteArray();
        } else {
            Archive archive = new ArchiveReader(source, reporter).read(args[0], data);
            if (archive == null) {
                System.err.println(args[0] + " is neither an ELF image nor an ar archive");
                System.exit(1);
            }
            for (ArchiveMember member : archive.getMembers()) {
                System.out.println("member " + new String(member.getName()) + " " + member.getData().length);
            }
            for (ArchiveSymbol symbol : archive.getSymbols()) {
                System.out.println("symbol " + new String(symbol.getName()) + " " + new String(symbol.getMember().getName()));
            }
            copy = new ArchiveWriter(source).write2(archive);
        }
        Files.write(Path.of(args[1]), copy);
    }
}
