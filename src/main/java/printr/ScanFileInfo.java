/*
 * Holds the info block as PrintrReader reads it back, through a mix of public fields and
 * accessors. Flags are kept in an EnumSet, so a repeated flag keeps one entry, and iteration
 * follows the enum's order rather than the file's. Bounds are a separate six-value array set in
 * one call.
 */
package printr;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import shop.dream.blockprintr.files.utils.ColorFormat;
import shop.dream.blockprintr.files.utils.ScanType;
import shop.dream.blockprintr.files.utils.SupportedFileType;

/** The "SFIN" info block of a .printr file, as PrintrReader reads it. */
public class ScanFileInfo {
    /**
     * Null until set, unlike PrintrMetadata, which defaults to UNKNOWN.
     */
    private SupportedFileType fileType;
    private ScanType scanType;
    public boolean hasTransform;
    public long createdAt;
    public boolean hasMetadata;
    public boolean isCompressed;
    /**
     * Holds each flag at most once and always iterates in ScanFlag's declared order.
     */
    private final Set<ScanFlag> flags = EnumSet.noneOf(ScanFlag.class);
    private final List<String> tags = new ArrayList<>();
    public final ColorSettings colorSettings = new ColorSettings();
    private final List<ScanEntry> entries = new ArrayList<>();
    /**
     * Stays null until setBounds is called.
     */
    private float[] bounds;

    public SupportedFileType getFileType() { return fileType; }
    public void setFileType(SupportedFileType fileType) { this.fileType = fileType; }
    public ScanType getScanType() { return scanType; }
    public void setScanType(ScanType scanType) { this.scanType = scanType; }
    public Set<ScanFlag> getFlags() { return flags; }
    public void addFlag(ScanFlag flag) { flags.add(flag); }
    public List<String> getTags() { return tags; }
    public void addTag(String tag) { tags.add(tag); }
    public List<ScanEntry> getEntries() { return entries; }
    public void addEntry(ScanEntry entry) { entries.add(entry); }

    /** Min x, y, z, then max x, y, z. */
    public float[] getBounds() { return bounds; }
    /**
     * Each call makes a new array, so an array returned earlier by getBounds keeps its old values.
     */
    public void setBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.bounds = new float[]{minX, minY, minZ, maxX, maxY, maxZ};
    }

    /**
     * Its fields stay null or false until set, whereas PrintrMetadata.ColorInfo starts with
     * defaults such as "UNKNOWN".
     */
    public static class ColorSettings {
        private ColorFormat format;
        private String range;
        private boolean normalized;
        public boolean srgb;
        private String description;

        public ColorFormat getFormat() { return format; }
        public void setFormat(ColorFormat format) { this.format = format; }
        public String getRange() { return range; }
        public void setRange(String range) { this.range = range; }
        public boolean isNormalized() { return normalized; }
        public void setNormalized(boolean normalized) { this.normalized = normalized; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
    }
}
