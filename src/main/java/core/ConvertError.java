package core;

/** A failed conversion, as reported to the convert handler. */
public record ConvertError(String title, String message) {
}
