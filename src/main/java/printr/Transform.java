package printr;

/** A print's turn about the vertical axis. */
public enum Transform {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90
}
