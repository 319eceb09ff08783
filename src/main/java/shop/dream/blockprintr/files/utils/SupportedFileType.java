package shop.dream.blockprintr.files.utils;

import java.io.File;
import java.util.Locale;

/**
 * The scan and model formats the mod converts. The scan formats are Z-up, while the game is Y-up,
 * so their Y and Z are swapped and Z is then inverted to keep the scan from being mirrored. OBJ is
 * already Y-up.
 */
public enum SupportedFileType {
    // laszip4j reads .las and .laz alike.
    LAZ(true, ".laz", ".las"),
    PTS(true, ".pts"),
    XYZ(true, ".xyz"),
    OBJ(false, ".obj"),
    UNKNOWN(false);

    private final boolean zUp;
    private final String[] extensions;

    SupportedFileType(boolean zUp, String... extensions) {
        this.zUp = zUp;
        this.extensions = extensions;
    }

    public static SupportedFileType fromFile(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (SupportedFileType type : values()) {
            for (String extension : type.extensions) {
                if (name.endsWith(extension)) return type;
            }
        }
        return UNKNOWN;
    }

    public boolean isSwapYAxisWithZ() {
        return zUp;
    }

    public boolean isInvertZAxis() {
        return zUp;
    }
}
