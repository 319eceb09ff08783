/*
 * Shows three sliders for a print's size, brightness and ambient light. It also draws the title,
 * the print's name, and up to two warnings beneath the list. The public fields carry the screen's
 * state: the sliders start from them, and each warning is drawn only while its flag is set. All
 * positions and text sizes are multiplied by a scale taken from the screen's width and height.
 */
package shop.dream.blockprintr.screen;

import core.AmbientSlider;
import core.BrightnessSlider;
import core.OptionsList;
import core.ScaleUtils;
import core.ScaledTextScreen;
import core.SizeSlider;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;

public class PlacementOptionsScreen extends ScaledTextScreen {
    /**
     * Bounds of the size slider, also used to turn the current size into its starting position.
     */
    private static final int MIN_SIZE = 10;
    private static final int MAX_SIZE = 1000;
    public int size = 100;
    public float brightness = 1.0f;
    public float ambient = 0.5f;
    public boolean showWarning;
    public boolean showSaveWarning;
    private final String printName;

    public PlacementOptionsScreen(String printName) {
        super(class_2561.method_30163("Placement Options"));
        this.printName = printName;
    }

    @Override
    protected void method_25426() {
        // Starting positions are fractions of each slider's range. Size 100 becomes (100 - 10) /
        // 990 ≈ 0.091, brightness 1.0 becomes 0.5 with the label "100%", and ambient 0.5 stays 0.5
        // with the label "0.50".
        OptionsList list = new OptionsList(field_22787, field_22789, field_22790, this);
        // Each slider starts at the screen's value. The sliders only relabel themselves once moved,
        // so each starting label is written here in the slider's own format.
        list.addWidgets(List.of(
                new SizeSlider(this, 0, 0, 150, 20, class_2561.method_30163("Size: " + size),
                        (size - MIN_SIZE) / (double)(MAX_SIZE - MIN_SIZE), MAX_SIZE, MIN_SIZE),
                new BrightnessSlider(this, 0, 0, 150, 20,
                        class_2561.method_30163("Brightness: " + (int)Math.round(100.0D * brightness) + "%"), brightness / 2.0D),
                new AmbientSlider(this, 0, 0, 150, 20,
                        class_2561.method_30163("Ambient: " + String.format("%.2f", ambient)), ambient)));
        method_37063(list);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        // One factor scales every offset and text size, so the layout grows with the screen.
        float scale = (float)ScaleUtils.scale(field_22789, field_22790);
        float centerX = field_22789 / 2.0f;
        // The title sits 3 scaled pixels from the top, and the print name sits 17 below the top,
        // smaller and grey.
        drawScaledCenteredText(g, field_22785.getString(), centerX, 3 * scale, 0xFFFFFF, TITLE_SCALE_FACTOR * scale);
        drawScaledCenteredText(g, printName, centerX, 17 * scale, 0xAAAAAA, FILENAME_SCALE_FACTOR * scale);
        // The warnings go below the list's two rows.
        float y = layout.method_48998() + 60 * scale;
        if (showWarning) {
            drawScaledCenteredText(g, "Large prints take a while to place.", centerX, y, 0xFFFF55, scale);
            // The save warning moves down 12 scaled pixels only when the first warning shows;
            // otherwise it takes the first slot.
            y += 12 * scale;
        }
        if (showSaveWarning) {
            drawScaledCenteredText(g, "Very large prints may not save.", centerX, y, 0xFF5555, scale);
        }
    }
}
