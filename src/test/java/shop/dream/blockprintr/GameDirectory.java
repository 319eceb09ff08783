package shop.dream.blockprintr;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import printr.PrintrFileUtils;

/** The tests' game directory (surefire's working directory): the mod works in printr/ below it. */
public class GameDirectory {
    /** Empties printr/, which the test classes share. */
    public static void resetPrintrFolder() throws IOException {
        if (Files.exists(PrintrFileUtils.FOLDER)) {
            try (Stream<Path> files = Files.walk(PrintrFileUtils.FOLDER)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(PrintrFileUtils.FOLDER);
    }
}
