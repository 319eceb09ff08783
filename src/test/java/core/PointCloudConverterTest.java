/*
 * Checks the conversion of PTS, XYZ and LAS scans into .printr files in PrintrFileUtils.FOLDER,
 * which is reset before each test. Some tests place inputs in the folder and run
 * PrintrMod().onInitialize(), which converts them and reports errors and progress through the
 * shared ConvertHandler. Others call a converter directly with a progress consumer. Results are
 * read back with PrintrReader, both as raw points and as ScanFileInfo. Converted points have Y and
 * Z swapped and the new Z negated, so an input of (1, 2, 3) reads back as (1, 3, -2). A failed
 * conversion leaves no output, and an existing .printr of the same name is left as it is.
 */
package core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import printr.PrintrFileUtils;
import printr.PrintrReader;
import printr.RawPoint;
import printr.ScanFileInfo;
import printr.ScanFlag;
import shop.dream.blockprintr.ConvertHandler;
import shop.dream.blockprintr.GameDirectory;
import shop.dream.blockprintr.PrintrMod;
import shop.dream.blockprintr.files.utils.ColorFormat;
import shop.dream.blockprintr.files.utils.ScanType;
import shop.dream.blockprintr.files.utils.SupportedFileType;

class PointCloudConverterTest {
    static final Path DIR = PrintrFileUtils.FOLDER;
    /**
     * Taken from PrintrMod rather than created, so errors from earlier conversions stay in its
     * list; the error test counts only from the size it had before its run.
     */
    final ConvertHandler handler = PrintrMod.getConvertHandler();

    @BeforeEach
    void resetFolder() throws IOException {
        GameDirectory.resetPrintrFolder();
    }

    static File scan(String name, String text) throws IOException {
        return Files.writeString(DIR.resolve(name), text).toFile();
    }

    static List<RawPoint> points(String name) throws IOException {
        List<RawPoint> points = new ArrayList<>();
        try (PrintrReader reader = new PrintrReader(DIR.resolve(name + ".printr"), false)) {
            RawPoint p;
            while ((p = reader.readNextRawPoint()) != null) points.add(p);
        }
        return points;
    }

    static ScanFileInfo info(String name) throws IOException {
        try (PrintrReader reader = new PrintrReader(DIR.resolve(name + ".printr"), true)) {
            return reader.getScanFileInfo();
        }
    }

    static void assertPoint(RawPoint p, float x, float y, float z, float r, float g, float b) {
        // Compares all six values in one array so a failure shows the whole point; the equality is
        // exact, with no float tolerance.
        assertArrayEquals(new float[]{x, y, z, r, g, b}, new float[]{p.x, p.y, p.z, p.red, p.green, p.blue});
    }

    static File las(String name, int[][] points) throws IOException {
        return las(name, 2, points);
    }

    /**
     * A LAS 1.2 or 1.4 file, point format 2 (XYZ and RGB), scale 0.001 and no offset. Only 1.4
     * holds the 64-bit point count that the converter's progress reads.
     */
    static File las(String name, int minorVersion, int[][] points) throws IOException {
        int headerSize = minorVersion == 4 ? 375 : 227;
        // Each record is 26 bytes: three 4-byte coordinates, 8 zeroed bytes and three 2-byte
        // colour channels.
        ByteBuffer buf = ByteBuffer.allocate(headerSize + 26 * points.length).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("LASF".getBytes()).put(24, (byte) 1).put(25, (byte) minorVersion);
        // The header size is also written as the offset to the point data, so the records start
        // straight after the header.
        buf.putShort(94, (short) headerSize).putInt(96, headerSize).put(104, (byte) 2).putShort(105, (short) 26);
        buf.putInt(107, points.length);
        // With a scale of 0.001, a stored 1000 reads as 1.0 and -2500 as -2.5.
        buf.putDouble(131, 0.001).putDouble(139, 0.001).putDouble(147, 0.001);
        if (minorVersion == 4) buf.putLong(247, points.length);
        // Absolute puts do not move the buffer position, which the put of "LASF" left at 4, so the
        // position is set to headerSize before the records are appended.
        buf.position(headerSize);
        for (int[] p : points) {
            buf.putInt(p[0]).putInt(p[1]).putInt(p[2]).put(new byte[8]);
            buf.putShort((short) p[3]).putShort((short) p[4]).putShort((short) p[5]);
        }
        return Files.write(DIR.resolve(name), buf.array()).toFile();
    }

    @Test
    void ptsScanConvertsAtStartWithYAndZSwappedThenZNegated() throws IOException {
        scan("scan.pts", "3\n1 2 3 255 0 0\n4 5 6 0 128 0\n7.5 8 9 0 0 64\n");
        new PrintrMod().onInitialize();

        List<RawPoint> points = points("scan");
        assertEquals(3, points.size());
        // An input of (1, 2, 3) has Y and Z swapped, then Z negated.
        assertPoint(points.get(0), 1, 3, -2, 255, 0, 0);
        assertPoint(points.get(1), 4, 6, -5, 0, 128, 0);
        assertPoint(points.get(2), 7.5f, 9, -8, 0, 0, 64);
        try (PrintrReader reader = new PrintrReader(DIR.resolve("scan.printr"), false)) {
            assertEquals(3, reader.getPointCount());
            assertEquals(ScanType.POINTS, reader.getScanType());
            // The bounds are taken after the axis change: min Z -8 comes from the third point and
            // max Z -2 from the first.
            assertArrayEquals(new float[]{1, 3, -8, 7.5f, 9, -2}, new float[]{reader.getRawMinX(), reader.getRawMinY(),
                    reader.getRawMinZ(), reader.getRawMaxX(), reader.getRawMaxY(), reader.getRawMaxZ()});
        }
        ScanFileInfo info = info("scan");
        assertEquals(SupportedFileType.PTS, info.getFileType());
        assertEquals(ScanType.POINTS, info.getScanType());
        assertEquals(Set.of(ScanFlag.SwapYAndZ, ScanFlag.InvertZ), info.getFlags());
        assertEquals(ColorFormat.RGB, info.colorSettings.getFormat());
        assertEquals("0-255", info.colorSettings.getRange());
        // The description holds the first point's colour scaled to 0-1, so 255, 0, 0 gives R:1.00,
        // G:0.00, B:0.00.
        assertEquals("R:1.00, G:0.00, B:0.00, A:1.00", info.colorSettings.getDescription());
    }

    @Test
    void xyzScanConvertsAtStartWithCommasOrSpaces() throws IOException {
        // The blank line is skipped, and the last line, which has only a position, comes back
        // white with 255 on each channel.
        scan("field.xyz", "1,2,3,10,20,30\n\n4 5 6 40 50 60\n7, 8, 9\n");
        new PrintrMod().onInitialize();

        List<RawPoint> points = points("field");
        assertEquals(3, points.size());
        assertPoint(points.get(0), 1, 3, -2, 10, 20, 30);
        assertPoint(points.get(1), 4, 6, -5, 40, 50, 60);
        assertPoint(points.get(2), 7, 9, -8, 255, 255, 255);
        assertEquals(SupportedFileType.XYZ, info("field").getFileType());
    }

    @Test
    void lasScanConvertsAtStartWithSixteenBitColourAndProgressEndingAtPointEight() throws IOException {
        las("cloud.las", new int[][]{{1000, 2000, 3000, 65535, 0, 0}, {1500, -2500, 3500, 0, 65535, 0}});
        new PrintrMod().onInitialize();

        List<RawPoint> points = points("cloud");
        assertEquals(2, points.size());
        // Colour keeps its 16-bit range instead of being scaled to 0-255.
        assertPoint(points.get(0), 1, 3, -2, 65535, 0, 0);
        // The second point (1.5, -2.5, 3.5) becomes (1.5, 3.5, 2.5), because negating the
        // swapped-in -2.5 gives a positive Z.
        assertPoint(points.get(1), 1.5f, 3.5f, 2.5f, 0, 65535, 0);
        ScanFileInfo info = info("cloud");
        assertEquals(SupportedFileType.LAZ, info.getFileType());
        assertTrue(info.isCompressed);
        assertEquals(Set.of(ScanFlag.SwapYAndZ, ScanFlag.InvertZ), info.getFlags());
        assertEquals("0-65535", info.colorSettings.getRange());
        assertEquals("NotUniform", info.colorSettings.getDescription());
        // The shared handler's progress stands at 0.8 once the start-up conversion is done.
        assertEquals(0.8, handler.getProgress());

    }

    @Test
    void lasProgressFollowsTheCountOrIsEstimatedWithoutOne() throws IOException {
        int[][] two = {{0, 0, 0, 0, 0, 0}, {1, 1, 1, 0, 0, 0}};
        List<Double> counted = new ArrayList<>();
        new LazFileConverter().convert(las("counted.las", 4, two), "counted", counted::add);
        // With a count of two, progress runs from 0.3 at the start, to 0.3 + 0.5 × 1/2 = 0.55,
        // then 0.8 as each point is read, and 0.8 is reported once more at the end.
        assertEquals(List.of(0.3, 0.55, 0.8, 0.8), counted);
        assertEquals(2, points("counted").size());

        // A LAS 1.2 header has no 64-bit count, so progress is estimated every 50 points.
        List<Double> estimated = new ArrayList<>();
        new LazFileConverter().convert(las("estimated.las", 2, two), "estimated", estimated::add);
        // With only two points no estimate falls due, so only the start and end values appear.
        assertEquals(List.of(0.3, 0.8), estimated);
    }

    @Test
    void ptsCountLineErrorsAreReportedLeaveNoFileAndDoNotStopTheNextScan() throws IOException {
        // The assertions expect the errors in the order of the a_ to e_ prefixes; d_short claims
        // five points but has three lines, and only e_good is valid.
        scan("a_empty.pts", "");
        scan("b_word.pts", "three\n1 2 3\n");
        scan("c_zero.pts", "0\n1 2 3\n");
        scan("d_short.pts", "5\n1 2 3\n4 5 6\n7 8 9\n");
        // A blank line after the count is skipped, so this file still gives its one point.
        scan("e_good.pts", "1\n\n1 2 3\n");
        int errors = handler.getErrors().size();

        new PrintrMod().onInitialize();

        // Only errors added by this run are checked, since the handler keeps errors from earlier
        // tests.
        List<ConvertError> reported = handler.getErrors().subList(errors, handler.getErrors().size());
        assertEquals(4, reported.size());
        assertTrue(reported.get(0).message().contains("Empty .pts file"));
        assertTrue(reported.get(1).message().contains("must be an integer"));
        assertTrue(reported.get(2).message().contains("Invalid point count"));
        assertTrue(reported.get(3).message().contains("Not enough lines"));
        try (Stream<Path> files = Files.list(DIR)) {
            // No failed file leaves a .printr or part file behind; the .pts inputs are filtered
            // out of the listing.
            assertEquals(List.of("e_good.printr"), files.map(p -> p.getFileName().toString())
                    .filter(n -> !n.endsWith(".pts")).toList());
        }
        assertEquals(1, points("e_good").size());
    }

    @Test
    void ptsColourColumnsNeedSixAndClampToByteRange() throws IOException {
        // The first point has four columns, too few for colour, so it comes back white; 300 and -5
        // clamp to 255 and 0.
        new PtsFileConverter().convert(scan("c.pts", "3\n1 2 3 9\n1 2 3 300 -5 7\n1 2 3 0.5 4 7 8\n"), "c", p -> {});

        List<RawPoint> points = points("c");
        assertPoint(points.get(0), 1, 3, -2, 255, 255, 255);
        assertPoint(points.get(1), 1, 3, -2, 255, 0, 7);
        // The last three columns are the colour, whatever stands between them and the position.
        assertPoint(points.get(2), 1, 3, -2, 4, 7, 8);
        // Colours that differ across channels leave the grey flag clear.
        assertFalse(info("c").colorSettings.isNormalized());

        new PtsFileConverter().convert(scan("g.pts", "2\n1 2 3 128 128 129\n1 2 3 10 10 10\n"), "g", p -> {});
        // 128, 128, 129 still counts as grey alongside 10, 10, 10, so the check allows at least a
        // one-step difference between channels.
        assertTrue(info("g").colorSettings.isNormalized(), "all grey sets the grey flag");
    }

    @Test
    void xyzShortLineFailsAndLeavesNoFile() throws IOException {
        File file = scan("s.xyz", "1 2 3\n7 8\n");
        // The second line has only two columns, which fails the whole conversion.
        assertThrows(RuntimeException.class, () -> new XyzFileConverter().convert(file, "s", p -> {}));
        assertFalse(Files.exists(DIR.resolve("s.printr")));
        try (Stream<Path> files = Files.list(DIR)) {
            // The listing holds only s.xyz itself.
            assertEquals(1, files.count(), "no part file is left behind");
        }
    }

    @Test
    void existingOutputIsLeftAsItIs() throws IOException {
        List<FileConverter> converters = List.of(new PtsFileConverter(), new XyzFileConverter(), new LazFileConverter());
        List<File> inputs = List.of(scan("k.pts", "1\n1 2 3\n"), scan("k.xyz", "1 2 3\n"), las("k.las", new int[][]{{1, 2, 3, 0, 0, 0}}));
        // All three converters write to k.printr, so this one file acts as an existing output for
        // each of them.
        Files.writeString(DIR.resolve("k.printr"), "kept");
        for (int i = 0; i < converters.size(); i++) {
            List<Double> progress = new ArrayList<>();
            converters.get(i).convert(inputs.get(i), "k", progress::add);
            assertEquals("kept", Files.readString(DIR.resolve("k.printr")));
            // Besides leaving the content alone, a skipped conversion reports no progress.
            assertEquals(List.of(), progress);
        }
    }
}
