/*
 * Colour formats a scan's info block can name; UNKNOWN is the default.
 */
package shop.dream.blockprintr.files.utils;

public enum ColorFormat {
    RGB,
    UNKNOWN
}
