package printr;

/** One block of the converted section: its position, normal and colour (0-255). */
public class ConvertedPoint {
    public int blockX, blockY, blockZ;
    public float nx, ny, nz;
    public float red, green, blue;
}
