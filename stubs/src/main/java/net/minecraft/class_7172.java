// Stand-in for the game's option (intermediary name class_7172): a named setting that builds its widget.
package net.minecraft;

public class class_7172<T> {
    private final class_2561 label;

    public class_7172(String label) {
        this.label = class_2561.method_30163(label);
    }

    /** A widget for this option at the given place and width, 20 high. */
    public class_339 method_18520(class_315 options, int x, int y, int width) {
        return new class_339(x, y, width, 20, label) {};
    }

    /** A widget for this option at 0,0 with the game's default width, 150. */
    public class_339 method_57701(class_315 options) {
        return method_18520(options, 0, 0, 150);
    }
}
