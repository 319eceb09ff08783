package printr;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_3341;

import shop.dream.blockprintr.PrintrMod;

/**
 * Utility class for writing and reading .printr files.
 */
public class PrintrFileUtils {
    public static final String EXTENSION = ".printr";
    /** Where the mod keeps scans and prints, below the game's directory. */
    public static final Path FOLDER = Path.of("printr");

    /**
     * The .printr path for a print's name: under printr/, with the extension added unless the name
     * ends with it. An absolute name stays where it is.
     */
    public static Path resolvePath(String name) {
        Path path = Path.of(name.endsWith(EXTENSION) ? name : name + EXTENSION);
        return path.isAbsolute() ? path : FOLDER.resolve(path);
    }


    /**
     * Write a converted BlockMap into a .printr file, after its raw section.
     *
     * @param outPrintrPath The destination .printr file path.
     * @param convertedData The converted print data.
     * @param chunkCount The chunk value passed to the writer's header.
     * @param header The ConvertedHeader instance containing conversion parameters.
     */
    public static void write(Path outPrintrPath, BlockMap convertedData, int chunkCount,
                             ConvertedHeader header) {
        try (PrintrWriter w = PrintrWriter.open(outPrintrPath)) {
            w.writeHeader(chunkCount, header);
            for (Map.Entry<Long, BlockMap.Block> e : convertedData.getEntries().entrySet()) {
                // Keys are packed positions; BlockMap.unpackPos reverses the packing.
                long packed = e.getKey();
                w.writeEntry(
                        BlockMap.unpackPos(packed),
                        convertedData.getBlockId(packed),
                        convertedData.getData(packed)
                );
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    public static class_3341 readBox(String fileName) {
        PrintrFile file = new PrintrFile(resolvePath(fileName));
        if (!file.exists()) {
            PrintrMod.LOGGER.warn("File does not exist: " + fileName);
            return null;
        }
        // This only warns; PrintrReader.readBox then returns null for such a file.
        if (!file.hasConverted()) {
            PrintrMod.LOGGER.warn("File does not have a converted section: " + fileName);
        }
        // Read the bounding box from the file's converted section:
        class_3341 box = PrintrReader.readBox(resolvePath(fileName));

        PrintrMod.LOGGER.info("DEBUG: Converted bounding box read from file: " + box);

        return box;
    }

    /**
     * The result keeps the source box's size with its minimum corner at placementPos. For example,
     * sizeX 10 placed at x = 5 gives a maximum x of 14, since the bounds include both ends.
     */
    public static class_3341 readBox(String fileName, Transform transform, class_2338 position, boolean zeroLocked) {
        class_3341 originalBox = readBox(fileName);
        if (originalBox == null) return null;
        // The transform is applied only when zeroLocked is set.
        if(zeroLocked) originalBox = BoxTransforms.applyTransform(originalBox, transform);

        // Extract the box dimensions
        int sizeX = BoundsUtils.getSizeX(originalBox);
        int sizeY = BoundsUtils.getSizeY(originalBox);
        int sizeZ = BoundsUtils.getSizeZ(originalBox);

        // Compute the centroid of the ZeroBox
        class_2338 centroid = BoundsUtils.centroid(originalBox);
        PrintrMod.LOGGER.info("DEBUG: ZeroBox centroid: " + centroid.toString());

        // Compute the correct placement position by offsetting from the given position
        class_2338 placementPos = position.method_10059(centroid);
        PrintrMod.LOGGER.info("DEBUG: Computed placementPos: " + placementPos.toString());

        // Construct a new BlockBox preserving the original dimensions, but at the placement position
        class_3341 transformedBox = new class_3341(
                placementPos.method_10263(), placementPos.method_10264(), placementPos.method_10260(),
                placementPos.method_10263() + sizeX - 1, placementPos.method_10264() + sizeY - 1, placementPos.method_10260() + sizeZ - 1
        );

        PrintrMod.LOGGER.info("DEBUG: Final computed BlockBox: " + transformedBox.toString());
        return transformedBox;
    }

}
