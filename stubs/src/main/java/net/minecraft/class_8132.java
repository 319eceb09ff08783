// Stand-in for the game's header-and-footer layout (intermediary name class_8132): 33-pixel header and footer, as the game's default.
package net.minecraft;

public class class_8132 {
    private static final int HEADER_HEIGHT = 33;
    private static final int FOOTER_HEIGHT = 33;
    private final class_437 screen;

    public class_8132(class_437 screen) {
        this.screen = screen;
    }

    /** Header height. */
    public int method_48998() {
        return HEADER_HEIGHT;
    }

    /** Content height: what the header and footer leave of the screen. */
    public int method_57727() {
        return screen.field_22790 - HEADER_HEIGHT - FOOTER_HEIGHT;
    }
}
