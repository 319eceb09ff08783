package printr;

/** The settings a print was converted with, stored in the converted section's header. */
public record ConvertedHeader(boolean normalsOn, float normDist, boolean surfaceSnap, float surfaceSnapVal,
                              float[] move, boolean isHollow, float[] scale) {
}
