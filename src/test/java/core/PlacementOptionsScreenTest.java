/*
 * Exercises the placement options screen by opening a PlacementOptionsScreen through a class_310
 * of a given window size, drawing a frame, and checking the drawn text, the widgets in the
 * screen's OptionsList rows and the public fields the sliders write. open stores the screen and
 * client in fields that list, widget and the assertions read afterwards, so each test calls open
 * before those helpers, and a second open replaces both. Sliders are moved by clicking at computed
 * pixel positions, so the click-to-value mapping is covered as well. The last two tests build
 * OptionsList and OptionRow directly to check how options are paired into rows.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_7172;

import org.junit.jupiter.api.Test;

import shop.dream.blockprintr.screen.PlacementOptionsScreen;

class PlacementOptionsScreenTest {
    /**
     * Both warnings are matched as whole drawn strings, so their wording on the screen must match
     * these exactly.
     */
    private static final String WARNING = "Large prints take a while to place.";
    private static final String SAVE_WARNING = "Very large prints may not save.";

    private class_310 client;
    private PlacementOptionsScreen screen;

    /** Opens the screen as the launcher does and draws a frame, which places the rows' widgets. */
    private class_332 open(PlacementOptionsScreen screen, int width, int height) {
        this.screen = screen;
        client = new class_310(width, height);
        client.method_1507(screen);
        return client.drawFrame();
    }

    private static List<String> texts(class_332 frame) {
        return frame.drawn().stream().map(class_332.Drawn::text).toList();
    }

    private OptionsList list() {
        // The screen's first child is taken to be the options list; the cast fails if another
        // child comes ahead of it.
        return (OptionsList)screen.method_25396().get(0);
    }

    private static List<String> labels(WidgetRow row) {
        return row.method_25396().stream().map(w -> ((class_339)w).method_25369().getString()).toList();
    }

    private class_339 widget(int row, int index) {
        // row picks the list entry and index picks the widget within it: here (0, 0) is the size
        // slider, (0, 1) brightness and (1, 0) ambient.
        return (class_339)list().method_25396().get(row).method_25396().get(index);
    }

    /** Clicks a slider where its value becomes the given fraction. */
    private static void clickAt(class_339 slider, double value) {
        // The track starts 4 pixels in from each side, so value v lands at x + 4 + v × (width -
        // 8); with a width of 208, 0.5 gives x + 104. A y one pixel below the top keeps the click
        // inside the widget.
        slider.method_25348(slider.method_46426() + 4 + value * (slider.method_25368() - 8), slider.method_46427() + 1);
    }

    @Test
    void opensWithTitleNameAndSliderLabels() {
        List<String> drawn = texts(open(new PlacementOptionsScreen("scan"), 854, 480));
        // Defaults are size 100, brightness 100% and ambient 0.50, and no size warning is drawn at
        // that size.
        assertTrue(drawn.containsAll(List.of("Placement Options", "scan", "Size: 100", "Brightness: 100%", "Ambient: 0.50")), drawn.toString());
        assertFalse(drawn.contains(WARNING));
    }

    @Test
    void sizeSliderShowsAndClearsWarnings() {
        open(new PlacementOptionsScreen("scan"), 854, 480);
        class_339 size = widget(0, 0);

        // A click within 4 pixels of an end is past the track, so it takes that end's value.
        size.method_25348(size.method_46426() + size.method_25368() - 2, size.method_46427() + 1);
        // The right end gives the largest size, 1000, and the next frame shows both warnings.
        assertEquals(1000, screen.size);
        List<String> drawn = texts(client.drawFrame());
        assertTrue(drawn.containsAll(List.of(WARNING, SAVE_WARNING)), drawn.toString());

        size.method_25348(size.method_46426() + 2, size.method_46427() + 1);
        // The left end gives the smallest size, 10, and the next frame draws neither warning.
        assertEquals(10, screen.size);
        drawn = texts(client.drawFrame());
        assertFalse(drawn.contains(WARNING) || drawn.contains(SAVE_WARNING), drawn.toString());
    }

    @Test
    void sizeWarningThresholds() {
        open(new PlacementOptionsScreen("scan"), 854, 480);
        // {size, warning, save warning}: a warning above 250, a second one above 850.
        int[][] cases = {{250, 0, 0}, {251, 1, 0}, {850, 1, 0}, {851, 1, 1}};
        for (int[] c : cases) {
            // (size - 10) / 990 turns a size into a slider fraction over the 10 to 1000 range; 251
            // gives 241 / 990, about 0.243, and the check on screen.size confirms the click lands
            // back on exactly 251.
            clickAt(widget(0, 0), (c[0] - 10) / 990.0);
            assertEquals(c[0], screen.size);
            assertEquals(c[1] == 1, screen.showWarning, "warning at " + c[0]);
            assertEquals(c[2] == 1, screen.showSaveWarning, "save warning at " + c[0]);
        }
    }

    @Test
    void slidersStartAtTheScreensValuesAndStoreTheirOwn() {
        PlacementOptionsScreen s = new PlacementOptionsScreen("scan");
        // Set before open so the sliders start from the screen's values: 0.4 shows as 40% and 0.2
        // as 0.20.
        s.brightness = 0.4f;
        s.ambient = 0.2f;
        List<String> drawn = texts(open(s, 854, 480));
        assertTrue(drawn.containsAll(List.of("Brightness: 40%", "Ambient: 0.20")), drawn.toString());

        // Brightness doubles the slider's value; ambient stores it as it is.
        clickAt(widget(0, 1), 0.5);
        // 0.5 on the slider is stored as 1.0, which shows as 100%.
        assertEquals(1.0f, screen.brightness, 1e-6f);
        clickAt(widget(1, 0), 0.75);
        assertEquals(0.75f, screen.ambient, 1e-6f);
        assertTrue(texts(client.drawFrame()).containsAll(List.of("Brightness: 100%", "Ambient: 0.75")));
    }

    @Test
    void largerWindowGivesTallerRowsAndLargerText() {
        class_332 small = open(new PlacementOptionsScreen("scan"), 854, 480);
        // At 854 by 480 the rows are 25 apart; doubling both sides doubles the spacing and raises
        // the title scale from 1.5 to 3.0.
        assertEquals(25, widget(1, 0).method_46427() - widget(0, 0).method_46427());
        // This open replaces the fields, so widget now reads the large screen while small still
        // holds the first frame.
        class_332 large = open(new PlacementOptionsScreen("scan"), 1708, 960);
        assertEquals(50, widget(1, 0).method_46427() - widget(0, 0).method_46427());
        assertEquals(1.5f, titleScale(small), 1e-6f);
        assertEquals(3.0f, titleScale(large), 1e-6f);
    }

    private static float titleScale(class_332 frame) {
        return frame.drawn().stream().filter(d -> d.text().equals("Placement Options")).findFirst().orElseThrow().scale();
    }

    @Test
    void listPairsTwoToARowWithAnOddOneAlone() {
        open(new PlacementOptionsScreen("scan"), 854, 480);
        // Built on its own rather than taken from the screen, so only the rows added below are
        // present.
        OptionsList list = new OptionsList(client, 854, 480, screen);
        class_315 options = client.field_1690;
        list.addWidgets(List.of(new class_7172<>("w1").method_57701(options), new class_7172<>("w2").method_57701(options),
                new class_7172<>("w3").method_57701(options)));
        // Widgets and options are paired separately, so the odd w3 gets a row to itself instead of
        // pairing with a.
        list.addOptions(new class_7172<>("a"), new class_7172<>("b"), new class_7172<>("c"));

        List<List<String>> rows = list.method_25396().stream().map(PlacementOptionsScreenTest::labels).toList();
        assertEquals(List.of(List.of("w1", "w2"), List.of("w3"), List.of("a", "b"), List.of("c")), rows);
    }

    @Test
    void optionRowOverloads() {
        open(new PlacementOptionsScreen("scan"), 854, 480);
        class_315 options = client.field_1690;
        class_7172<?> a = new class_7172<>("a");
        class_7172<?> b = new class_7172<>("b");

        OptionRow single = OptionRow.createRow(options, a, screen);
        class_339 wide = (class_339)single.method_25396().get(0);
        // One option makes a single widget at the row's origin, 310 wide.
        assertEquals(List.of(0, 0, 310), List.of(wide.method_46426(), wide.method_46427(), wide.method_25368()));

        assertEquals(List.of("a"), labels(OptionRow.createRow(options, a, null, screen)));
        assertEquals(List.of("a", "b"), labels(OptionRow.createRow(options, a, b, screen)));
        // Passing the same option twice is rejected, while a null second option gives a one-widget
        // row.
        assertThrows(IllegalArgumentException.class, () -> OptionRow.createRow(options, a, a, screen));
    }
}
