// Stand-in for the game's clickable widget (intermediary name class_339).
package net.minecraft;

public abstract class class_339 implements class_364 {
    private int x;
    private int y;
    private int width;
    private int height;
    private class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) { this.message = message; }
    public class_2561 method_25369() { return message; }

    public void method_46421(int x) { this.x = x; }
    public void method_46419(int y) { this.y = y; }
    public void method_25358(int width) { this.width = width; }
    public void method_53533(int height) { this.height = height; }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }

    /** Draws the message centred on the widget, in white. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 font = context.client.field_1772;
        String text = message.getString();
        context.method_25303(font, text, x + (width - font.method_1727(text)) / 2, y + (height - 8) / 2, 0xFFFFFF);
    }

    /** Called for a click on the widget; a plain widget does nothing. */
    public void method_25348(double mouseX, double mouseY) {
    }
}
