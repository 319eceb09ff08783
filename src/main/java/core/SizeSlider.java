/*
 * SizeSlider maps field_22753 onto the range minSize to maxSize, with maxSize passed before
 * minSize in the constructor. method_25346 shows the rounded size and raises the screen's warning
 * flags, while method_25344 stores the same size in screen.size.
 */
package core;

import net.minecraft.class_2561;
import net.minecraft.class_357;

import shop.dream.blockprintr.screen.PlacementOptionsScreen;

public class SizeSlider extends class_357 {
    final PlacementOptionsScreen screen;
    final int maxSize;
    final int minSize;
    public SizeSlider(PlacementOptionsScreen screen, int x, int y, int width, int height, class_2561 text, double value, int maxSize, int minSize) {
        super(x, y, width, height, text, value);
        this.screen = screen;
        this.maxSize = maxSize;
        this.minSize = minSize;
    }

    @Override
    protected void method_25346() {
        // With minSize 10, maxSize 1000 and a field_22753 of 0.5, the size is 505, which sets
        // showWarning (over 250) but not showSaveWarning (over 850).
        int size = (int)Math.round(this.field_22753 * (maxSize-minSize) + minSize);
        method_25355(class_2561.method_30163("Size: " + size));

        screen.showWarning = size > 250;
        screen.showSaveWarning = size > 850;
    }

    @Override
    protected void method_25344() {
        screen.size = (int)Math.round(this.field_22753 * (maxSize-minSize) + minSize);
    }

}
