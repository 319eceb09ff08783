package core;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

/** Converts one scan or model file into printr/&lt;printrName&gt;.printr, reporting progress from 0 to 1. */
public interface FileConverter {
    void convert(File file, String printrName, Consumer<Double> progressCallback) throws IOException;
}
