package printr;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2338;

/**
 * The blocks of a converted print, keyed by packed position: x and z in 26 bits each, y in 12.
 * Each block keeps its colour packed as 0xRRGGBB and its normal.
 */
public class BlockMap {
    private final Map<Long, Block> entries = new LinkedHashMap<>();

    public record Block(int color, float[] normal) {
    }

    /** A block added again at the same position replaces the earlier one. */
    public void add(class_2338 pos, int color, float[] normal) {
        entries.put(packPos(pos), new Block(color, normal));
    }

    public Map<Long, Block> getEntries() {
        return entries;
    }

    public int getBlockId(long packed) {
        return entries.get(packed).color();
    }

    public float[] getData(long packed) {
        return entries.get(packed).normal();
    }

    public static long packPos(class_2338 pos) {
        return ((pos.method_10263() & 0x3FFFFFFL) << 38)
                | ((pos.method_10260() & 0x3FFFFFFL) << 12)
                | (pos.method_10264() & 0xFFFL);
    }

    public static class_2338 unpackPos(long packed) {
        // The shifts sign-extend each field back to a negative coordinate where it was one.
        return new class_2338((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
}
