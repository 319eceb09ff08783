/*
 * Converts a .pts text file into a new output file through PrintrWriter, and stops early if that
 * output already exists. The file's first line gives the point count, and the lines after it hold
 * X Y Z with optional trailing color columns. Each point gets the axis changes recorded in the
 * metadata and a color that defaults to white. While writing, the loop keeps the first color and
 * tracks whether every color is grey, and both go into the header written after the points. An
 * IOException raised while reading or writing points is reported to the convert handler and
 * rethrown as a RuntimeException.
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
import shop.dream.blockprintr.PrintrMod;
import shop.dream.blockprintr.files.utils.ColorFormat;
import shop.dream.blockprintr.files.utils.ScanType;
import shop.dream.blockprintr.files.utils.SupportedFileType;

public class PtsFileConverter implements FileConverter {
    @Override
    public void convert(File ptsFile, String printrName, Consumer<Double> progressCallback) throws IOException {
        Path printrFile = PrintrFileUtils.resolvePath(printrName);
        // Returning here leaves an existing output untouched and reports no error.
        if (Files.exists(printrFile)) return;

        PrintrMetadata metadata = new PrintrMetadata();
        metadata.setFileType(SupportedFileType.PTS);
        metadata.setScanType(ScanType.POINTS);
        metadata.setCompressed(false);

        if (SupportedFileType.PTS.isSwapYAxisWithZ()) {
            metadata.addTransform(AxisTransform.SwapYAndZ);
        }
        if (SupportedFileType.PTS.isInvertZAxis()) {
            metadata.addTransform(AxisTransform.InvertZ);
        }

        metadata.getColorInfo().setColorFormat(ColorFormat.RGB);
        metadata.getColorInfo().setColorRange("0-255");
        metadata.getColorInfo().setColorNormalized(false);
        metadata.getColorInfo().setColorDescription("UNKNOWN");

        try {
            try (PrintrWriter writer = new PrintrWriter(printrFile, SupportedFileType.PTS, 1.0f, 1.0f, ScanType.POINTS)) {
                try (BufferedReader br = new BufferedReader(new FileReader(ptsFile))) {
                    String firstLine = br.readLine();
                    // The count line is checked strictly: a missing line, a non-integer or a value
                    // below 1 each becomes an IOException with its own message, which the catch
                    // below reports.
                    if (firstLine == null) throw new IOException("Empty .pts file (no first line for point count).");
                    firstLine = firstLine.trim();
                    int numPoints;
                    try {
                        numPoints = Integer.parseInt(firstLine);
                    } catch (NumberFormatException e) {
                        throw new IOException("First line of .pts must be an integer (# of points), got: " + firstLine);
                    }
                    if (numPoints < 1) {
                        throw new IOException("Invalid point count in .pts: " + numPoints);
                    }

                    float[] firstColor = null;
                    boolean firstColorSet = false;
                    boolean multiColor = false;
                    boolean allGrayscale = true;
                    final float EPS = 0.01f;

                    // The loop stops after numPoints point lines, so extra lines in the file are
                    // ignored, while too few lines raise an IOException.
                    for (int i = 0; i < numPoints; i++) {
                        String line = br.readLine();
                        if (line == null) {
                            throw new IOException("Not enough lines in .pts (expected " + numPoints + " total).");
                        }
                        line = line.trim();
                        // Blank lines do not count toward numPoints, because i is stepped back so
                        // the same index is read again.
                        if (line.isEmpty()) { i--; continue; }

                        String[] parts = line.split("\\s+");
                        if (parts.length < 3) throw new IOException("Each point line must have at least X, Y, Z. Found: " + line);

                        // A non-numeric coordinate throws NumberFormatException, which leaves
                        // convert, since only IOException is caught here.
                        float x = (float) Double.parseDouble(parts[0]);
                        float y = (float) Double.parseDouble(parts[1]);
                        float z = (float) Double.parseDouble(parts[2]);

                        if (SupportedFileType.PTS.isSwapYAxisWithZ()) {
                            float temp = y;
                            y = z;
                            z = temp;
                        }
                        if (SupportedFileType.PTS.isInvertZAxis()) {
                            z = -z;
                        }

                        int r = 255, g = 255, b = 255;
                        // Color is read only when at least three columns follow X Y Z, and it
                        // comes from the last three columns, so any extra columns in between are
                        // skipped; "1 2 3 9 10 20 30" passes 10, 20 and 30 to
                        // ColorUtils.normalizeChannel.
                        if (parts.length - 3 >= 3) {
                            try {
                                b = ColorUtils.normalizeChannel(Integer.parseInt(parts[parts.length - 1]));
                                g = ColorUtils.normalizeChannel(Integer.parseInt(parts[parts.length - 2]));
                                r = ColorUtils.normalizeChannel(Integer.parseInt(parts[parts.length - 3]));
                            } catch (NumberFormatException ignored) {
                            }
                        }

                        // Channels become fractions of 255 with an alpha of 1, so the default
                        // white is {1, 1, 1, 1}.
                        float[] thisColor = {r / 255f, g / 255f, b / 255f, 1.0f};

                        // The first point's color is kept for the header, and later points set
                        // multiColor only once one of their channels differs from it by more than
                        // EPS.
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

                        // allGrayscale stays true only while every point is grey. For example,
                        // 128,128,130 gives 0.502, 0.502, 0.510, and each difference is under
                        // 0.01.
                        if (!(Math.abs(thisColor[0] - thisColor[1]) < EPS &&
                                Math.abs(thisColor[1] - thisColor[2]) < EPS)) {
                            allGrayscale = false;
                        }

                        writer.writePoint(x, y, z, r, g, b, 0.0f, 0.0f, 0.0f);
                    }

                    // numPoints equals the number of points written, because blank lines were
                    // skipped without being counted.
                    metadata.setPointCount(numPoints);
                    metadata.setHasIntensity(false);
                    metadata.setHasUserData(false);

                    if (firstColor != null) {
                        // For a white first point the description reads "R:1.00, G:1.00, B:1.00,
                        // A:1.00".
                        String desc = String.format("R:%.2f, G:%.2f, B:%.2f, A:%.2f",
                                firstColor[0], firstColor[1], firstColor[2], firstColor[3]);
                        metadata.getColorInfo().setColorDescription(desc);
                    } else {
                        metadata.getColorInfo().setColorDescription("UNKNOWN");
                    }

                    // colorNormalized ends up true only when every point passed the grey test
                    // above.
                    metadata.getColorInfo().setColorNormalized(allGrayscale);
                    writer.writeHeader(metadata);
                } catch (IOException e) {
                    ConvertError error = new ConvertError(
                            "Failed to convert PTS file: " + ptsFile.getName(),
                            "Exception: " + e.getMessage()
                    );
                    PrintrMod.getConvertHandler().reportError(error);
                    // Wrapping the error in a RuntimeException sends it out of convert past the
                    // outer catch, which only takes IOException.
                    throw new RuntimeException(e);
                }
            }
        }
        catch (IOException e) {
            // Only an IOException from creating or closing the PrintrWriter reaches here, because
            // IOExceptions inside it are wrapped above.
            ConvertError error = new ConvertError(
                    "Failed to convert PTS file: " + ptsFile.getName(),
                    "Exception: " + e.getMessage()
            );
            PrintrMod.getConvertHandler().reportError(error);
            e.printStackTrace();
        }
    }
}
