// Stand-in for Minecraft's LootTable (class_52); not the real game.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

/** A table that gives copies of its own entries. */
public final class class_52 {
    private final List<class_1799> entries;

    public class_52(List<class_1799> entries) {
        this.entries = entries;
    }

    public ObjectArrayList<class_1799> method_319(class_47 context) {
        ObjectArrayList<class_1799> loot = new ObjectArrayList<>();
        for (class_1799 entry : entries) {
            loot.add(entry.method_7972());
        }
        return loot;
    }
}
