package printr;

/** Three raw records that make one triangle of a TRIANGLES scan. */
public class RawTriangle {
    public RawPoint first;
    public RawPoint second;
    public RawPoint third;
}
