/*
 * Collects what a converter learns about a scan so that it can be handed in one piece to
 * PrintrWriter.writeHeader. That method writes the point count into the file header and everything
 * else into the info block. Every field starts at a default, so a converter sets only what it
 * finds: UNKNOWN types, no flags, valid metadata and no material reference. The lists and
 * ColorInfo are final and are returned by their getters without copying, so anything added through
 * them is what gets written.
 */
package core;

import java.util.ArrayList;
import java.util.List;

import printr.ScanEntry;
import shop.dream.blockprintr.files.utils.ColorFormat;
import shop.dream.blockprintr.files.utils.ScanType;
import shop.dream.blockprintr.files.utils.SupportedFileType;

/** What a converter learned about a scan; PrintrWriter writes it as the "SFIN" info block. */
public class PrintrMetadata {
    /**
     * Written by name into the info block, and stays UNKNOWN if the converter never sets it.
     */
    private SupportedFileType fileType = SupportedFileType.UNKNOWN;
    private ScanType scanType = ScanType.UNKNOWN;
    private boolean compressed;
    /**
     * Kept in the order added, and writeInfo writes each name as a flag in that order. Its names
     * match the first two ScanFlag constants, so a reader can parse them as flags.
     */
    private final List<AxisTransform> transforms = new ArrayList<>();
    private final ColorInfo colorInfo = new ColorInfo();
    /**
     * writeHeader casts this long to an int and stores that in the 4-byte count slot of the
     * header.
     */
    private long pointCount;
    /**
     * Each of these four booleans, when true, appends its ScanFlag name to the flag list after the
     * transforms, in the order intensity, user data, normals, texture coordinates.
     */
    private boolean hasIntensity;
    private boolean hasUserData;
    private boolean hasNormals;
    private boolean hasTexCoords;
    /**
     * Starts true, so a converter that never calls the setter reports valid metadata.
     */
    private boolean hasValidMetadata = true;
    private final List<String> warnings = new ArrayList<>();
    /**
     * A null here makes writeInfo write an entry count of 0. Otherwise it writes 1, followed by
     * the name, description and exists flag.
     */
    private ScanEntry mtlReference;

    public SupportedFileType getFileType() { return fileType; }
    public void setFileType(SupportedFileType fileType) { this.fileType = fileType; }
    public ScanType getScanType() { return scanType; }
    public void setScanType(ScanType scanType) { this.scanType = scanType; }
    public boolean isCompressed() { return compressed; }
    public void setCompressed(boolean compressed) { this.compressed = compressed; }
    /**
     * The live list, so a caller can also add to it here instead of through addTransform.
     */
    public List<AxisTransform> getTransforms() { return transforms; }
    public void addTransform(AxisTransform transform) { transforms.add(transform); }
    public ColorInfo getColorInfo() { return colorInfo; }
    public long getPointCount() { return pointCount; }
    public void setPointCount(long pointCount) { this.pointCount = pointCount; }
    public boolean hasIntensity() { return hasIntensity; }
    public void setHasIntensity(boolean hasIntensity) { this.hasIntensity = hasIntensity; }
    public boolean hasUserData() { return hasUserData; }
    public void setHasUserData(boolean hasUserData) { this.hasUserData = hasUserData; }
    public boolean hasNormals() { return hasNormals; }
    public void setHasNormals(boolean hasNormals) { this.hasNormals = hasNormals; }
    public boolean hasTexCoords() { return hasTexCoords; }
    public void setHasTexCoords(boolean hasTexCoords) { this.hasTexCoords = hasTexCoords; }
    public boolean hasValidMetadata() { return hasValidMetadata; }
    public void setHasValidMetadata(boolean hasValidMetadata) { this.hasValidMetadata = hasValidMetadata; }
    public List<String> getWarnings() { return warnings; }
    public void addWarning(String warning) { warnings.add(warning); }
    public ScanEntry getMtlReference() { return mtlReference; }
    public void setMtlReference(ScanEntry mtlReference) { this.mtlReference = mtlReference; }

    /**
     * Written after the flags and warnings in this order: format name, range, normalized flag, a
     * constant false, then description.
     */
    public static class ColorInfo {
        private ColorFormat colorFormat = ColorFormat.UNKNOWN;
        private String colorRange = "";
        // The converters set this when every colour is grey.
        private boolean colorNormalized;
        // The converters describe the first colour here, or "UNKNOWN", "Mixed", "NotUniform".
        private String colorDescription = "UNKNOWN";

        public ColorFormat getColorFormat() { return colorFormat; }
        public void setColorFormat(ColorFormat colorFormat) { this.colorFormat = colorFormat; }
        public String getColorRange() { return colorRange; }
        public void setColorRange(String colorRange) { this.colorRange = colorRange; }
        public boolean isColorNormalized() { return colorNormalized; }
        public void setColorNormalized(boolean colorNormalized) { this.colorNormalized = colorNormalized; }
        public String getColorDescription() { return colorDescription; }
        public void setColorDescription(String colorDescription) { this.colorDescription = colorDescription; }
    }
}
