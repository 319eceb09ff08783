// Stand-in for the game's client (intermediary name class_310): a window of a fixed size showing one screen, drawn on request to stdout.
package net.minecraft;

public class class_310 {
    public final class_315 field_1690 = new class_315();
    final class_327 field_1772 = new class_327();
    private final int width;
    private final int height;
    private class_437 screen;

    public class_310(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Opens a screen: gives it this client, the window's size and the font, then inits it. */
    public void method_1507(class_437 screen) {
        this.screen = screen;
        if (screen != null) {
            screen.field_22787 = this;
            screen.field_22789 = width;
            screen.field_22790 = height;
            screen.field_22793 = field_1772;
            screen.method_25426();
        }
    }

    /** Draws one frame of the open screen, printing each string drawn; returns what was drawn. */
    public class_332 drawFrame() {
        System.out.println("Frame " + width + "x" + height + ":");
        class_332 context = new class_332(this);
        if (screen != null) {
            screen.method_25394(context, -1, -1, 0);
        }
        return context;
    }
}
