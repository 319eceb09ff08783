package shop.dream.blockprintr;

import java.io.File;
import java.util.Arrays;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import printr.PrintrFileUtils;
import shop.dream.blockprintr.files.utils.SupportedFileType;

/** The mod's entrypoint: at start, every scan in printr/ that has no .printr yet is converted. */
public class PrintrMod implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("printr");
    private static final ConvertHandler CONVERT_HANDLER = new ConvertHandler();

    public static ConvertHandler getConvertHandler() {
        return CONVERT_HANDLER;
    }

    @Override
    public void onInitialize() {
        LOGGER.info("Printr started");
        File[] files = PrintrFileUtils.FOLDER.toFile().listFiles();
        if (files == null) {
            LOGGER.info("No {} folder: nothing to convert", PrintrFileUtils.FOLDER);
            return;
        }
        Arrays.sort(files);
        // The converters skip a scan whose .printr is already there, so only new scans convert.
        for (File file : files) {
            if (SupportedFileType.fromFile(file) != SupportedFileType.UNKNOWN) {
                CONVERT_HANDLER.convert(file);
            }
        }
    }
}
