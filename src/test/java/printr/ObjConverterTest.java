/*
 * Checks ObjConverter's conversion of Wavefront OBJ text into .printr files, both at PrintrMod
 * start-up and through direct calls in convert. Faces become triangles, with polygons split as a
 * fan from their first corner, so f 1 2 3 4 gives (1, 2, 3) and (1, 3, 4). A file with vertices
 * only becomes a point scan. The tests cover vertex colours, textures found through mtllib and
 * usemtl, normals, the face index forms, out-of-range indices and the ScanFileInfo the converter
 * records.
 */
package printr;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import shop.dream.blockprintr.GameDirectory;
import shop.dream.blockprintr.PrintrMod;
import shop.dream.blockprintr.files.utils.ScanType;

class ObjConverterTest {
    private static final Path DIR = PrintrFileUtils.FOLDER;
    /** A quad (two triangles) and a triangle, with vertex colours 0-255. */
    private static final String MESH = "v 0 0 0 255 0 0\nv 1 0 0 0 255 0\nv 1 1 0 0 0 255\n"
            + "v 0 1 0 255 255 255\nv 2 0 3 255 0 0\n";

    @BeforeEach
    void resetFolder() throws IOException {
        GameDirectory.resetPrintrFolder();
    }

    private static Path write(String name, String text) throws IOException {
        return Files.writeString(DIR.resolve(name), text);
    }

    private static Path convert(String name, String obj) throws IOException {
        new ObjConverter().convert(write(name + ".obj", obj).toFile(), name, p -> {});
        return PrintrFileUtils.resolvePath(name);
    }

    private static List<RawTriangle> triangles(Path path) throws IOException {
        List<RawTriangle> list = new ArrayList<>();
        try (PrintrReader reader = new PrintrReader(path, false)) {
            assertEquals(ScanType.TRIANGLES, reader.getScanType());
            for (RawTriangle t; (t = reader.readNextRawTriangle()) != null; ) list.add(t);
            // For a triangle scan, the header's point count equals the number of triangles.
            assertEquals(list.size(), reader.getPointCount());
        }
        return list;
    }

    private static ScanFileInfo info(Path path) throws IOException {
        try (PrintrReader reader = new PrintrReader(path, true)) {
            return reader.getScanFileInfo();
        }
    }

    private static void at(RawPoint p, float x, float y, float z) {
        assertArrayEquals(new float[]{x, y, z}, new float[]{p.x, p.y, p.z});
    }

    private static void colour(RawPoint p, float r, float g, float b) {
        // A small tolerance allows for colours computed from fractions, such as 0.5 × 255.
        assertArrayEquals(new float[]{r, g, b}, new float[]{p.red, p.green, p.blue}, 1e-3f);
    }

    @Test
    void gameStartConvertsObjInPrintrFolderToTriangles() throws IOException {
        write("model.obj", MESH + "f 1 2 3 4\nf 1 2 5\n");
        new PrintrMod().onInitialize();

        Path path = PrintrFileUtils.resolvePath("model");
        List<RawTriangle> tris = triangles(path);
        // The quad gives two triangles and 1 2 5 gives a third.
        assertEquals(3, tris.size());
        at(tris.get(0).first, 0, 0, 0);
        at(tris.get(0).second, 1, 0, 0);
        at(tris.get(0).third, 1, 1, 0);
        at(tris.get(1).first, 0, 0, 0);
        at(tris.get(1).second, 1, 1, 0);
        at(tris.get(1).third, 0, 1, 0);
        at(tris.get(2).third, 2, 0, 3);
        colour(tris.get(0).first, 255, 0, 0);
        colour(tris.get(0).second, 0, 255, 0);
        colour(tris.get(1).third, 255, 255, 255);

        ScanFileInfo info = info(path);
        assertEquals(ScanType.TRIANGLES, info.getScanType());
        // Unlike the point-cloud converters, no Y/Z swap or Z inversion flag is set.
        assertTrue(info.getFlags().isEmpty(), "OBJ is Y-up: no axis flags");
    }

    @Test
    void textureSetByUsemtlGivesEachCornerThePixelAtItsUv() throws IOException {
        // A 2 by 1 texture: u below 0.5 picks the left pixel (10, 20, 30), and u above it picks
        // the right one (200, 100, 50).
        BufferedImage png = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        png.setRGB(0, 0, 0x0A141E);
        png.setRGB(1, 0, 0xC86432);
        ImageIO.write(png, "png", DIR.resolve("tex.png").toFile());
        write("m.mtl", "newmtl paint\nmap_Kd tex.png\n");

        // uv 0.25 lands on pixel 0 and 0.75 on pixel 1. The first face comes before usemtl and
        // keeps vertex colours; the quad after it splits into (1/1, 2/2, 3/2) and (1/1, 3/2, 4/1),
        // giving the colours checked below.
        Path path = convert("tex", "mtllib m.mtl\n" + MESH + "vt 0.25 0.5\nvt 0.75 0.5\n"
                + "f 1/1 2/2 5/1\nusemtl paint\nf 1/1 2/2 3/2 4/1\n");
        List<RawTriangle> tris = triangles(path);
        colour(tris.get(0).second, 0, 255, 0); // before usemtl: vertex colour
        colour(tris.get(1).first, 10, 20, 30);
        colour(tris.get(1).second, 200, 100, 50);
        colour(tris.get(1).third, 200, 100, 50);
        colour(tris.get(2).third, 10, 20, 30);

        ScanFileInfo info = info(path);
        assertEquals("Mixed", info.colorSettings.getDescription());
        assertFalse(info.colorSettings.isNormalized());
        // The entry's last value is true because m.mtl was found.
        assertEquals(List.of(new ScanEntry("m.mtl", ".mtl", true)), info.getEntries());
        assertTrue(info.getFlags().contains(ScanFlag.HasTexCoords));
    }

    @Test
    void verticesWithoutFacesGivePointsWithNormalsByOrdinal() throws IOException {
        // The single vn is given to the first vertex by position; the second vertex has no normal
        // and reads back as zeros.
        Path path = convert("cloud", "v 1 2 3\nv 4 5 6 0.5 0.5 0.5\nvn 0 1 0\n");
        try (PrintrReader reader = new PrintrReader(path, false)) {
            assertEquals(ScanType.POINTS, reader.getScanType());
            assertEquals(2, reader.getPointCount());
            RawPoint first = reader.readNextRawPoint();
            RawPoint second = reader.readNextRawPoint();
            at(first, 1, 2, 3);
            assertArrayEquals(new float[]{0, 1, 0}, new float[]{first.nx, first.ny, first.nz});
            // A vertex without colour comes back as 204 on each channel, while the second vertex's
            // 0.5 fractions scale by 255 to 127.5.
            colour(first, 204, 204, 204);
            at(second, 4, 5, 6);
            assertArrayEquals(new float[]{0, 0, 0}, new float[]{second.nx, second.ny, second.nz});
            colour(second, 127.5f, 127.5f, 127.5f);
            assertNull(reader.readNextRawPoint());
        }
        assertTrue(info(path).getFlags().contains(ScanFlag.HasNormals));
    }

    @Test
    void missingMtlFileStillConvertsWithWarningAndEntry() throws IOException {
        // A missing material file does not stop the conversion; it is recorded as a tag and as an
        // entry marked false.
        Path path = convert("nomtl", "mtllib gone.mtl\n" + MESH + "f 1 2 3\n");
        assertEquals(1, triangles(path).size());
        ScanFileInfo info = info(path);
        assertEquals(List.of("MTL file referenced but missing: gone.mtl"), info.getTags());
        assertEquals(List.of(new ScanEntry("gone.mtl", ".mtl", false)), info.getEntries());
    }

    @Test
    void faceIndexFormsResolveToTheirCorners() throws IOException {
        Path path = convert("forms", MESH + "vt 0 0\nvn 0 0 1\nvn 1 0 0\n"
                + "f 2 3 4\nf 3/1 4/1 5/1\nf 1//2 2//1 3//-1\nf -5 -4 -1\n");
        List<RawTriangle> tris = triangles(path);
        at(tris.get(0).first, 1, 0, 0);
        at(tris.get(0).third, 0, 1, 0);
        at(tris.get(1).first, 1, 1, 0);
        at(tris.get(1).third, 2, 0, 3);
        RawPoint n = tris.get(2).first;
        at(n, 0, 0, 0);
        assertArrayEquals(new float[]{1, 0, 0}, new float[]{n.nx, n.ny, n.nz});
        assertEquals(1f, tris.get(2).second.nz);
        assertEquals(1f, tris.get(2).third.nx);
        at(tris.get(3).first, 0, 0, 0);
        at(tris.get(3).second, 1, 0, 0);
        at(tris.get(3).third, 2, 0, 3);
    }

    @Test
    void triangleWithOutOfRangeCornerIsDropped() throws IOException {
        // f 1 2 3 9 keeps (1, 2, 3) but drops (1, 3, 9); 9, 0 and -6 are all out of range for five
        // vertices, so only that first triangle and 3 4 5 remain.
        Path path = convert("range", MESH + "f 1 2 3 9\nf 0 1 2\nf 1 -6 2\nf 3 4 5\n");
        List<RawTriangle> tris = triangles(path);
        assertEquals(2, tris.size());
        at(tris.get(0).third, 1, 1, 0);
        at(tris.get(1).third, 2, 0, 3);
    }

    @Test
    void greyFlagAndDescriptionComeFromVertexColours() throws IOException {
        // Fractional grey colours together with an uncoloured vertex set the grey flag, and the
        // description comes from the first vertex's 0.5.
        ScanFileInfo grey = info(convert("grey", "v 0 0 0 0.5 0.5 0.5\nv 1 0 0\nv 0 1 0 0.2 0.2 0.2\nf 1 2 3\n"));
        assertTrue(grey.colorSettings.isNormalized());
        assertEquals("R:0.50, G:0.50, B:0.50, A:1.00", grey.colorSettings.getDescription());

        // The description follows vertex 1, the first in the file, even though the face starts at
        // the white vertex 4.
        ScanFileInfo coloured = info(convert("colour", MESH + "f 4 1 2\n"));
        assertFalse(coloured.colorSettings.isNormalized());
        assertEquals("R:1.00, G:0.00, B:0.00, A:1.00", coloured.colorSettings.getDescription());
    }

    @Test
    void existingOutputIsLeftAsItIs() throws IOException {
        Path path = convert("kept", MESH + "f 1 2 3\n");
        byte[] before = Files.readAllBytes(path);
        convert("kept", MESH + "f 1 2 3 4\nf 1 2 5\n");
        // Converting again to the same name with different faces leaves the earlier output
        // unchanged byte for byte.
        assertArrayEquals(before, Files.readAllBytes(path));
    }
}
