/*
 * Checks the converted section that PrintrFileUtils.write stores after the raw points of a .printr
 * file: a BlockMap of block positions, packed colours and normals, plus a ConvertedHeader. Tests
 * read the section back with PrintrReader, check that rewriting replaces the old section and that
 * truncate cuts it off, derive placement boxes through readBox, and check the quarter-turn
 * transforms BoxTransforms applies to boxes. rawPrintr and a start-up conversion give files with
 * raw points only, and blocks builds maps whose normals all point up.
 */
package printr;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_3341;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import core.PrintrMetadata;
import shop.dream.blockprintr.GameDirectory;
import shop.dream.blockprintr.PrintrMod;
import shop.dream.blockprintr.files.utils.ScanType;
import shop.dream.blockprintr.files.utils.SupportedFileType;

class ConvertedSectionTest {
    private static final Path DIR = PrintrFileUtils.FOLDER;
    /**
     * Each field holds a distinct value, so a field read back in the wrong place shows up in the
     * header checks below.
     */
    private static final ConvertedHeader HEADER =
            new ConvertedHeader(true, 1.5f, false, 0.25f, new float[]{1, 2, 3}, true, new float[]{2, 3, 4});

    @BeforeEach
    void resetFolder() throws IOException {
        GameDirectory.resetPrintrFolder();
    }

    /** A .printr of two raw points and no converted section. */
    private static Path rawPrintr(String name) throws IOException {
        Path path = PrintrFileUtils.resolvePath(name);
        try (PrintrWriter writer = new PrintrWriter(path, SupportedFileType.PTS, 1, 1, ScanType.POINTS)) {
            writer.writePoint(0, 0, 0, 255, 0, 0, 0, 0, 0);
            writer.writePoint(1, 1, 1, 0, 255, 0, 0, 0, 0);
            PrintrMetadata metadata = new PrintrMetadata();
            metadata.setPointCount(2);
            // The header is written after the points, once the point count is set.
            writer.writeHeader(metadata);
        }
        return path;
    }

    private static BlockMap blocks(int[]... xyzColour) {
        BlockMap map = new BlockMap();
        for (int[] b : xyzColour) {
            // Colours are packed as 0xRRGGBB, so 0x102030 reads back as 16, 32, 48.
            map.add(new class_2338(b[0], b[1], b[2]), b[3], new float[]{0, 1, 0});
        }
        return map;
    }

    /** Each converted block as "x,y,z normal colour". */
    private static List<String> converted(Path path) throws IOException {
        List<String> rows = new ArrayList<>();
        try (PrintrReader reader = new PrintrReader(path, true)) {
            while (reader.hasMoreConverted()) {
                ConvertedPoint p = reader.readNextConvertedPoint();
                rows.add(p.blockX + "," + p.blockY + "," + p.blockZ + " " + p.nx + "," + p.ny + "," + p.nz
                        + " " + p.red + "," + p.green + "," + p.blue);
            }
        }
        return rows;
    }

    @Test
    void convertedSectionAndPlacementBoxOfAConvertedScan() throws IOException {
        Files.writeString(DIR.resolve("scan.pts"), "2\n1 2 3 10 20 30\n4 5 6 40 50 60\n");
        new PrintrMod().onInitialize();
        Path path = PrintrFileUtils.resolvePath("scan");
        // A copy taken before any converted section is written; after the same rewrite, its size
        // is compared with the original's.
        Path fresh = Files.copy(path, DIR.resolve("fresh.printr"));
        long rawSize = Files.size(fresh);

        class_2338 negative = new class_2338(-2, -1, -3);
        // Packing keeps negative coordinates intact.
        assertEquals(negative, BlockMap.unpackPos(BlockMap.packPos(negative)));
        BlockMap map = blocks(new int[]{-2, 2, 4, 0x102030}, new int[]{6, -1, -2, 0xFF8000});
        map.add(new class_2338(0, 0, 1), 0x0000FF, new float[]{1, 0, 0});
        PrintrFileUtils.write(path, map, 2, HEADER);

        // Blocks come back in the order they were added, each with its own normal.
        assertEquals(List.of("-2,2,4 0.0,1.0,0.0 16.0,32.0,48.0", "6,-1,-2 0.0,1.0,0.0 255.0,128.0,0.0",
                "0,0,1 1.0,0.0,0.0 0.0,0.0,255.0"), converted(path));
        try (PrintrReader reader = new PrintrReader(path, true)) {
            ConvertedHeader h = reader.getConvertedHeader();
            assertTrue(h.normalsOn() && h.isHollow() && !h.surfaceSnap());
            assertEquals(1.5f, h.normDist());
            assertEquals(0.25f, h.surfaceSnapVal());
            assertArrayEquals(HEADER.move(), h.move());
            assertArrayEquals(HEADER.scale(), h.scale());
        }
        try (PrintrReader reader = new PrintrReader(path, false)) {
            RawPoint first = reader.readNextRawPoint();
            // The raw points are still readable after the section is added, unchanged from the
            // first conversion.
            assertArrayEquals(new float[]{1, 3, -2, 10, 20, 30},
                    new float[]{first.x, first.y, first.z, first.red, first.green, first.blue});
            assertNotNull(reader.readNextRawPoint());
            assertNull(reader.readNextRawPoint());
            assertEquals(3, reader.getConvertedPointCount());
        }

        // The box spans the blocks' extremes: x -2 to 6, y -1 to 2 and z -2 to 4.
        assertEquals(new class_3341(-2, -1, -2, 6, 2, 4), PrintrFileUtils.readBox("scan"));
        class_2338 at = new class_2338(100, 64, -50);
        // centroid (2, 0, 1); sizes 9, 4, 7
        assertEquals(new class_3341(98, 64, -51, 106, 67, -45),
                PrintrFileUtils.readBox("scan", Transform.NONE, at, false));
        // turned: x -4..2, z -2..6, centroid (-1, 0, 2); sizes 7, 4, 9
        assertEquals(new class_3341(101, 64, -52, 107, 67, -44),
                PrintrFileUtils.readBox("scan", Transform.CLOCKWISE_90, at, true));

        BlockMap smaller = blocks(new int[]{5, 5, 5, 0xFFFFFF}, new int[]{7, 5, 5, 0});
        PrintrFileUtils.write(path, smaller, 1, HEADER);
        PrintrFileUtils.write(fresh, smaller, 1, HEADER);
        assertEquals(List.of("5,5,5 0.0,1.0,0.0 255.0,255.0,255.0", "7,5,5 0.0,1.0,0.0 0.0,0.0,0.0"),
                converted(path));
        // Writing the smaller map over the larger section leaves the file the same size as the
        // raw-only copy given the same map, so the old section is replaced rather than kept.
        assertEquals(Files.size(fresh), Files.size(path));
        assertEquals(new class_3341(5, 5, 5, 7, 5, 5), PrintrFileUtils.readBox("scan"));

        // A reader that has not read the raw chunks yet cuts off the converted section too.
        try (PrintrReader reader = new PrintrReader(path, false, true)) {
            reader.truncate();
        }
        // Truncation leaves exactly the raw-only size measured before any section was written.
        assertEquals(rawSize, Files.size(path));
    }

    @Test
    void fileWithoutConvertedSectionGivesNoBox() throws IOException {
        rawPrintr("plain");
        assertNull(PrintrFileUtils.readBox("plain"));
        assertNull(PrintrFileUtils.readBox("plain", Transform.CLOCKWISE_90, new class_2338(0, 0, 0), true));
    }

    @Test
    void readerChecksTheFormat() throws IOException {
        // Text without the format is rejected, and a missing file gives false rather than an
        // exception.
        assertFalse(PrintrReader.isValidFile(Files.writeString(DIR.resolve("notes.printr"), "just some text\n")));
        assertFalse(PrintrReader.isValidFile(DIR.resolve("missing.printr")));
        Path cut = rawPrintr("cut");
        PrintrFileUtils.write(cut, blocks(new int[]{1, 2, 3, 0xABCDEF}), 1, HEADER);
        assertTrue(PrintrReader.isValidFile(cut));

        byte[] bytes = Files.readAllBytes(cut);
        // ISO-8859-1 maps each byte to one char, so the string index of RAWEND is its byte offset;
        // overwriting its first byte breaks the marker.
        bytes[new String(bytes, StandardCharsets.ISO_8859_1).indexOf("RAWEND")] = 'X';
        Files.write(cut, bytes);
        // Reading the converted section fails once the marker is broken.
        assertThrows(IOException.class, () -> converted(cut));
    }

    @Test
    void everyBlockReadsBackWhateverTheChunkCount() throws IOException {
        BlockMap map = blocks(new int[]{0, 0, 0, 0x010203}, new int[]{-1, 4, 2, 0x040506}, new int[]{3, 0, -7, 0x070809});
        List<String> expected = List.of("0,0,0 0.0,1.0,0.0 1.0,2.0,3.0", "-1,4,2 0.0,1.0,0.0 4.0,5.0,6.0",
                "3,0,-7 0.0,1.0,0.0 7.0,8.0,9.0");
        // Ten chunks and two chunks must give the same blocks in the same order.
        for (int chunks : new int[]{10, 2}) {
            Path path = rawPrintr("chunks" + chunks);
            PrintrFileUtils.write(path, map, chunks, HEADER);
            assertEquals(expected, converted(path), chunks + " chunks");
        }
    }

    @Test
    void quarterTurnsTurnTheBoxAboutTheOrigin() {
        class_3341 box = new class_3341(1, 2, 3, 4, 5, 7);
        // A clockwise quarter turn maps (x, z) to (-z, x), so x 1..4 and z 3..7 become x -7..-3
        // and z 1..4, with y unchanged; a half turn negates both, and a counter-clockwise turn
        // maps (x, z) to (z, -x).
        assertEquals(new class_3341(-7, 2, 1, -3, 5, 4), BoxTransforms.applyTransform(box, Transform.CLOCKWISE_90));
        assertEquals(new class_3341(-4, 2, -7, -1, 5, -3), BoxTransforms.applyTransform(box, Transform.CLOCKWISE_180));
        assertEquals(new class_3341(3, 2, -4, 7, 5, -1), BoxTransforms.applyTransform(box, Transform.COUNTERCLOCKWISE_90));
    }
}
