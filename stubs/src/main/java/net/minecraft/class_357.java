// Stand-in for the game's slider widget (intermediary name class_357).
package net.minecraft;

public abstract class class_357 extends class_339 {
    /** The slider's value, 0 to 1. */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    /** Updates the message from the value. */
    protected abstract void method_25346();

    /** Applies the value. */
    protected abstract void method_25344();

    /** As the game's slider: the value follows the mouse across the track, which is inset 4 pixels at each end. */
    @Override
    public void method_25348(double mouseX, double mouseY) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, (mouseX - (method_46426() + 4)) / (method_25368() - 8)));
        if (field_22753 != old) {
            method_25344();
        }
        method_25346();
    }
}
