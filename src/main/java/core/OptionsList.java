/*
 * OptionsList holds WidgetRow entries for a ScaledTextScreen and lays out options or widgets two
 * per row. It sizes its rows with ScaleUtils and takes its width from the screen.
 */
package core;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_7172;

import org.jetbrains.annotations.Nullable;

public class OptionsList extends class_4265<WidgetRow> {
    private final ScaledTextScreen screen;

    public OptionsList(class_310 client, int width, int height, ScaledTextScreen screen) {
        // Row height is 25 scaled by the screen size; a 1708x960 screen gives a scale of 2 and
        // rows 50 high.
        super(client, width, screen.layout.method_57727(), screen.layout.method_48998(), (int)(25 * ScaleUtils.scale(screen.field_22789, screen.field_22790)));
        this.field_22744 = false;
        this.screen = screen;
    }

    public void addOption(class_7172<?> option) {
        this.method_25321(OptionRow.createRow(this.field_22740.field_1690, option, screen));
    }

    public void addOptions(class_7172<?> ... options) {
        // Items are taken in pairs; with five options the rows are (0,1), (2,3) and (4, null), and
        // addWidgets pairs its widgets the same way.
        for(int i = 0; i < options.length; i += 2) {
            class_7172<?> secondOption = i < options.length - 1 ? options[i + 1] : null;
            this.method_25321(OptionRow.createRow(this.field_22740.field_1690, options[i], secondOption, screen));
        }
    }

    public void addWidgets(List<class_339> widgets) {
        for(int i = 0; i < widgets.size(); i += 2) {
            this.addWidgetPair(widgets.get(i), i < widgets.size() - 1 ? widgets.get(i + 1) : null);
        }
    }

    public void addWidgetPair(class_339 firstWidget, @Nullable class_339 secondWidget) {
        this.method_25321(WidgetRow.create(firstWidget, secondWidget, screen));
    }

    @Override
    public int method_25322() {
        // The width is 80 percent of the screen width, truncated, so a 1001-wide screen gives 800.
        return (int)(screen.field_22789 * 0.8);
    }

    @Nullable
    public class_364 getFocused() {
        return super.method_25336();
    }
}
