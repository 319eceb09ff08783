package printr;

/** One raw record: position, normal and colour, as PrintrReader reads it. */
public class RawPoint {
    public float x, y, z;
    public float nx, ny, nz;
    public float red, green, blue;
}
