package shop.dream.blockprintr;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** The tests' game directory (surefire's working directory): the mod works in printr/ below it. */
public class GameDirectory {
    public static final Path PRINTR = Path.of("printr");

    /** Empties printr/, which the test classes share. */
    public static void resetPrintrFolder() throws IOException {
        if (Files.exists(PRINTR)) {
            try (Stream<Path> files = Files.walk(PRINTR)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(PRINTR);
    }
}
