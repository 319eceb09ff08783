package printr;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** A .printr file on disk. */
public class PrintrFile {
    private final Path path;

    public PrintrFile(Path path) {
        this.path = path;
    }

    public boolean exists() {
        return Files.exists(path);
    }

    /** Whether the file holds a converted section; a file that can't be read holds none. */
    public boolean hasConverted() {
        try (PrintrReader reader = new PrintrReader(path, true)) {
            return reader.hasConvertedSection();
        } catch (IOException e) {
            return false;
        }
    }
}
