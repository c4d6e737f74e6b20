// Stand-in for Minecraft's NbtList (class_2499); not the real game.
package net.minecraft;

import java.util.ArrayList;

public final class class_2499 extends ArrayList<Object> implements class_2520 {
    public double method_68574(int index, double fallback) {
        return index < size() && get(index) instanceof Number n ? n.doubleValue() : fallback;
    }
}
