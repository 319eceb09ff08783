package printr;

/** The flags of a scan's info block: the axis transforms applied, then what the scan holds. */
public enum ScanFlag {
    SwapYAndZ,
    InvertZ,
    HasIntensity,
    HasUserData,
    HasNormals,
    HasTexCoords;

    /** Throws IllegalArgumentException for a name that is no flag. */
    public static ScanFlag parse(String name) {
        return valueOf(name);
    }
}
