/*
 * OptionRow builds a WidgetRow from one or two options. It keeps a map from each option to the
 * widget made for it and passes the widgets to WidgetRow in map order.
 */
package core;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import net.minecraft.class_315;
import net.minecraft.class_339;
import net.minecraft.class_7172;

import org.jetbrains.annotations.Nullable;

public class OptionRow extends WidgetRow {
    final Map<class_7172<?>, class_339> widgets;

    private OptionRow(Map<class_7172<?>, class_339> widgets, ScaledTextScreen screen) {
        super(ImmutableList.copyOf(widgets.values()), screen);
        this.widgets = widgets;
    }

    public static OptionRow createRow(class_315 options, class_7172<?> option, ScaledTextScreen screen) {
        // The single-option row makes its widget with method_18520 at width 310, unlike the
        // two-option factory, which uses method_57701.
        return new OptionRow(ImmutableMap.of(option, option.method_18520(options, 0, 0, 310)), screen);
    }

    public static OptionRow createRow(class_315 options, class_7172<?> firstOption, @Nullable class_7172<?> secondOption, ScaledTextScreen screen) {
        class_339 widget = firstOption.method_57701(options);
        if (secondOption == null) {
            return new OptionRow(ImmutableMap.of(firstOption, widget), screen);
        } else {
            class_339 widget2 = secondOption.method_57701(options);
            // ImmutableMap.of rejects equal keys, so passing the same option twice throws
            // IllegalArgumentException; otherwise the first option's widget comes first in the
            // row.
            return new OptionRow(ImmutableMap.of(firstOption, widget, secondOption, widget2), screen);
        }
    }
}
