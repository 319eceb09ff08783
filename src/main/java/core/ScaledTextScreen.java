/*
 * ScaledTextScreen gives its subclasses a shared layout and helpers that draw text at a given
 * position and scale. Each helper brackets its method_46416 and method_22905 calls on method_51448
 * between a method_22903 and a matching method_22909.
 */
package core;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_8132;

public abstract class ScaledTextScreen extends class_437 {
    public final class_8132 layout = new class_8132(this);
    protected static final float TITLE_SCALE_FACTOR = 1.5f;
    protected static final float FILENAME_SCALE_FACTOR = 1.5f;

    public ScaledTextScreen(class_2561 title) {
        super(title);
    }

    protected void drawScaledCenteredText(class_332 g, String text, float scaledX, float scaledY, int color, float scale) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(scaledX, scaledY, 0);
        g.method_51448().method_22905(scale, scale, scale);
        int textWidth = field_22793.method_1727(text);
        // The x is minus half the unscaled text width, so a 40-wide text is drawn from -20 to 20
        // around the translated origin at scaledX.
        g.method_25303(field_22793, text, -textWidth / 2, 0, color);
        g.method_51448().method_22909();
    }

    protected void drawScaledText(class_332 g, String text, float scaledX, float scaledY, int color, float scale) {
        drawScaledTextAndReturnSize(g, text, scaledX, scaledY, color, scale);
    }

    protected int[] drawScaledTextAndReturnSize(class_332 g, String text, float scaledX, float scaledY, int color, float scale) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(scaledX, scaledY, 0);
        g.method_51448().method_22905(scale, scale, scale);
        g.method_25303(field_22793, text, 0, 0, color);

        int textWidth = field_22793.method_1727(text);
        int textHeight = field_22793.field_22720;

        // The returned size is in scaled units and truncated: a width of 40 at scale 1.5 gives 60,
        // and a width of 7 gives 10.
        int scaledWidth = (int)(textWidth * scale);
        int scaledHeight = (int)(textHeight * scale);

        g.method_51448().method_22909();

        return new int[]{scaledWidth, scaledHeight};
    }
}
