// Stand-in for Minecraft's PlayerInventory (class_1661); not the real game.
package net.minecraft;

import java.util.Arrays;

/** A fixed number of slots; a stack goes into the first empty one. */
public final class class_1661 {
    private final class_1799[] slots;

    public class_1661(int size) {
        slots = new class_1799[size];
        Arrays.fill(slots, class_1799.field_8037);
    }

    /** True, with the stack emptied, when it fits; false, leaving it as it was, when the inventory is full. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].method_7960()) {
                slots[i] = stack.method_7972();
                stack.method_7939(0);
                return true;
            }
        }
        return false;
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack;
    }
}
