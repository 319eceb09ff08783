/*
 * Returns the smaller of width/854 and height/480, so a 1920x1080 screen gives about 2.248.
 */
package core;

public class ScaleUtils {
    public static double scale(int width, int height) {
        double xScale = width / 854.0;
        double yScale = height / 480.0;
        return Math.min(xScale, yScale);
    }
}
