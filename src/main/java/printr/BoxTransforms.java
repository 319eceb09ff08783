/*
 * Turns a block box a quarter or half turn about the vertical axis through the origin, keeping its
 * y range unchanged.
 */
package printr;

import net.minecraft.class_3341;

public class BoxTransforms {
    /** The box turned about the origin's vertical axis; clockwise 90 maps (x, z) to (-z, x). */
    public static class_3341 applyTransform(class_3341 box, Transform transform) {
        int x1 = box.method_35415(), z1 = box.method_35417();
        int x2 = box.method_35418(), z2 = box.method_35420();
        int[] corners = switch (transform) {
            case NONE -> new int[]{x1, z1, x2, z2};
            case CLOCKWISE_90 -> new int[]{-z1, x1, -z2, x2};
            case CLOCKWISE_180 -> new int[]{-x1, -z1, -x2, -z2};
            case COUNTERCLOCKWISE_90 -> new int[]{z1, -x1, z2, -x2};
        };
        // A turn can swap which corner is smaller, so min and max are taken again. For example,
        // clockwise 90 turns x 1..3 and z 2..5 into x -5..-2 and z 1..3.
        return new class_3341(
                Math.min(corners[0], corners[2]), box.method_35416(), Math.min(corners[1], corners[3]),
                Math.max(corners[0], corners[2]), box.method_35419(), Math.max(corners[1], corners[3]));
    }
}
