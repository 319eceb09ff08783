/*
 * BrightnessSlider doubles field_22753 both for its percent label and for the value it writes to
 * screen.brightness, so the label and the stored value use the same scale.
 */
package core;

import net.minecraft.class_2561;
import net.minecraft.class_357;

import shop.dream.blockprintr.screen.PlacementOptionsScreen;

public class BrightnessSlider extends class_357 {
    final PlacementOptionsScreen screen;
    public BrightnessSlider(PlacementOptionsScreen screen, int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text, value);
        this.screen = screen;
    }

    @Override
    protected void method_25346() {
        // A field_22753 of 0.75 shows "Brightness: 150%", and method_25344 stores 1.5.
        method_25355(class_2561.method_30163("Brightness: " + (int)Math.round(2.0D * 100.0D * this.field_22753) + "%"));
    }

    @Override
    protected void method_25344() {
        screen.brightness = (float)(2.0D * this.field_22753);
    }

}
