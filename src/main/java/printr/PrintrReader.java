package printr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.minecraft.class_3341;

import shop.dream.blockprintr.files.utils.ColorFormat;
import shop.dream.blockprintr.files.utils.ScanType;
import shop.dream.blockprintr.files.utils.SupportedFileType;

/**
 * Sequential reader for one file laid out as: "PCDF" raw header ending in "HDREND", an optional
 * "CHNK" list of "ZCMP" chunks ending in "RAWEND", an optional "SFIN"…"SFEND" info block, then an
 * optional "CVHDR"…"CVHDREND" header with "CCHN" chunks ending in "CVEND". There is one shared
 * file pointer, so each parser expects it to sit exactly at its own tag.
 */
public class PrintrReader implements AutoCloseable {
    private final RandomAccessFile file;

    // ------------------------------------------------------------------------
    // Raw file header fields
    private float scale;
    private float density;
    private ScanType scanType;
    private int pointCount;

    // bounding box from the raw header
    private float rawMinX, rawMinY, rawMinZ;
    private float rawMaxX, rawMaxY, rawMaxZ;
    private float offsetX, offsetY, offsetZ; // Offset to apply to the raw points

    // Set once the raw section has ended ("RAWEND" or no chunks)
    private boolean rawEnded = false;

    private int rawChunkCount = 0;
    private int rawChunksRead = 0;
    private ByteBuffer rawBuffer;       // current chunk's bytes
    private int rawPointsRemaining = 0; // how many points left in current chunk
    private int pointsRead = 0;         // total points read from the file so far

    private long rawEndPos = -1;        // position immediately after "RAWEND" marker, or of a missing chunk list

    // ------------------------------------------------------------------------
    // Converted file header fields
    private boolean hasConverted = false; // whether the file contains a converted section
    private int convertedPointCount = 0;
    private int convMinX, convMinY, convMinZ;
    private int convMaxX, convMaxY, convMaxZ;
    private float convSpacing;
    // Store the entire ConvertedHeader for advanced usage in the entry point:
    private ConvertedHeader convertedHeader;

    private boolean convEnded = false;
    private int convChunkCount = 0;
    private int convChunksRead = 0;
    private ByteBuffer convBuffer;
    private int convPointsRemaining = 0;
    private int convPointsRead = 0;

    // ------------------------------------------------------------------------
    // Whether the raw chunks are skipped, so the later sections are parsed at once.
    private final boolean skipRaw;

    // Scan file info block
    private ScanFileInfo scanFileInfo;
    private long scanFileEnd = -1;  // position after SFEND marker (= true end of "header")

    // ------------------------------------------------------------------------
    public PrintrReader(Path filePath, boolean skipRaw) throws IOException {
        this(filePath, skipRaw, false);
    }

    /**
     * With skipRaw true, the raw payloads are skipped and the later sections are parsed at once,
     * which makes converted points readable. With false, the reader stops at the raw chunk list,
     * and the later sections are parsed only after the last raw chunk is consumed.
     */
    public PrintrReader(Path filePath, boolean skipRaw, boolean allowWrite) throws IOException {
        // "rw" is needed only for truncate(), since setLength fails on a read-only file.
        file = new RandomAccessFile(filePath.toFile(), allowWrite ? "rw" : "r");
        this.skipRaw = skipRaw;
        readRawHeader();

        if (skipRaw) {
            skipRawChunks();
            readScanFileInfo();
            readConvertedHeader();
            readConvertedChunkHeader();
        } else {
            readChunkHeader();
        }
    }

    // Returns the bounding box stored in the converted section:
    public static class_3341 readBox(Path file) {
        // skipRaw is true so the converted header gets parsed. Any IOException, including a
        // missing converted section, prints a trace and returns null.
        try (PrintrReader reader = new PrintrReader(file,true)){
            // Check if there's a converted section:
            if (!reader.hasConverted) {
                throw new IOException("No converted section");
            }

            // The converted section gave us an AABB in 'convertedHeader'
            //    (convMinX, convMinY, ...) => convert to a BlockBox
            return new class_3341(
                    reader.getConvMinX(), reader.getConvMinY(), reader.getConvMinZ(),
                    reader.getConvMaxX(), reader.getConvMaxY(), reader.getConvMaxZ()
            );

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // -------------------------------------------------------------------------
    // Read raw header
    // -------------------------------------------------------------------------
    private void readRawHeader() throws IOException {
        byte[] magicBuf = new byte[4];
        file.readFully(magicBuf);
        String magic = new String(magicBuf, StandardCharsets.US_ASCII);
        if (!"PCDF".equals(magic)) {
            throw new IOException("Missing PCDF magic");
        }

        // The version and placement name are read only to advance the pointer; neither is checked.
        int version = file.readInt();              // 4
        String placementName = file.readUTF();     // name (not needed here)
        this.scale = file.readFloat();           // 4
        this.density = file.readFloat();         // 4
        String scanTypeName = file.readUTF();

        // An unknown name throws IllegalArgumentException, which is not an IOException, unlike the
        // info block below, where unknown names fall back to UNKNOWN.
        this.scanType = ScanType.valueOf(scanTypeName);
        this.pointCount = file.readInt();

        // read min/max:
        rawMinX = file.readFloat();
        rawMinY = file.readFloat();
        rawMinZ = file.readFloat();
        rawMaxX = file.readFloat();
        rawMaxY = file.readFloat();
        rawMaxZ = file.readFloat();
        // Added to every raw point's x, y and z in readRawPoint.
        offsetX = file.readFloat();
        offsetY = file.readFloat();
        offsetZ = file.readFloat();

        // "HDREND" marker
        byte[] hdrEndBuf = new byte[6];
        file.readFully(hdrEndBuf);
        String hdrEndStr = new String(hdrEndBuf, StandardCharsets.US_ASCII);
        if (!"HDREND".equals(hdrEndStr)) {
            throw new IOException("Missing HDREND in raw header");
        }
    }

    // ------------------------------------------------------------------------
    // INFO block
    // ------------------------------------------------------------------------

    private void readScanFileInfo() throws IOException {
        // If we're at or beyond EOF => no INFO => fallback
        if (file.getFilePointer() >= file.length()) {
            scanFileInfo = null;
            return;
        }

        // The info block is optional; on any other tag the pointer is restored so the converted
        // header parser sees the same bytes. With 1–3 bytes left, readFully throws EOFException
        // instead.
        long markPos = file.getFilePointer();
        byte[] magic = new byte[4];
        file.readFully(magic);

        String magicStr = new String(magic, StandardCharsets.US_ASCII);
        if (!"SFIN".equals(magicStr)) {
            // Not an INFO block -> no info
            file.seek(markPos);
            scanFileInfo = null;
            return;
        }

        // We found "SFIN", let's read the ScanFileInfo
        ScanFileInfo info = new ScanFileInfo();

        // file type
        String ftName = file.readUTF();
        // An unrecognised enum name becomes UNKNOWN instead of aborting the read.
        try {
            info.setFileType(SupportedFileType.valueOf(ftName));
        } catch (IllegalArgumentException ex) {
            info.setFileType(SupportedFileType.UNKNOWN);
        }

        // scan type
        String stName = file.readUTF();
        try {
            info.setScanType(ScanType.valueOf(stName));
        } catch (IllegalArgumentException ex) {
            info.setScanType(ScanType.UNKNOWN);
        }

        // hasTransform
        info.hasTransform = file.readBoolean();
        // createdAt
        info.createdAt = file.readLong();
        // hasMetadata
        info.hasMetadata = file.readBoolean();
        // isCompressed
        info.isCompressed = file.readBoolean();

        // flags
        int numFlags = file.readInt();
        // A negative count reads nothing. Unknown flags are dropped, but their strings are still
        // consumed, so the stream stays aligned.
        for (int i = 0; i < numFlags; i++) {
            String flagName = file.readUTF();
            try {
                info.addFlag(ScanFlag.parse(flagName));
            } catch (IllegalArgumentException e) {
                // If unrecognized flag => skip
            }
        }

        // tags
        int numTags = file.readInt();
        for (int i = 0; i < numTags; i++) {
            String tagStr = file.readUTF();
            info.addTag(tagStr);
        }

        // color package
        String formatStr = file.readUTF();
        try {
            info.colorSettings.setFormat(ColorFormat.valueOf(formatStr));
        } catch (IllegalArgumentException e) {
            info.colorSettings.setFormat(ColorFormat.UNKNOWN);
        }
        info.colorSettings.setRange(file.readUTF());
        info.colorSettings.setNormalized(file.readBoolean());
        info.colorSettings.srgb = file.readBoolean();
        info.colorSettings.setDescription(file.readUTF());

        // metadata entries
        int numEntries = file.readInt();
        for (int i = 0; i < numEntries; i++) {
            String entryName = file.readUTF();
            String entryDesc = file.readUTF();
            boolean entryExists = file.readBoolean();
            info.addEntry(new ScanEntry(entryName, entryDesc, entryExists));
        }

        // "SFEND" comes right after the metadata entries
        byte[] endMarker = new byte[5];
        file.readFully(endMarker);
        String endMarkerStr = new String(endMarker, StandardCharsets.US_ASCII);
        if (!"SFEND".equals(endMarkerStr)) {
            throw new IOException("Missing SFEND marker after scan file info");
        }

        // The bounds come from the raw header, not from this block.
        info.setBounds(getRawMinX(),getRawMinY(),getRawMinZ(),getRawMaxX(),getRawMaxY(),getRawMaxZ());
        // If we got here, we have a valid INFO block
        this.scanFileInfo = info;
        // Set only when a complete info block was read; truncate() keeps the file up to here.
        this.scanFileEnd = file.getFilePointer();
    }

    public ScanFileInfo getScanFileInfo() {
        return scanFileInfo;
    }

    // -------------------------------------------------------------------------
    // Read chunk headers
    // -------------------------------------------------------------------------
    private void readChunkHeader() throws IOException {
        // Without a chunk list, the raw section ends where its tag would start.
        long markPos = file.getFilePointer();
        // Standard check for EOF
        if (file.getFilePointer() >= file.length()) {
            rawEnded = true;
            rawEndPos = markPos;
            return;
        }
        // Now, instead of reading exactly 4 bytes, do a partial read
        byte[] magicBuf = new byte[4];
        int bytesRead = file.read(magicBuf);
        if (bytesRead < 4) {
            // If less than 4 => no chunk is present => treat as end
            rawEnded = true;
            rawEndPos = markPos;
            return;
        }
        // If exactly 4, interpret as a string
        String magic = new String(magicBuf, StandardCharsets.US_ASCII);
        if (!"CHNK".equals(magic)) {
            // Not a chunk => treat as end of raw data
            rawEnded = true;
            rawEndPos = markPos;
            // Put the pointer back so we don't inadvertently consume
            // the 4 bytes we just read, in case something else is there
            file.seek(file.getFilePointer() - 4);
            return;
        }
        // If we get here, we found "CHNK", so read the chunkCount
        rawChunkCount = file.readInt();
        rawChunksRead = 0;
    }

    // -------------------------------------------------------------------------
    // Skipping raw chunk data
    // -------------------------------------------------------------------------
    private void skipRawChunks() throws IOException {
        // Possibly read CHNK to find out how many chunks
        readChunkHeader();
        if (rawEnded) return; // no raw chunks => done
        for (int i = 0; i < rawChunkCount; i++) {
            byte[] zBuf = new byte[4];
            file.readFully(zBuf);
            String zMagic = new String(zBuf, StandardCharsets.US_ASCII);
            if (!"ZCMP".equals(zMagic)) {
                throw new IOException("Missing ZCMP in raw chunk #" + i);
            }
            int compSize = file.readInt();
            // The per-chunk count is read only to step over it.
            int pCount = file.readInt(); // not used here
            // The size is checked against the bytes left after the 12-byte frame, so a corrupt
            // size cannot seek past EOF.
            if (compSize < 0 || compSize > file.length() - file.getFilePointer()) {
                throw new IOException("Invalid compressed size in raw chunk #" + i);
            }
            file.seek(file.getFilePointer() + compSize);
        }
        // Now read "RAWEND" marker
        byte[] rawEndBuf = new byte[6];
        file.readFully(rawEndBuf);
        String rawEndStr = new String(rawEndBuf, StandardCharsets.US_ASCII);
        if (!"RAWEND".equals(rawEndStr)) {
            throw new IOException("Missing RAWEND marker");
        }
        rawEnded = true;

        // Store position after RAWEND
        rawEndPos = file.getFilePointer();
    }

    // -------------------------------------------------------------------------
    // Reading raw points or triangles
    // -------------------------------------------------------------------------
    /**
     * Check if there are more points/triangles to read.
     */
    public boolean hasMorePoints() {
        // The header pointCount caps reading even when the chunks hold more records.
        if (rawEnded) return false;
        return pointsRead < pointCount;
    }

    /**
     * Read the next raw point (POINTS scan).
     */
    public RawPoint readNextRawPoint() throws IOException {
        if (scanType != ScanType.POINTS) {
            throw new IOException("File is TRIANGLES => use readNextRawTriangle()");
        }
        if (!hasMorePoints()) {
            // After the last counted point, step over "RAWEND" so the later sections get parsed.
            while (!rawEnded) loadRawChunk();
            return null; // no more
        }
        // If current chunk is exhausted, load the next chunk
        if (rawPointsRemaining <= 0) {
            loadRawChunk();
            // Reaching "RAWEND" also parses the info block and the converted header, so converted
            // points become readable after this returns null.
            if (rawEnded) {
                return null; // that chunk was "RAWEND"
            }
        }
        RawPoint p = readRawPoint();
        rawPointsRemaining--;
        pointsRead++;
        return p;
    }

    /**
     * Read the next raw triangle (TRIANGLES scan).
     */
    public RawTriangle readNextRawTriangle() throws IOException {
        if (scanType != ScanType.TRIANGLES) {
            throw new IOException("File is POINTS => use readNextRawPoint()");
        }
        if (!hasMorePoints()) {
            while (!rawEnded) loadRawChunk();
            return null;
        }
        // If chunk exhausted, load next
        if (rawPointsRemaining <= 0) {
            loadRawChunk();
            if (rawEnded) {
                return null;
            }
        }
        RawTriangle tri = new RawTriangle();
        tri.first  = readRawPoint();
        tri.second = readRawPoint();
        tri.third  = readRawPoint();
        // Only one decrement per triangle, so in a TRIANGLES file both a chunk's pCount and the
        // header pointCount count triangles, not vertices.
        rawPointsRemaining--;
        pointsRead++;
        return tri;
    }

    private void loadRawChunk() throws IOException {
        if (rawChunksRead >= rawChunkCount) {
            // all raw chunks consumed => read RAWEND
            byte[] rawEndBuf = new byte[6];
            file.readFully(rawEndBuf);
            String rawEndStr = new String(rawEndBuf, StandardCharsets.US_ASCII);
            if (!"RAWEND".equals(rawEndStr)) {
                throw new IOException("Missing RAWEND marker");
            }
            rawEnded = true;
            rawBuffer = null;
            rawPointsRemaining = 0;
            rawEndPos = file.getFilePointer(); // store position after RAWEND
            // Now read the sections following the raw data
            readScanFileInfo();
            readConvertedHeader();
            readConvertedChunkHeader();
            return;
        }
        // read next chunk
        byte[] zBuf = new byte[4];
        file.readFully(zBuf);
        String zMagic = new String(zBuf, StandardCharsets.US_ASCII);
        if (!"ZCMP".equals(zMagic)) {
            throw new IOException("Missing ZCMP marker in raw chunk #" + rawChunksRead);
        }
        int compSize = file.readInt();
        int pCount   = file.readInt();
        if (compSize < 0 || compSize > file.length() - file.getFilePointer()) {
            throw new IOException("Invalid compressed size in raw chunk #" + rawChunksRead);
        }
        if (pCount < 0) {
            throw new IOException("Invalid point count in raw chunk #" + rawChunksRead);
        }
        rawPointsRemaining = pCount;
        // read compressed
        byte[] compData = new byte[compSize];
        file.readFully(compData);
        // inflate (9 floats per point, 3 points per triangle)
        long recordBytes = (scanType == ScanType.TRIANGLES) ? 3L * 36L : 36L;
        byte[] uncomp = inflate(compData, pCount * recordBytes);
        // wrap in ByteBuffer
        rawBuffer = ByteBuffer.wrap(uncomp).order(ByteOrder.BIG_ENDIAN);
        rawChunksRead++;
    }

    /**
     * Record layout: 9 big-endian floats, which are position, normal and colour (36 bytes). The
     * offset is applied to position only.
     */
    private RawPoint readRawPoint() {
        RawPoint p = new RawPoint();
        float x  = rawBuffer.getFloat();
        float y  = rawBuffer.getFloat();
        float z  = rawBuffer.getFloat();
        float nx = rawBuffer.getFloat();
        float ny = rawBuffer.getFloat();
        float nz = rawBuffer.getFloat();
        float r  = rawBuffer.getFloat();
        float g  = rawBuffer.getFloat();
        float b  = rawBuffer.getFloat();
        p.x = x + offsetX;
        p.y = y + offsetY;
        p.z = z + offsetZ;
        p.nx = nx;
        p.ny = ny;
        p.nz = nz;
        p.red   = r;
        p.green = g;
        p.blue  = b;
        return p;
    }

    // -------------------------------------------------------------------------
    // Converted header/chunks
    // -------------------------------------------------------------------------
    private void readConvertedHeader() throws IOException {
        // If we're at or beyond EOF => no converted => done
        if (file.getFilePointer() >= file.length()) {
            hasConverted = false;
            return;
        }

        // Like the info block, this section is optional. A different tag restores the pointer, and
        // fewer than 5 bytes counts as no section.
        long markPos = file.getFilePointer();
        byte[] magicBuf = new byte[5];
        int bytesRead = file.read(magicBuf);
        // If we can't fully read 5 => no converted
        if (bytesRead < 5) {
            // Not enough bytes => no converted
            hasConverted = false;
            return;
        }
        String magic = new String(magicBuf, StandardCharsets.US_ASCII);
        if (!"CVHDR".equals(magic)) {
            // Not matching => no converted
            hasConverted = false;
            file.seek(markPos); // restore pointer
            return;
        }
        // If we get here, we have a converted header
        hasConverted = true;
        // This count caps hasMoreConverted regardless of how many records the chunks hold.
        convertedPointCount = file.readInt();
        convMinX = file.readInt();
        convMinY = file.readInt();
        convMinZ = file.readInt();
        convMaxX = file.readInt();
        convMaxY = file.readInt();
        convMaxZ = file.readInt();
        convSpacing = file.readFloat();

        // Additional fields
        boolean normalsOn = file.readBoolean();
        float normDist = file.readFloat();
        boolean surfaceSnap = file.readBoolean();
        float surfaceSnapVal = file.readFloat();
        float moveX = file.readFloat();
        float moveY = file.readFloat();
        float moveZ = file.readFloat();
        boolean isHollow = file.readBoolean();
        float sX = file.readFloat();
        float sY = file.readFloat();
        float sZ = file.readFloat();

        // store the converted header
        this.convertedHeader = new ConvertedHeader(
                normalsOn, normDist,
                surfaceSnap, surfaceSnapVal,
                new float[]{moveX, moveY, moveZ},
                isHollow, new float[]{sX, sY, sZ}
        );

        // "CVHDREND"
        byte[] finalHdrEndBuf = new byte[8];
        file.readFully(finalHdrEndBuf);
        String finalHdrEnd = new String(finalHdrEndBuf, StandardCharsets.US_ASCII);
        if (!"CVHDREND".equals(finalHdrEnd)) {
            throw new IOException("Missing CVHDREND marker");
        }
    }

    /**
     * Unlike the raw section, any tag other than "CCHN" or "CVEN" throws here.
     */
    private void readConvertedChunkHeader() throws IOException {
        // If there's no converted header => nothing to do
        if (!hasConverted) return;
        if (file.getFilePointer() >= file.length()) {
            // no more bytes => treat as "ended"
            convEnded = true;
            return;
        }
        long startPos = file.getFilePointer();
        byte[] chnkBuf = new byte[4];
        int readCount = file.read(chnkBuf);
        if (readCount < 4) {
            // can't read => treat as ended
            convEnded = true;
            return;
        }
        String chnkStr = new String(chnkBuf, StandardCharsets.US_ASCII);
        if (!"CCHN".equals(chnkStr)) {
            // Possibly "CVEN" or EOF => treat as "ended"
            if (chnkStr.startsWith("CVEN")) {
                convEnded = true;
                return;
            }
            throw new IOException("Missing CCHN in converted section?");
        }
        convChunkCount = file.readInt();
        convChunksRead = 0;
    }

    private void loadConvertedChunk() throws IOException {
        // "CVEND" is required after the last counted chunk; nothing is parsed after it.
        if (convChunksRead >= convChunkCount) {
            byte[] cvEnd = new byte[5];
            file.readFully(cvEnd);
            String cvEndStr = new String(cvEnd, StandardCharsets.US_ASCII);
            if (!"CVEND".equals(cvEndStr)) {
                throw new IOException("Missing CVEND after converted chunks");
            }
            convEnded = true;
            convBuffer = null;
            convPointsRemaining = 0;
            return;
        }
        // read next converted chunk
        byte[] zBuf = new byte[4];
        file.readFully(zBuf);
        String zMagic = new String(zBuf, StandardCharsets.US_ASCII);
        if (!"ZCMP".equals(zMagic)) {
            throw new IOException("Missing ZCMP marker in converted chunk");
        }
        int compSize = file.readInt();
        int pCount   = file.readInt();
        if (compSize < 0 || compSize > file.length() - file.getFilePointer()) {
            throw new IOException("Invalid compressed size in converted chunk");
        }
        if (pCount < 0) {
            throw new IOException("Invalid point count in converted chunk");
        }
        convPointsRemaining = pCount;
        byte[] compData = new byte[compSize];
        file.readFully(compData);
        // 3 ints + 6 floats per converted point
        byte[] uncomp = inflate(compData, pCount * 36L);
        convBuffer = ByteBuffer.wrap(uncomp).order(ByteOrder.BIG_ENDIAN);
        convChunksRead++;
    }

    /**
     * For reading converted triplets if you want them in a direct manner.
     */
    public boolean hasMoreConverted() {
        if (!hasConverted || convEnded) {
            return false;
        }
        return convPointsRead < convertedPointCount;
    }

    public ConvertedPoint readNextConvertedPoint() throws IOException {
        if (!hasMoreConverted()) {
            return null;
        }
        if (convPointsRemaining <= 0) {
            loadConvertedChunk();
            if (convEnded) {
                return null;
            }
        }
        ConvertedPoint cp = new ConvertedPoint();
        // Field order must match the on-disk record: three block ints, then normal and colour
        // floats.
        cp.blockX = convBuffer.getInt();
        cp.blockY = convBuffer.getInt();
        cp.blockZ = convBuffer.getInt();
        cp.nx     = convBuffer.getFloat();
        cp.ny     = convBuffer.getFloat();
        cp.nz     = convBuffer.getFloat();
        cp.red    = convBuffer.getFloat();
        cp.green  = convBuffer.getFloat();
        cp.blue   = convBuffer.getFloat();

        convPointsRemaining--;
        convPointsRead++;
        return cp;
    }

    // -------------------------------------------------------------------------
    // Utilities
    // -------------------------------------------------------------------------

    /**
     * Inflate helper using java.util.zip.Inflater.
     */
    private static byte[] inflate(byte[] compressedData) throws IOException {
        return inflate(compressedData, Integer.MAX_VALUE - 8);
    }

    /**
     * Inflate at most {@code maxSize} bytes of output.
     */
    private static byte[] inflate(byte[] compressedData, long maxSize) throws IOException {
        // Integer.MAX_VALUE - 8 keeps the result within the size a Java array can hold.
        if (maxSize < 0 || maxSize > Integer.MAX_VALUE - 8) {
            throw new IOException("Chunk too large: " + maxSize + " bytes");
        }
        Inflater inflater = new Inflater();
        inflater.setInput(compressedData);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];

        try {
            while (!inflater.finished() && baos.size() < maxSize) {
                int count;
                try {
                    // want never exceeds the remaining budget, so the output cannot pass maxSize.
                    int want = (int) Math.min(buffer.length, maxSize - baos.size());
                    count = inflater.inflate(buffer, 0, want);
                } catch (DataFormatException e) {
                    throw new IOException("Zlib error: " + e.getMessage(), e);
                }
                if (count <= 0) {
                    break;
                }
                baos.write(buffer, 0, count);
            }
        } finally {
            // This runs in finally so a zlib format error still frees the native memory.
            inflater.end(); // always release native resources
        }
        return baos.toByteArray();
    }

    /**
     * Close the underlying file.
     */
    @Override
    public void close() throws IOException {
        file.close();
    }

    /** Truncate the file right before the converted data (i.e. cut off trailing
     *  "CCHN" chunks etc.). */
    public void truncate() throws IOException {
        // We need 'rawEndPos' = position right after reading the "RAWEND" marker.
        if (rawEndPos < 0) {
            // If not set, read the rest of the raw chunks now to reach RAWEND
            while (!rawEnded) loadRawChunk();
        }

        long truncatePos = (scanFileEnd > 0) ? scanFileEnd : rawEndPos;
        file.setLength(truncatePos);
        // Leaves the pointer at the new end so new sections can be appended.
        file.seek(truncatePos);
    }

    // -------------------------------------------------------------------------
    // Basic getters
    // -------------------------------------------------------------------------
    public ScanType getScanType() {
        return scanType;
    }
    public boolean isPointScan() {
        return scanType == ScanType.POINTS;
    }
    public boolean isTriangleScan() {
        return scanType == ScanType.TRIANGLES;
    }

    public float getScale() {
        return scale;
    }
    public float getDensity() {
        return density;
    }
    public int getPointCount() {
        return pointCount;
    }

    public float getRawMinX() { return rawMinX; }
    public float getRawMinY() { return rawMinY; }
    public float getRawMinZ() { return rawMinZ; }
    public float getRawMaxX() { return rawMaxX; }
    public float getRawMaxY() { return rawMaxY; }
    public float getRawMaxZ() { return rawMaxZ; }

    public float getOffsetX() { return offsetX; }
    public float getOffsetY() { return offsetY; }
    public float getOffsetZ() { return offsetZ; }

    public boolean hasConvertedSection() {
        return hasConverted;
    }
    public int getConvertedPointCount() {
        return convertedPointCount;
    }
    public int getConvMinX() {
        return convMinX;
    }
    public int getConvMinY() {
        return convMinY;
    }
    public int getConvMinZ() {
        return convMinZ;
    }
    public int getConvMaxX() {
        return convMaxX;
    }
    public int getConvMaxY() {
        return convMaxY;
    }
    public int getConvMaxZ() {
        return convMaxZ;
    }
    public float getConvSpacing() {
        return convSpacing;
    }

    /** Provide a reference to the entire ConvertedHeader if needed. */
    public ConvertedHeader getConvertedHeader() {
        return convertedHeader;
    }

    /**
     * Only the raw header and the first chunk tag are parsed, so payloads and later sections are
     * not checked. Runtime exceptions such as an unknown scan type name propagate.
     */
    public static boolean isValidFile(Path filePath) {
        if (!Files.exists(filePath)) {
            return false;
        }
        try (PrintrReader reader = new PrintrReader(filePath, false)) {
            return true; // If the file is valid, we can successfully read it
        } catch (IOException e) {
            return false; // File is invalid if an exception occurs
        }
    }

}
