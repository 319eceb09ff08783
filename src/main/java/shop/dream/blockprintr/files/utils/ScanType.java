/*
 * Whether a scan's records are single points or triangles of three records.
 */
package shop.dream.blockprintr.files.utils;

public enum ScanType {
    POINTS,
    TRIANGLES,
    UNKNOWN
}
