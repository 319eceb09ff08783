/*
 * Builds .printr files in two separate modes that share one chunk buffer. The public constructor
 * starts a raw point section, and open(Path) appends a converted block section. In raw mode,
 * points and triangles are buffered and each full chunk is compressed to the part file.
 * writeHeader must be the last call before close, since it closes the stream and patches the
 * header. In converted mode, writeEntry only buffers, and close writes the whole section. Before
 * that, writeHeader(int, ConvertedHeader) must be called, because close reads the header it
 * stores.
 */
package printr;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import net.minecraft.class_2338;

import core.AxisTransform;
import core.PrintrMetadata;
import shop.dream.blockprintr.files.utils.ScanType;
import shop.dream.blockprintr.files.utils.SupportedFileType;

/**
 * Writes the layout that PrintrReader reads. A raw writer keeps its records in zlib chunks in a
 * ".part" file beside the output and fills in the header in writeHeader, once the count is known;
 * only then does the part file become the .printr, so a writer closed earlier leaves no file. A
 * writer from open(Path) appends a converted section to an existing .printr when it is closed.
 */
public class PrintrWriter implements AutoCloseable {
    /**
     * Counted in elements, not records: a triangle counts once, so a TRIANGLES chunk holds 49152
     * records.
     */
    private static final int RECORDS_PER_CHUNK = 16384;
    /**
     * Nine 4-byte values per record. Raw records hold nine floats, and converted entries hold
     * three ints and six floats, so writeConverted can slice its buffer by this size.
     */
    private static final int RECORD_BYTES = 36;

    private final Path path;

    // Raw section
    private Path part;
    private DataOutputStream out;
    /**
     * Offset of the point count, which writeHeader seeks back to once the count and bounds are
     * known.
     */
    private long countPos;
    /**
     * In raw mode this buffer holds only the chunk being filled. In converted mode it holds every
     * entry until close.
     */
    private final ByteArrayOutputStream chunkBytes = new ByteArrayOutputStream();
    private final DataOutputStream chunk = new DataOutputStream(chunkBytes);
    private int recordsInChunk = 0;
    private int chunkCount = 0;
    private long records = 0;
    /**
     * They start at the extremes so the first record sets them; with no records, writeHeader
     * writes zeros instead.
     */
    private final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
    private final float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
    /**
     * Set only after the move succeeds, and close checks it.
     */
    private boolean finished = false;

    // Converted section
    private int convertedChunkCount;
    private ConvertedHeader convertedHeader;
    private int entryCount = 0;
    /**
     * Seeded from the first entry, so they need no sentinel; with no entries they stay zeros.
     */
    private final int[] blockMin = new int[3];
    private final int[] blockMax = new int[3];

    public PrintrWriter(Path path, SupportedFileType fileType, float scale, float density, ScanType scanType) throws IOException {
        this.path = path;
        // For example, "cube.printr" is built in "cube.printr.part".
        this.part = path.resolveSibling(path.getFileName() + ".part");
        this.out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(part)));
        out.writeBytes("PCDF");
        out.writeInt(1);
        // The stored print name is the file name without a trailing ".printr", e.g. "cube".
        out.writeUTF(path.getFileName().toString().replaceFirst("\\.printr$", ""));
        out.writeFloat(scale);
        out.writeFloat(density);
        out.writeUTF(scanType.name());
        // size() counts every byte written so far, and that equals the file offset because the
        // part file starts empty.
        countPos = out.size();
        // Point count, bounds and a zero offset; writeHeader fills in the first two.
        out.write(new byte[4 + 9 * 4]);
        out.writeBytes("HDREND");
        out.writeBytes("CHNK");
        // Chunk count placeholder, patched by writeHeader.
        out.writeInt(0);
    }

    /**
     * Leaves part null, which is how close tells converted mode from raw mode.
     */
    private PrintrWriter(Path path) {
        this.path = path;
    }

    /** Opens an existing .printr to write its converted section, cutting off an earlier one. */
    public static PrintrWriter open(Path path) throws IOException {
        // The reader is closed before the writer exists, so the file is not held open when close
        // appends to it.
        try (PrintrReader reader = new PrintrReader(path, true, true)) {
            reader.truncate();
        }
        return new PrintrWriter(path);
    }

    // -------------------------------------------------------------------------
    // Raw section
    // -------------------------------------------------------------------------

    /** A point: its position, then r, g, b, then the normal. */
    public void writePoint(float x, float y, float z, float r, float g, float b, float nx, float ny, float nz) throws IOException {
        writeRecord(new float[]{x, y, z}, new float[]{r, g, b}, new float[]{nx, ny, nz});
        endElement();
    }

    public void writePoint(float[] v, float[] color, float[] normal) throws IOException {
        writeRecord(v, color, normal);
        endElement();
    }

    /** Three records that count as one element. */
    public void writeTriangle(float[] v1, float[] c1, float[] n1, float[] v2, float[] c2, float[] n2,
                              float[] v3, float[] c3, float[] n3) throws IOException {
        writeRecord(v1, c1, n1);
        writeRecord(v2, c2, n2);
        writeRecord(v3, c3, n3);
        endElement();
    }

    /**
     * Records store position, normal, then colour, unlike the parameter order, which puts colour
     * before normal.
     */
    private void writeRecord(float[] v, float[] color, float[] normal) throws IOException {
        for (int i = 0; i < 3; i++) {
            // Bounds cover every vertex, including each corner of a triangle.
            min[i] = Math.min(min[i], v[i]);
            max[i] = Math.max(max[i], v[i]);
            chunk.writeFloat(v[i]);
        }
        for (int i = 0; i < 3; i++) chunk.writeFloat(normal[i]);
        for (int i = 0; i < 3; i++) chunk.writeFloat(color[i]);
        records++;
    }

    private void endElement() throws IOException {
        // The increment comes first, so the chunk is flushed exactly when its 16384th element
        // ends.
        if (++recordsInChunk == RECORDS_PER_CHUNK) flushChunk();
    }

    private void flushChunk() throws IOException {
        // The reader can't read past an empty chunk, so none is written.
        if (recordsInChunk == 0) return;
        // The count written is elements, matching RECORDS_PER_CHUNK.
        writeChunk(out, chunkBytes.toByteArray(), recordsInChunk);
        chunkBytes.reset();
        recordsInChunk = 0;
        chunkCount++;
    }

    /** Ends the raw section, writes the info block and fills in the header. */
    public void writeHeader(PrintrMetadata metadata) throws IOException {
        flushChunk();
        out.writeBytes("RAWEND");
        writeInfo(metadata);
        // Closing flushes the buffered bytes, so the RandomAccessFile sees the complete file.
        out.close();
        try (RandomAccessFile file = new RandomAccessFile(part.toFile(), "rw")) {
            file.seek(countPos);
            // The count comes from the metadata, not from the records counted here.
            file.writeInt((int) metadata.getPointCount());
            for (float v : records > 0 ? min : new float[3]) file.writeFloat(v);
            for (float v : records > 0 ? max : new float[3]) file.writeFloat(v);
            // Skips the count and nine floats (40 bytes) plus "HDRENDCHNK" (10 bytes) to reach the
            // chunk count. The ninth float, the offset, stays zero.
            file.seek(countPos + 4 + 9 * 4 + "HDRENDCHNK".length());
            file.writeInt(chunkCount);
        }
        Files.move(part, path, StandardCopyOption.REPLACE_EXISTING);
        finished = true;
    }

    private void writeInfo(PrintrMetadata metadata) throws IOException {
        out.writeBytes("SFIN");
        out.writeUTF(metadata.getFileType().name());
        out.writeUTF(metadata.getScanType().name());
        // True when any transform was applied.
        out.writeBoolean(!metadata.getTransforms().isEmpty());
        out.writeLong(System.currentTimeMillis());
        out.writeBoolean(metadata.hasValidMetadata());
        out.writeBoolean(metadata.isCompressed());

        List<String> flags = new ArrayList<>();
        for (AxisTransform transform : metadata.getTransforms()) flags.add(transform.name());
        if (metadata.hasIntensity()) flags.add(ScanFlag.HasIntensity.name());
        if (metadata.hasUserData()) flags.add(ScanFlag.HasUserData.name());
        if (metadata.hasNormals()) flags.add(ScanFlag.HasNormals.name());
        if (metadata.hasTexCoords()) flags.add(ScanFlag.HasTexCoords.name());
        writeStrings(flags);
        writeStrings(metadata.getWarnings());

        PrintrMetadata.ColorInfo color = metadata.getColorInfo();
        out.writeUTF(color.getColorFormat().name());
        out.writeUTF(color.getColorRange());
        out.writeBoolean(color.isColorNormalized());
        // A constant false fills the slot between the normalized flag and the description.
        out.writeBoolean(false);
        out.writeUTF(color.getColorDescription());

        ScanEntry mtl = metadata.getMtlReference();
        out.writeInt(mtl == null ? 0 : 1);
        if (mtl != null) {
            out.writeUTF(mtl.name());
            out.writeUTF(mtl.description());
            out.writeBoolean(mtl.exists());
        }
        out.writeBytes("SFEND");
    }

    /**
     * Writes a count, then each string with writeUTF, which throws for a string whose encoding
     * exceeds 65535 bytes.
     */
    private void writeStrings(List<String> strings) throws IOException {
        out.writeInt(strings.size());
        for (String s : strings) out.writeUTF(s);
    }

    // -------------------------------------------------------------------------
    // Converted section
    // -------------------------------------------------------------------------

    public void writeHeader(int chunkCount, ConvertedHeader header) {
        // Only stores the values; nothing is written until close.
        this.convertedChunkCount = chunkCount;
        this.convertedHeader = header;
    }

    /** A block: its position, normal, and colour 0xRRGGBB written as 0-255 floats. */
    public void writeEntry(class_2338 pos, int blockId, float[] data) throws IOException {
        int[] p = {pos.method_10263(), pos.method_10264(), pos.method_10260()};
        for (int i = 0; i < 3; i++) {
            blockMin[i] = entryCount == 0 ? p[i] : Math.min(blockMin[i], p[i]);
            blockMax[i] = entryCount == 0 ? p[i] : Math.max(blockMax[i], p[i]);
            chunk.writeInt(p[i]);
        }
        for (int i = 0; i < 3; i++) chunk.writeFloat(data[i]);
        // 0xRRGGBB is split into three 0-255 channels, e.g. 0xFF8000 gives 255, 128, 0.
        chunk.writeFloat((blockId >> 16) & 0xFF);
        chunk.writeFloat((blockId >> 8) & 0xFF);
        chunk.writeFloat(blockId & 0xFF);
        entryCount++;
    }

    /**
     * The whole section is appended after the end that open() truncated to.
     */
    private void writeConverted() throws IOException {
        try (DataOutputStream file = new DataOutputStream(new BufferedOutputStream(
                Files.newOutputStream(path, StandardOpenOption.APPEND)))) {
            file.writeBytes("CVHDR");
            file.writeInt(entryCount);
            for (int v : blockMin) file.writeInt(v);
            for (int v : blockMax) file.writeInt(v);
            // A constant 1.0 is always written here.
            file.writeFloat(1.0f);
            ConvertedHeader h = convertedHeader;
            file.writeBoolean(h.normalsOn());
            file.writeFloat(h.normDist());
            file.writeBoolean(h.surfaceSnap());
            file.writeFloat(h.surfaceSnapVal());
            for (float v : h.move()) file.writeFloat(v);
            file.writeBoolean(h.isHollow());
            for (float v : h.scale()) file.writeFloat(v);
            file.writeBytes("CVHDREND");

            // The entries are spread evenly over the chunks asked for, with no chunk left empty.
            int chunks = entryCount == 0 ? 0 : Math.min(Math.max(convertedChunkCount, 1), entryCount);
            file.writeBytes("CCHN");
            file.writeInt(chunks);
            byte[] bytes = chunkBytes.toByteArray();
            int start = 0;
            for (int i = 0; i < chunks; i++) {
                // The first entryCount % chunks chunks get one extra entry; 10 entries in 3 chunks
                // split as 4, 3, 3.
                int count = entryCount / chunks + (i < entryCount % chunks ? 1 : 0);
                // Chunk i covers entries start to start + count - 1, so its bytes begin at start *
                // 36.
                writeChunk(file, Arrays.copyOfRange(bytes, start * RECORD_BYTES, (start + count) * RECORD_BYTES), count);
                start += count;
            }
            file.writeBytes("CVEND");
        }
    }

    // -------------------------------------------------------------------------

    private static void writeChunk(DataOutputStream target, byte[] data, int count) throws IOException {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // Closing the deflater finishes the zlib stream, so the compressed size is known before
        // the chunk header is written.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(data);
        }
        target.writeBytes("ZCMP");
        // Compressed length, then element count, then the data.
        target.writeInt(compressed.size());
        target.writeInt(count);
        compressed.writeTo(target);
    }

    @Override
    public void close() throws IOException {
        // Converted mode: the section is written only here.
        if (part == null) {
            writeConverted();
        } else if (!finished) {
            out.close();
            Files.deleteIfExists(part);
        }
    }
}
