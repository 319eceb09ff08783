package printr;

public class VectorDefaults {
    /** The converters' default vertex colour: 0.8 grey, opaque. */
    public static float[] defaultColor() {
        return new float[]{0.8f, 0.8f, 0.8f, 1.0f};
    }

    /** No normal, as the point converters write. */
    public static float[] defaultNormal() {
        return new float[]{0f, 0f, 0f};
    }
}
