// Stand-in for the game's element list widget (intermediary name class_4265): rows of one height, one below the other.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4265<E extends class_4265.class_4266<E>> implements class_364 {
    protected final class_310 field_22740;
    // A display switch of the game's list, which the project turns off; the stand-in draws alike either way.
    protected boolean field_22744 = true;
    private final int width;
    private final int height;
    private final int y;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();

    public class_4265(class_310 client, int width, int height, int y, int itemHeight) {
        this.field_22740 = client;
        this.width = width;
        this.height = height;
        this.y = y;
        this.itemHeight = itemHeight;
    }

    /** Adds an entry; returns its index. */
    public int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public List<E> method_25396() {
        return entries;
    }

    /** Row width; the game's default is 220. */
    public int method_25322() {
        return 220;
    }

    /** The focused element. The stand-in takes no keyboard or mouse input, so nothing gets focus. */
    public class_364 method_25336() {
        return null;
    }

    /** Draws each row that fits, centred with the row width, row i at y + i * itemHeight. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int rowWidth = method_25322();
        int x = (width - rowWidth) / 2;
        for (int i = 0; i < entries.size(); i++) {
            int top = y + i * itemHeight;
            if (top + itemHeight > y + height) {
                break;
            }
            boolean hovered = mouseX >= x && mouseX < x + rowWidth && mouseY >= top && mouseY < top + itemHeight;
            entries.get(i).method_25343(context, i, top, x, rowWidth, itemHeight, mouseX, mouseY, hovered, delta);
        }
    }

    public abstract static class class_4266<E extends class_4266<E>> {
        public abstract List<? extends class_364> method_25396();

        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float delta);
    }
}
