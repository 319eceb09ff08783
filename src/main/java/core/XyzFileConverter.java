/*
 * Converts an XYZ text file into a new output file through PrintrWriter, and stops early if that
 * output already exists. The file holds one point per non-empty line, with coordinates and
 * optional color columns separated by commas or whitespace. Each point's axes are changed to match
 * the transforms recorded in the metadata, its color defaults to white, and it updates the
 * first-color and grey tracking. After the last line, the count, color description and grey flag
 * go into the header. Read failures are rethrown as RuntimeException, while other IOExceptions
 * leave convert as declared.
 */
package core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import printr.PrintrFileUtils;
import printr.PrintrWriter;
import shop.dream.blockprintr.files.utils.ColorFormat;
import shop.dream.blockprintr.files.utils.ScanType;
import shop.dream.blockprintr.files.utils.SupportedFileType;

public class XyzFileConverter implements FileConverter {
    @Override
    public void convert(File xyzFile, String printrName, Consumer<Double> progressCallback) throws IOException {
        Path printrFile = PrintrFileUtils.resolvePath(printrName);
        // Returning here leaves an existing file untouched.
        if (Files.exists(printrFile)) return;

        PrintrMetadata metadata = new PrintrMetadata();
        metadata.setFileType(SupportedFileType.XYZ);
        metadata.setScanType(ScanType.POINTS);
        metadata.setCompressed(false);

        if (SupportedFileType.XYZ.isSwapYAxisWithZ()) {
            metadata.addTransform(AxisTransform.SwapYAndZ);
        }
        if (SupportedFileType.XYZ.isInvertZAxis()) {
            metadata.addTransform(AxisTransform.InvertZ);
        }

        metadata.getColorInfo().setColorFormat(ColorFormat.RGB);
        metadata.getColorInfo().setColorRange("0-255");
        metadata.getColorInfo().setColorNormalized(false);
        metadata.getColorInfo().setColorDescription("UNKNOWN");

        // The writer stays open across the whole read so the header can be written after the
        // points, once their count is known.
        try (PrintrWriter writer = new PrintrWriter(printrFile, SupportedFileType.XYZ, 1.0f, 1.0f, ScanType.POINTS)) {
            int pointsProcessed = 0;
            float[] firstColor = null;
            boolean firstColorSet = false;
            boolean multiColor = false;
            boolean allGrayscale = true;
            final float EPS = 0.01f;

            try (BufferedReader br = new BufferedReader(new FileReader(xyzFile))) {
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    // Blank lines are skipped and not counted, so pointsProcessed counts only the
                    // points written.
                    if (line.isEmpty()) continue;

                    // The separator pattern accepts commas, spaces or both, so "1, 2, 3" and "1 2
                    // 3" split the same way.
                    String[] parts = line.split("[,\\s]+");
                    if (parts.length < 3) {
                        throw new IOException("XYZ line has fewer than 3 columns: " + line);
                    }

                    float x = (float) Double.parseDouble(parts[0]);
                    float y = (float) Double.parseDouble(parts[1]);
                    float z = (float) Double.parseDouble(parts[2]);

                    if (SupportedFileType.XYZ.isSwapYAxisWithZ()) {
                        float temp = y;
                        y = z;
                        z = temp;
                    }
                    if (SupportedFileType.XYZ.isInvertZAxis()) {
                        z = -z;
                    }

                    int r = 255, g = 255, b = 255;
                    // A line with six or more columns is read as having color in its last three,
                    // so "1,2,3,10,20,30" passes 10, 20 and 30 to ColorUtils.normalizeChannel.
                    if (parts.length >= 6) {
                        try {
                            b = ColorUtils.normalizeChannel(Integer.parseInt(parts[parts.length - 1]));
                            g = ColorUtils.normalizeChannel(Integer.parseInt(parts[parts.length - 2]));
                            r = ColorUtils.normalizeChannel(Integer.parseInt(parts[parts.length - 3]));
                        } catch (NumberFormatException ignored) {
                        }
                    }

                    // Channels become fractions of 255 with an alpha of 1, so 255 maps to 1.0 and
                    // 128 to about 0.502.
                    float[] thisColor = {r / 255f, g / 255f, b / 255f, 1.0f};

                    // The first color is kept for the header, and multiColor is set once any
                    // channel of a later point differs from it by more than EPS.
                    if (!firstColorSet) {
                        firstColor = thisColor;
                        firstColorSet = true;
                    } else if (!multiColor) {
                        if (!(Math.abs(firstColor[0] - thisColor[0]) <= EPS &&
                                Math.abs(firstColor[1] - thisColor[1]) <= EPS &&
                                Math.abs(firstColor[2] - thisColor[2]) <= EPS)) {
                            multiColor = true;
                        }
                    }

                    // allGrayscale stays true only while every point has R, G and B within EPS of
                    // each other.
                    if (!(Math.abs(thisColor[0] - thisColor[1]) < EPS &&
                            Math.abs(thisColor[1] - thisColor[2]) < EPS)) {
                        allGrayscale = false;
                    }

                    writer.writePoint(x, y, z, r, g, b, 0.0f, 0.0f, 0.0f);
                    pointsProcessed++;
                }
            } catch (IOException e) {
                // Read errors leave convert as an unchecked RuntimeException instead of an
                // IOException.
                throw new RuntimeException(e);
            }

            // With no data lines the count is 0, and because firstColor stays null, the
            // description stays UNKNOWN.
            metadata.setPointCount(pointsProcessed);
            metadata.setHasIntensity(false);
            metadata.setHasUserData(false);

            if (firstColor != null) {
                String desc = String.format("R:%.2f, G:%.2f, B:%.2f, A:%.2f",
                        firstColor[0], firstColor[1], firstColor[2], firstColor[3]);
                metadata.getColorInfo().setColorDescription(desc);
            } else {
                metadata.getColorInfo().setColorDescription("UNKNOWN");
            }

            metadata.getColorInfo().setColorNormalized(allGrayscale);
            writer.writeHeader(metadata);
        }
    }
}
