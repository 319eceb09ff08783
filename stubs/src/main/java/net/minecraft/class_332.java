// Stand-in for the game's draw context (intermediary name class_332): prints each string drawn, with its place and scale.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class class_332 {
    /** A string drawn, at its place on the screen after translation and scale. */
    public record Drawn(String text, float x, float y, float scale) {
        @Override
        public String toString() {
            return String.format(Locale.ROOT, "text \"%s\" at (%.1f, %.1f) scale %.2f", text, x, y, scale);
        }
    }

    final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final List<Drawn> drawn = new ArrayList<>();

    class_332(class_310 client) {
        this.client = client;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    /** Draws a string with its top left at x, y; returns the x where it ends. */
    public int method_25303(class_327 font, String text, int x, int y, int color) {
        float[] m = matrices.top();
        Drawn d = new Drawn(text, m[0] + m[2] * x, m[1] + m[2] * y, m[2]);
        drawn.add(d);
        System.out.println("  " + d);
        return x + font.method_1727(text);
    }

    /** What this frame has drawn, in order. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }
}
