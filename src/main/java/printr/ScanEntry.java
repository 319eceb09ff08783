package printr;

/** A file a scan refers to, such as an OBJ's material library, and whether it was found. */
public record ScanEntry(String name, String description, boolean exists) {
}
