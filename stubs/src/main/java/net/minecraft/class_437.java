// Stand-in for the game's screen (intermediary name class_437).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Init: called when the client opens the screen, after its size and font are set. */
    protected void method_25426() {
    }

    /** Renders the children, in the order added. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_364 child : children) {
            child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public List<? extends class_364> method_25396() {
        return children;
    }

    /** Adds a child that is drawn with the screen. */
    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }
}
