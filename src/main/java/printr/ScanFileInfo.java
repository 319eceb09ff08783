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
    private SupportedFileType fileType;
    private ScanType scanType;
    public boolean hasTransform;
    public long createdAt;
    public boolean hasMetadata;
    public boolean isCompressed;
    private final Set<ScanFlag> flags = EnumSet.noneOf(ScanFlag.class);
    private final List<String> tags = new ArrayList<>();
    public final ColorSettings colorSettings = new ColorSettings();
    private final List<ScanEntry> entries = new ArrayList<>();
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
    public void setBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.bounds = new float[]{minX, minY, minZ, maxX, maxY, maxZ};
    }

    public static class ColorSettings {
        private ColorFormat format;
        private String palette;
        private boolean dithered;
        public boolean srgb;
        private String source;

        public ColorFormat getFormat() { return format; }
        public void setFormat(ColorFormat format) { this.format = format; }
        public String getPalette() { return palette; }
        public void setPalette(String palette) { this.palette = palette; }
        public boolean isDithered() { return dithered; }
        public void setDithered(boolean dithered) { this.dithered = dithered; }
        public String getSource() { return source; }
        public void setSource(String source) { this.source = source; }
    }
}
