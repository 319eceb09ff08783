package core;

import com.google.common.collect.ImmutableList;

import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4265;

import org.jetbrains.annotations.Nullable;

public class WidgetRow extends class_4265.class_4266<WidgetRow> {
    private static final int GAP = 10;
    final List<class_339> widgets;
    final ScaledTextScreen screen;

    public WidgetRow(List<class_339> widgets, ScaledTextScreen screen) {
        this.widgets = widgets;
        this.screen = screen;
    }

    public static WidgetRow create(class_339 first, @Nullable class_339 second, ScaledTextScreen screen) {
        // Without a second widget, the first one gets the whole row.
        return new WidgetRow(second == null ? ImmutableList.of(first) : ImmutableList.of(first, second), screen);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return widgets;
    }

    @Override
    public void method_25343(class_332 g, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float delta) {
        // The widgets share the row equally, and the gap between them grows with the screen. For
        // example, two widgets in a 683-wide row at scale 1 are 336 wide and 10 apart.
        int gap = (int)(GAP * ScaleUtils.scale(screen.field_22789, screen.field_22790));
        int width = (entryWidth - gap * (widgets.size() - 1)) / widgets.size();
        for (int i = 0; i < widgets.size(); i++) {
            class_339 widget = widgets.get(i);
            widget.method_46421(x + i * (width + gap));
            widget.method_46419(y);
            widget.method_25358(width);
            // A little less than the row's height leaves a space between rows.
            widget.method_53533(entryHeight - 4);
            widget.method_25394(g, mouseX, mouseY, delta);
        }
    }
}
