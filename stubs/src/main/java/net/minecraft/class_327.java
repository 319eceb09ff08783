// Stand-in for the game's font (intermediary name class_327): every character is 6 wide.
package net.minecraft;

public class class_327 {
    /** Line height. */
    public final int field_22720 = 9;

    class_327() {
    }

    /** Width of the text. */
    public int method_1727(String text) {
        return text.length() * 6;
    }
}
