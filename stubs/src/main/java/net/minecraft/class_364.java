// Stand-in for the game's element interface (intermediary name class_364); it also carries the draw call that the game keeps in its drawable interface.
package net.minecraft;

public interface class_364 {
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
