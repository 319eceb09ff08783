/*
 * Converts a LAZ point cloud into a new output file resolved from printrName, and does nothing if
 * that file already exists. Metadata is prepared first. Each point is then streamed through the
 * PrintrWriter, with its axes changed to match the transforms recorded in the metadata. The header
 * is written last, once the point count is known. Progress goes to the callback as 0.3 when
 * writing starts, rising to 0.8 when the points are done. An IOException inside the writer block
 * is reported to the convert handler and printed instead of being thrown.
 */
package core;

import com.github.mreutegg.laszip4j.LASHeader;
import com.github.mreutegg.laszip4j.LASPoint;
import com.github.mreutegg.laszip4j.LASReader;

import java.io.File;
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

public class LazFileConverter implements FileConverter {
    @Override
    public void convert(File lazFile, String printrName, Consumer<Double> progressCallback) throws IOException {
        LASReader reader = new LASReader(lazFile);
        LASHeader header = reader.getHeader();

        double scaleX = header.getXScaleFactor();
        double scaleY = header.getYScaleFactor();
        double scaleZ = header.getZScaleFactor();
        long totalPoints = header.getNumberOfPointRecords();
        long pointsProcessed = 0;

        Path printrFile = PrintrFileUtils.resolvePath(printrName);
        // An existing output file ends the call at once, so no progress is reported and nothing is
        // written.
        if (Files.exists(printrFile)) return;

        PrintrMetadata metadata = new PrintrMetadata();
        metadata.setFileType(SupportedFileType.LAZ);
        metadata.setScanType(ScanType.POINTS);
        metadata.setCompressed(true);

        // The transforms recorded here describe the same swap and inversion that the loop below
        // applies to each point, and both read the same SupportedFileType.LAZ flags.
        if (SupportedFileType.LAZ.isSwapYAxisWithZ()) {
            metadata.addTransform(AxisTransform.SwapYAndZ);
        }
        if (SupportedFileType.LAZ.isInvertZAxis()) {
            metadata.addTransform(AxisTransform.InvertZ);
        }

        metadata.getColorInfo().setColorFormat(ColorFormat.RGB);
        metadata.getColorInfo().setColorRange("0-65535");
        metadata.getColorInfo().setColorNormalized(false);
        metadata.getColorInfo().setColorDescription("UNKNOWN");

        try (PrintrWriter writer = new PrintrWriter(printrFile, SupportedFileType.LAZ, 0.0f, 1.0f, ScanType.POINTS)) {
            progressCallback.accept(0.3);

            for (LASPoint point : reader.getPoints()) {
                pointsProcessed++;

                // Stored coordinates are multiplied by the header scale factors, so a raw X of
                // 12345 with a scale of 0.01 gives 123.45.
                float x = (float) (point.getX() * scaleX);
                float y = (float) (point.getY() * scaleY);
                float z = (float) (point.getZ() * scaleZ);

                if (SupportedFileType.LAZ.isSwapYAxisWithZ()) {
                    float temp = y;
                    y = z;
                    z = temp;
                }
                if (SupportedFileType.LAZ.isInvertZAxis()) {
                    z = -z;
                }

                int r = point.getRed();
                int g = point.getGreen();
                int b = point.getBlue();

                writer.writePoint(x, y, z, r, g, b, 0.0f, 0.0f, 0.0f);

                // With a known total, progress runs linearly from 0.3 to 0.8; for example, 250 of
                // 1000 points gives 0.3 + 0.5 * 0.25 = 0.425.
                if (totalPoints > 0) {
                    double percent = 0.3 + (0.5 * ((double) pointsProcessed / totalPoints));
                    progressCallback.accept(percent);
                } else {
                    // Without a total, progress is estimated every 50 points against 500,000 and
                    // capped at 0.79, so it stays below the final 0.8; 100,000 points gives 0.4.
                    if (pointsProcessed % 50L == 0L) {
                        double pseudo = 0.3 + 0.5 * (pointsProcessed / 500_000.0);
                        progressCallback.accept(Math.min(pseudo, 0.79));
                    }
                }
            }

            progressCallback.accept(0.8);
            // The header is written after the loop because only then does pointsProcessed hold the
            // real count.
            metadata.setPointCount(pointsProcessed);
            metadata.setHasIntensity(false);
            metadata.setHasUserData(false);
            metadata.getColorInfo().setColorDescription("NotUniform");
            writer.writeHeader(metadata);
        } catch (IOException e) {
            ConvertError error = new ConvertError(
                    "Failed to convert LAZ file: " + lazFile.getName(),
                    "Exception: " + e.getMessage()
            );
            PrintrMod.getConvertHandler().reportError(error);
            e.printStackTrace();
        }
    }
}
