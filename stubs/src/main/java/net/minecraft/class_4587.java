// Stand-in for the game's matrix stack (intermediary name class_4587): a stack of a 2D translation and an even scale.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    // Each entry is {translateX, translateY, scale}; the bottom one is the identity.
    private final Deque<float[]> stack = new ArrayDeque<>();

    class_4587() {
        stack.push(new float[]{0, 0, 1});
    }

    /** Push. */
    public void method_22903() {
        stack.push(stack.peek().clone());
    }

    /** Translate, in the current scale. */
    public void method_46416(float x, float y, float z) {
        float[] top = stack.peek();
        top[0] += x * top[2];
        top[1] += y * top[2];
    }

    /** Scale. The project scales evenly, so x's factor stands for all three. */
    public void method_22905(float x, float y, float z) {
        stack.peek()[2] *= x;
    }

    /** Pop. */
    public void method_22909() {
        if (stack.size() == 1) {
            throw new IllegalStateException("Pop without a push");
        }
        stack.pop();
    }

    float[] top() {
        return stack.peek();
    }
}
