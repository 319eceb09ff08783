/*
 * Turns a Wavefront OBJ file into a .printr file. convert scans the OBJ up to its first face line,
 * noting the material library it names, loads that library's diffuse textures, and fills a
 * PrintrMetadata with the scan type, axis transforms and colour defaults. It then opens a
 * PrintrWriter and reads the file a second time. convertMesh fan-triangulates each face and
 * colours its corners from a texture or from per-vertex colours, while convertPointCloud writes
 * each vertex as a point. Each converter writes the header only after the body, once counts and
 * colour details are known.
 */
package printr;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import core.AxisTransform;
import core.ConvertError;
import core.FileConverter;
import core.PrintrMetadata;
import shop.dream.blockprintr.PrintrMod;
import shop.dream.blockprintr.files.utils.ColorFormat;
import shop.dream.blockprintr.files.utils.ScanType;
import shop.dream.blockprintr.files.utils.SupportedFileType;

/**
 * Converts a Wavefront OBJ file through PrintrWriter. A file with at least one face is written as
 * triangles, and otherwise its vertices are written as points.
 */
public class ObjConverter implements FileConverter {

    /**
     * Does its first pass and loads textures before checking the target path. It returns without
     * writing anything when the target .printr file already exists.
     */
    @Override
    public void convert(File inputFile, String printrName, Consumer<Double> progressCallback) throws IOException {
        // Axis settings for OBJ files
        boolean shouldSwapYAndZ = SupportedFileType.OBJ.isSwapYAxisWithZ();
        // Both flags are passed unchanged to the converters and also recorded as transforms in the
        // metadata, so the stored transform list matches what transformVertex applies.
        boolean shouldInvertZ = SupportedFileType.OBJ.isInvertZAxis();

        // First pass: check if the file contains faces (f elements)
        boolean hasFaces = false;
        Map<String, BufferedImage> materialTextures = new HashMap<>();
        File mtlFile = null;
        String mtlFileName = null;

        // This pass stops at the first face line, so an mtllib line after that face is never seen.
        // Trimming first lets indented keywords match the startsWith checks.
        try (BufferedReader reader = new BufferedReader(new FileReader(inputFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }

                if (line.startsWith("mtllib ")) {
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 2) {
                        // Only the first mtllib name is kept for the metadata. mtlFile becomes the
                        // last named library that exists beside the OBJ file, so with several
                        // mtllib lines the two can name different files.
                        if (mtlFileName == null) {
                            mtlFileName = parts[1];
                        }
                        // Relative library names resolve against the OBJ file's own folder.
                        File potential = new File(inputFile.getParentFile(), parts[1]);
                        if (potential.exists()) {
                            mtlFile = potential;
                        }
                    }
                    continue;
                }

                if (line.startsWith("f ")) {
                    hasFaces = true;
                    break; // One face is enough to know we have faces
                }
            }
        }

        // Load textures if we have an MTL file
        if (mtlFile != null) {
            // Maps material names to their map_Kd images. It stays empty when no library was
            // found, and then every face uses vertex colours.
            materialTextures = loadMaterialTextures(mtlFile);
        }

        // Set scan type based on whether we have faces
        ScanType actualScanType = hasFaces ? ScanType.TRIANGLES : ScanType.POINTS;

        // Build the model info
        PrintrMetadata metadata = new PrintrMetadata();
        metadata.setFileType(SupportedFileType.OBJ);
        metadata.setScanType(actualScanType);
        metadata.setHasValidMetadata(false);

        // Add swap/invert applied flags
        if (shouldSwapYAndZ) {
            metadata.addTransform(AxisTransform.SwapYAndZ);
        }
        if (shouldInvertZ) {
            metadata.addTransform(AxisTransform.InvertZ);
        }

        if (mtlFileName != null) {
            boolean exists = mtlFile != null;
            // The third argument records whether the library file was found. A missing library
            // only adds a warning and does not stop the conversion.
            metadata.setMtlReference(new ScanEntry(mtlFileName, ".mtl", exists));
            if (!exists) {
                metadata.addWarning("MTL file referenced but missing: " + mtlFileName);
            }
        }

        // Default metadata values
        metadata.getColorInfo().setColorFormat(ColorFormat.RGB);
        metadata.getColorInfo().setColorRange("0-255");
        metadata.getColorInfo().setColorNormalized(false);
        metadata.getColorInfo().setColorDescription("UNKNOWN");

        // The print's .printr file under printr/
        Path printrFile = PrintrFileUtils.resolvePath(printrName);

        // The check runs before the writer is opened, so an existing .printr file is left
        // untouched.
        if (Files.exists(printrFile)) {
            return;
        }

        // try-with-resources closes the writer when the chosen converter returns or throws. Each
        // converter calls writeHeader itself after its body.
        try (PrintrWriter writer = new PrintrWriter(
                printrFile,
                SupportedFileType.OBJ,
                1.0f,
                1.0f,
                actualScanType
        )) {
            // hasFaces decides both the scan type handed to the writer and which second pass runs,
            // so the two always agree.
            if (hasFaces) {
                // Convert as mesh with faces
                convertMesh(inputFile, writer, materialTextures, shouldSwapYAndZ, shouldInvertZ, metadata);
            } else {
                // Convert as point cloud only
                convertPointCloud(inputFile, writer, shouldSwapYAndZ, shouldInvertZ, metadata);
            }
        }
    }

    /**
     * Reads the whole OBJ in file order and collects positions, texture coordinates, normals and
     * per-vertex colours. It writes triangles as soon as each face line is met, so a face only
     * sees elements listed above it. The material in effect is the one named by the latest usemtl.
     * Any exception is reported through the convert handler and the method returns without writing
     * the header. Otherwise the triangle count, the presence of normals and texcoords and a colour
     * summary go into the metadata, and the header is written last.
     */
    private void convertMesh(File objFile,
                               PrintrWriter writer,
                               Map<String, BufferedImage> materialTextures,
                               boolean swapYAndZ,
                               boolean invertZ,
                               PrintrMetadata metadata) throws IOException {
        List<float[]> positions = new ArrayList<>();
        List<float[]> texCoords = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();
        // fallbackColors holds one RGBA entry per v line in the 0-1 range, and it grows together
        // with positions. A face's position index therefore also finds that vertex's colour.
        List<float[]> fallbackColors = new ArrayList<>();
        float[] firstColor = null;
        boolean allColorsMatch = true;
        boolean allGrayscale = true;
        // Two colours count as equal, and a colour as gray, when their channels differ by no more
        // than this. firstColor and the two flags feed the colour summary after the pass.
        float colorEpsilon = 0.01f;

        // "default" is also the key loadMaterialTextures uses for a map_Kd given before any
        // newmtl, so that texture applies to faces before the first usemtl.
        String currentMaterialId = "default";
        int faceCount = 0;

        try (BufferedReader reader = new BufferedReader(new FileReader(objFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }

                if (line.startsWith("v ")) {
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 4) {
                        try {
                            // Coordinates are parsed as double and narrowed to float. A malformed
                            // coordinate becomes the origin instead of being dropped, which keeps
                            // later position indices aligned with their v lines.
                            float x = (float) Double.parseDouble(parts[1]);
                            float y = (float) Double.parseDouble(parts[2]);
                            float z = (float) Double.parseDouble(parts[3]);
                            positions.add(new float[]{x, y, z});
                        } catch (Exception ignored) {
                            positions.add(new float[]{0f, 0f, 0f});
                        }

                        // A vertex without at least three extra numbers gets a light gray of 0.8
                        // in each channel, with alpha 1.
                        float r = 0.8f;
                        float g = 0.8f;
                        float b = 0.8f;
                        float a = 1.0f;
                        if (parts.length >= 7) {
                            try {
                                r = Float.parseFloat(parts[4]);
                                g = Float.parseFloat(parts[5]);
                                b = Float.parseFloat(parts[6]);
                                if (parts.length >= 8) {
                                    a = Float.parseFloat(parts[7]);
                                }
                                // Colours are read as 0-1 unless some channel exceeds 1, and then
                                // all three are divided by 255. "v 0 0 0 255 128 0" gives 1.0,
                                // about 0.502 and 0. If parsing fails partway, channels parsed
                                // before the failure are kept and the rest stay at 0.8.
                                if (r > 1.0f || g > 1.0f || b > 1.0f) {
                                    r /= 255.0f;
                                    g /= 255.0f;
                                    b /= 255.0f;
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        fallbackColors.add(new float[]{r, g, b, a});

                        // The first vertex colour becomes the reference. Any later vertex whose
                        // red, green or blue differs by more than the epsilon clears
                        // allColorsMatch. Alpha is never compared.
                        if (firstColor == null) {
                            firstColor = new float[]{r, g, b, a};
                        } else if (Math.abs(firstColor[0] - r) > colorEpsilon ||
                                Math.abs(firstColor[1] - g) > colorEpsilon ||
                                Math.abs(firstColor[2] - b) > colorEpsilon) {
                            allColorsMatch = false;
                        }
                        // A colour counts as gray only when red is within the epsilon of green and
                        // green within it of blue. The negated comparisons also clear the flag
                        // when a channel is NaN.
                        if (!(Math.abs(r - g) < colorEpsilon) || !(Math.abs(g - b) < colorEpsilon)) {
                            allGrayscale = false;
                        }
                    }
                } else if (line.startsWith("vt ")) {
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 3) {
                        try {
                            float u = (float) Double.parseDouble(parts[1]);
                            float v = (float) Double.parseDouble(parts[2]);
                            // Unlike positions and normals, an unparsable vt line adds no entry.
                            texCoords.add(new float[]{u, v});
                        } catch (Exception ignored) {
                        }
                    }
                } else if (line.startsWith("vn ")) {
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 4) {
                        try {
                            float nx = Float.parseFloat(parts[1]);
                            float ny = Float.parseFloat(parts[2]);
                            float nz = Float.parseFloat(parts[3]);
                            normals.add(new float[]{nx, ny, nz});
                        } catch (Exception ignored) {
                            normals.add(new float[]{0f, 0f, 0f});
                        }
                    }
                } else if (line.startsWith("usemtl ")) {
                    String[] parts = line.split("\\s+", 2);
                    if (parts.length == 2) {
                        // Splitting into at most two parts keeps a material name with spaces
                        // whole.
                        currentMaterialId = parts[1].trim();
                    }
                } else if (line.startsWith("f ")) {
                    // substring(1) drops the leading "f". Each remaining token has the form v,
                    // v/t, v//n or v/t/n.
                    String[] tokens = line.substring(1).trim().split("\\s+");
                    List<Integer> posIdx = new ArrayList<>();
                    List<Integer> texIdx = new ArrayList<>();
                    List<Integer> nrmIdx = new ArrayList<>();

                    // These counts resolve negative, relative indices. With 10 positions, -1 gives
                    // 9 and -10 gives 0. Positive indices are 1-based, so 1 gives 0.
                    int vertexCount = positions.size();
                    int texCount = texCoords.size();
                    int normalCount = normals.size();

                    for (String token : tokens) {
                        String[] sub = token.split("/");
                        // A missing or unparsable position index stays 0, the first vertex.
                        // Missing texture and normal indices stay -1 and later fall back to
                        // defaults. A parse error in one part also leaves every later part of that
                        // token at its default.
                        int pIdx = 0;
                        int tIdx = -1;
                        int nIdx = -1;

                        try {
                            if (sub.length >= 1 && !sub[0].isEmpty()) {
                                int p = Integer.parseInt(sub[0]);
                                pIdx = p < 0 ? vertexCount + p : p - 1;
                            }
                            if (sub.length >= 2 && !sub[1].isEmpty()) {
                                int t = Integer.parseInt(sub[1]);
                                tIdx = t < 0 ? texCount + t : t - 1;
                            }
                            if (sub.length >= 3 && !sub[2].isEmpty()) {
                                int n = Integer.parseInt(sub[2]);
                                nIdx = n < 0 ? normalCount + n : n - 1;
                            }
                        } catch (Exception ignored) {
                        }

                        posIdx.add(pIdx);
                        texIdx.add(tIdx);
                        nrmIdx.add(nIdx);
                    }

                    // Triangulate the polygon as a fan around its first vertex
                    for (int i = 1; i < posIdx.size() - 1; i++) {
                        int idx1 = posIdx.get(0);
                        int idx2 = posIdx.get(i);
                        int idx3 = posIdx.get(i + 1);

                        // A file index of 0 resolves to -1, and an index beyond the positions read
                        // so far is out of range. Either case skips only that triangle, not the
                        // face's other triangles.
                        if (idx1 < 0 || idx1 >= positions.size() || idx2 < 0 || idx2 >= positions.size() ||
                                idx3 < 0 || idx3 >= positions.size()) {
                            continue;
                        }

                        float[] p1 = positions.get(idx1);
                        float[] p2 = positions.get(idx2);
                        float[] p3 = positions.get(idx3);

                        float[] v1 = transformVertex(p1[0], p1[1], p1[2], swapYAndZ, invertZ);
                        float[] v2 = transformVertex(p2[0], p2[1], p2[2], swapYAndZ, invertZ);
                        float[] v3 = transformVertex(p3[0], p3[1], p3[2], swapYAndZ, invertZ);

                        // The position index passed the range check above, and positions and
                        // fallbackColors grow together. The same index therefore selects the
                        // vertex's parsed colour.
                        float[] vertexColor1 = idx1 < fallbackColors.size() ? fallbackColors.get(idx1) : VectorDefaults.defaultColor();
                        float[] vertexColor2 = idx2 < fallbackColors.size() ? fallbackColors.get(idx2) : VectorDefaults.defaultColor();
                        float[] vertexColor3 = idx3 < fallbackColors.size() ? fallbackColors.get(idx3) : VectorDefaults.defaultColor();

                        int t1 = texIdx.get(0);
                        int t2 = texIdx.get(i);
                        int t3 = texIdx.get(i + 1);

                        // A corner without a usable texture coordinate samples at 0,0, which
                        // sampleTexture maps to the texture's bottom left pixel.
                        float[] uv1 = t1 >= 0 && t1 < texCoords.size() ? texCoords.get(t1) : new float[]{0f, 0f};
                        float[] uv2 = t2 >= 0 && t2 < texCoords.size() ? texCoords.get(t2) : new float[]{0f, 0f};
                        float[] uv3 = t3 >= 0 && t3 < texCoords.size() ? texCoords.get(t3) : new float[]{0f, 0f};

                        int n1Idx = nrmIdx.get(0);
                        int n2Idx = nrmIdx.get(i);
                        int n3Idx = nrmIdx.get(i + 1);

                        // Normals follow the face's own n index rather than the vertex, and fall
                        // back to the default normal when that index is absent or out of range.
                        float[] n1 = n1Idx >= 0 && n1Idx < normals.size() ? normals.get(n1Idx) : VectorDefaults.defaultNormal();
                        float[] n2 = n2Idx >= 0 && n2Idx < normals.size() ? normals.get(n2Idx) : VectorDefaults.defaultNormal();
                        float[] n3 = n3Idx >= 0 && n3Idx < normals.size() ? normals.get(n3Idx) : VectorDefaults.defaultNormal();

                        float[] col1;
                        float[] col2;
                        float[] col3;

                        // The material comes from the latest usemtl. A material with no loaded
                        // image uses vertex colours scaled from 0-1 to 0-255, and scaleColor drops
                        // alpha.
                        BufferedImage tex = materialTextures.get(currentMaterialId);
                        if (tex == null) {
                            col1 = scaleColor(vertexColor1, 255f);
                            col2 = scaleColor(vertexColor2, 255f);
                            col3 = scaleColor(vertexColor3, 255f);
                        } else {
                            // Each corner samples its own texel, so colours can vary across one
                            // triangle. The values unpacked below are already on the 0-255 scale.
                            int col1Int = sampleTexture(tex, uv1[0], uv1[1]);
                            int col2Int = sampleTexture(tex, uv2[0], uv2[1]);
                            int col3Int = sampleTexture(tex, uv3[0], uv3[1]);

                            col1 = unpackColor(col1Int);
                            col2 = unpackColor(col2Int);
                            col3 = unpackColor(col3Int);

                            // Only the first corner's texture colour takes part in the match and
                            // grayscale checks.
                            if (firstColor == null) {
                                firstColor = new float[]{col1[0], col1[1], col1[2], 1.0f};
                            } else if (allColorsMatch) {
                                if (Math.abs(firstColor[0] - col1[0]) > colorEpsilon ||
                                        Math.abs(firstColor[1] - col1[1]) > colorEpsilon ||
                                        Math.abs(firstColor[2] - col1[2]) > colorEpsilon) {
                                    allColorsMatch = false;
                                }
                            }
                            if (allGrayscale) {
                                if (!(Math.abs(col1[0] - col1[1]) < colorEpsilon) || !(Math.abs(col1[1] - col1[2]) < colorEpsilon)) {
                                    allGrayscale = false;
                                }
                            }
                        }

                        // faceCount rises once per written triangle, so it totals triangles rather
                        // than f lines, and it becomes the point count below.
                        writer.writeTriangle(v1, col1, n1, v2, col2, n2, v3, col3, n3);
                        faceCount++;
                    }
                }
            }
        } catch (Exception exception) {
            // Ends the pass. Triangles already handed to the writer stay there, but the metadata
            // is not filled in and writeHeader is not called.
            ConvertError convertError = new ConvertError("Failed to convert OBJ file: " + objFile.getName(), "Exception: " + exception.getMessage());
            PrintrMod.getConvertHandler().reportError(convertError);
            exception.printStackTrace();
            return;
        }

        metadata.setPointCount(faceCount);
        metadata.setHasNormals(!normals.isEmpty());
        metadata.setHasTexCoords(!texCoords.isEmpty());

        // With any texture loaded the description is "Mixed", even if no face used a textured
        // material. Otherwise the first colour is printed to two decimals, so a default vertex
        // gives "R:0.80, G:0.80, B:0.80, A:1.00".
        if (!materialTextures.isEmpty()) {
            metadata.getColorInfo().setColorDescription("Mixed");
            metadata.getColorInfo().setColorNormalized(false);
        } else {
            if (firstColor != null) {
                metadata.getColorInfo().setColorDescription(String.format("R:%.2f, G:%.2f, B:%.2f, A:%.2f",
                        firstColor[0], firstColor[1], firstColor[2],
                        firstColor.length > 3 ? firstColor[3] : 1.0f));
            } else {
                metadata.getColorInfo().setColorDescription("UNKNOWN");
            }
            // The normalized flag takes the grayscale result here.
            metadata.getColorInfo().setColorNormalized(allGrayscale);
        }

        // The header goes after every triangle, once the count and colour info are final.
        writer.writeHeader(metadata);
    }

    /**
     * Runs when the file has no face lines. It reads the v and vn lines, then writes one point per
     * vertex, pairing vertex i with the i-th colour and the i-th vn line. Texture coordinates and
     * materials are ignored. Read errors propagate out of convert instead of being reported as in
     * convertMesh.
     */
    private void convertPointCloud(File objFile,
                               PrintrWriter writer,
                               boolean swapYAndZ,
                               boolean invertZ,
                               PrintrMetadata metadata) throws IOException {
        List<float[]> vertices = new ArrayList<>();
        List<float[]> colors = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();

        try (BufferedReader reader = new BufferedReader(new FileReader(objFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }

                if (line.startsWith("v ")) {
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 4) {
                        try {
                            float x = (float) Double.parseDouble(parts[1]);
                            float y = (float) Double.parseDouble(parts[2]);
                            float z = (float) Double.parseDouble(parts[3]);
                            vertices.add(new float[]{x, y, z});
                        } catch (Exception ignored) {
                            vertices.add(new float[]{0f, 0f, 0f});
                        }

                        float r = 0.8f;
                        float g = 0.8f;
                        float b = 0.8f;
                        if (parts.length >= 7) {
                            try {
                                r = Float.parseFloat(parts[4]);
                                g = Float.parseFloat(parts[5]);
                                b = Float.parseFloat(parts[6]);
                                if (r > 1.0f || g > 1.0f || b > 1.0f) {
                                    r /= 255.0f;
                                    g /= 255.0f;
                                    b /= 255.0f;
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        // Alpha is fixed at 1 because no alpha column is read. The colour follows
                        // the same 0-1 or 0-255 rule as in convertMesh.
                        colors.add(new float[]{r, g, b, 1.0f});
                    }
                } else if (line.startsWith("vn ")) {
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 4) {
                        try {
                            float nx = Float.parseFloat(parts[1]);
                            float ny = Float.parseFloat(parts[2]);
                            float nz = Float.parseFloat(parts[3]);
                            normals.add(new float[]{nx, ny, nz});
                        } catch (Exception ignored) {
                            normals.add(new float[]{0f, 0f, 0f});
                        }
                    }
                }
            }
        }

        // colors always matches vertices in length, since both grow on each v line. normals may be
        // shorter, and the missing ones use the default normal.
        int vertexCount = vertices.size();

        for (int i = 0; i < vertexCount; i++) {
            float[] v = vertices.get(i);
            float[] color = i < colors.size() ? colors.get(i) : VectorDefaults.defaultColor();
            float[] normal = i < normals.size() ? normals.get(i) : VectorDefaults.defaultNormal();

            float[] v2 = transformVertex(v[0], v[1], v[2], swapYAndZ, invertZ);
            float[] color2 = scaleColor(color, 255f);

            writer.writePoint(v2, color2, normal);
        }

        // The count includes vertices whose coordinates failed to parse and were written at the
        // origin.
        metadata.setPointCount(vertexCount);
        metadata.setHasNormals(!normals.isEmpty());
        metadata.setHasTexCoords(false);

        writer.writeHeader(metadata);
    }

    /**
     * Reads newmtl and map_Kd lines and maps each material name to the diffuse image named on its
     * map_Kd line. A later map_Kd for the same material replaces the earlier image. A file that
     * does not exist is skipped, and an exception thrown while reading an image is swallowed.
     */
    private Map<String, BufferedImage> loadMaterialTextures(File mtlFile) throws IOException {
        Map<String, BufferedImage> materialTextures = new HashMap<>();
        String currentMaterial = null;

        try (BufferedReader reader = new BufferedReader(new FileReader(mtlFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }

                if (line.startsWith("newmtl ")) {
                    String[] parts = line.split("\\s+", 2);
                    if (parts.length == 2) {
                        currentMaterial = parts[1].trim();
                    }
                } else if (line.startsWith("map_Kd ")) {
                    if (currentMaterial == null) {
                        currentMaterial = "default";
                    }
                    String[] parts = line.split("\\s+", 2);
                    if (parts.length == 2) {
                        // Everything after map_Kd is taken as one file name, resolved against the
                        // library's own folder, so names with spaces work.
                        File tex = new File(mtlFile.getParentFile(), parts[1].trim());
                        if (tex.exists()) {
                            try {
                                materialTextures.put(currentMaterial, ImageIO.read(tex));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }

        return materialTextures;
    }

    /** Swaps Y and Z, then negates Z, as the point converters do, each only when asked. */
    private float[] transformVertex(float x, float y, float z, boolean swapYAndZ, boolean invertZ) {
        // With both flags, (1, 2, 3) becomes (1, 3, -2). The swap happens first, so the inversion
        // applies to the former Y value.
        if (swapYAndZ) {
            float temp = y;
            y = z;
            z = temp;
        }
        if (invertZ) {
            z = -z;
        }
        return new float[]{x, y, z};
    }

    /**
     * Only three channels are returned, so alpha is dropped. With factor 255 a 0-1 colour maps to
     * 0-255, so 0.8 becomes 204.
     */
    private float[] scaleColor(float[] rgba, float factor) {
        return new float[]{rgba[0] * factor, rgba[1] * factor, rgba[2] * factor};
    }

    /**
     * The ARGB pixel at u across and v up from the bottom left corner. Coordinates outside 0-1
     * wrap, so the texture repeats.
     */
    private int sampleTexture(BufferedImage image, float u, float v) {
        int width = image.getWidth();
        int height = image.getHeight();
        // For a 64x64 image, u 0.25 and v 0 give x 16 and y 63, the bottom row, and u 1.25 also
        // gives x 16. Flooring before floorMod makes negatives wrap rather than truncate: u -0.1
        // on a 10-wide image floors to -1 and wraps to 9.
        int x = Math.floorMod((int) Math.floor(u * width), width);
        int y = Math.floorMod(height - 1 - (int) Math.floor(v * height), height);
        return image.getRGB(x, y);
    }

    /** The red, green and blue of an ARGB colour as 0-255 floats. */
    private float[] unpackColor(int argb) {
        // The alpha bits are discarded, so 0xFF336699 gives 51, 102 and 153.
        return new float[]{(argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF};
    }
}
