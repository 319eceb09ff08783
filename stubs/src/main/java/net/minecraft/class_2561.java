// Stand-in for the game's text (intermediary name class_2561).
package net.minecraft;

public class class_2561 {
    private final String text;

    private class_2561(String text) {
        this.text = text;
    }

    /** A text of the given plain string. */
    public static class_2561 method_30163(String text) {
        return new class_2561(text);
    }

    public String getString() {
        return text;
    }
}
