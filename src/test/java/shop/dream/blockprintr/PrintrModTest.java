/*
 * Checks that starting the mod turns each scan in the shared printr folder into a .printr file
 * next to it, once. The .pts and .xyz inputs must each gain one, while the text file gets none and
 * keeps its content.
 */
package shop.dream.blockprintr;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import printr.PrintrFileUtils;

class PrintrModTest {
    static final Path DIR = PrintrFileUtils.FOLDER;

    @Test
    void startConvertsEachNewScanOnceAndLeavesOtherFilesAlone() throws IOException {
        GameDirectory.resetPrintrFolder();
        Files.writeString(DIR.resolve("scan.pts"), "2\n1 2 3 10 20 30\n4 5 6 40 50 60\n");
        Files.writeString(DIR.resolve("field.xyz"), "1,2,3\n4 5 6\n");
        Files.writeString(DIR.resolve("notes.txt"), "not a scan");

        new PrintrMod().onInitialize();

        Path pts = DIR.resolve("scan.printr");
        Path xyz = DIR.resolve("field.printr");
        assertTrue(Files.exists(pts));
        assertTrue(Files.exists(xyz));
        assertFalse(Files.exists(DIR.resolve("notes.printr")));
        assertEquals("not a scan", Files.readString(DIR.resolve("notes.txt")));
        try (Stream<Path> files = Files.list(DIR)) {
            // Five entries means the three inputs plus the two outputs, so nothing was deleted and
            // nothing extra was written.
            assertEquals(5, files.count());
        }

        byte[] before = Files.readAllBytes(pts);
        // Backdating the output to epoch 0 and seeing that time survive the second start shows the
        // file was not rewritten; comparing bytes alone would miss an identical rewrite.
        Files.setLastModifiedTime(pts, java.nio.file.attribute.FileTime.fromMillis(0));
        new PrintrMod().onInitialize();
        assertEquals(0, Files.getLastModifiedTime(pts).toMillis());
        assertArrayEquals(before, Files.readAllBytes(pts));
    }
}
