package shop.dream.blockprintr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import core.ConvertError;
import core.FileConverter;
import core.LazFileConverter;
import core.PtsFileConverter;
import core.XyzFileConverter;
import printr.ObjConverter;
import shop.dream.blockprintr.files.utils.SupportedFileType;

/** Runs the converter for each file's type and keeps the progress and errors they report. */
public class ConvertHandler {
    private double progress = 0.0;
    private final List<ConvertError> errors = new ArrayList<>();

    /** Converts the file to a print of its base name; a failure is logged and stops nothing else. */
    public void convert(File file) {
        FileConverter converter = switch (SupportedFileType.fromFile(file)) {
            case LAZ -> new LazFileConverter();
            case PTS -> new PtsFileConverter();
            case XYZ -> new XyzFileConverter();
            case OBJ -> new ObjConverter();
            case UNKNOWN -> null;
        };
        if (converter == null) {
            PrintrMod.LOGGER.warn("Not a supported scan: {}", file.getName());
            return;
        }
        String name = file.getName();
        progress = 0.0;
        try {
            converter.convert(file, name.substring(0, name.lastIndexOf('.')), p -> progress = p);
        } catch (Exception e) {
            PrintrMod.LOGGER.error("Failed to convert {}", file.getName(), e);
        }
    }

    public void reportError(ConvertError error) {
        errors.add(error);
        PrintrMod.LOGGER.error("{}: {}", error.title(), error.message());
    }

    public double getProgress() {
        return progress;
    }

    public List<ConvertError> getErrors() {
        return errors;
    }
}
