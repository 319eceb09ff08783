package printr;

import net.minecraft.class_2338;
import net.minecraft.class_3341;

public class BoundsUtils {
    // Bounds include both ends, so a box from 0 to 9 is 10 blocks across.
    public static int getSizeX(class_3341 box) {
        return box.method_35418() - box.method_35415() + 1;
    }

    public static int getSizeY(class_3341 box) {
        return box.method_35419() - box.method_35416() + 1;
    }

    public static int getSizeZ(class_3341 box) {
        return box.method_35420() - box.method_35417() + 1;
    }

    /** The block at (min + max) / 2 of the box on each axis. */
    public static class_2338 centroid(class_3341 box) {
        return new class_2338(
                (box.method_35415() + box.method_35418()) / 2,
                (box.method_35416() + box.method_35419()) / 2,
                (box.method_35417() + box.method_35420()) / 2);
    }
}
