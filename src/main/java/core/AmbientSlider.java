/*
 * AmbientSlider keeps a label and a PlacementOptionsScreen field in step with field_22753:
 * method_25346 shows the value to two decimals, and method_25344 copies it as a float into
 * screen.ambient.
 */
package core;

import net.minecraft.class_2561;
import net.minecraft.class_357;

import shop.dream.blockprintr.screen.PlacementOptionsScreen;

public class AmbientSlider extends class_357 {
    final PlacementOptionsScreen screen;

    public AmbientSlider(PlacementOptionsScreen screen, int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text, value);
        this.screen = screen;
    }

    @Override
    protected void method_25346() {
        // A field_22753 of 0.333 becomes the label "Ambient: 0.33".
        float value = (float)this.field_22753;
        method_25355(class_2561.method_30163("Ambient: " + String.format("%.2f", value)));
    }

    @Override
    protected void method_25344() {
        screen.ambient = (float)this.field_22753;
    }
}
