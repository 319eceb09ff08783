package core;

public class ColorUtils {
    /** The channel clamped to 0-255. */
    public static int normalizeChannel(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
