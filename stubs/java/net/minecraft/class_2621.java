// Stand-in for Minecraft's LootableContainerBlockEntity (class_2621); not the real game.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;

/** A container that unpacks its loot table once, the first time it is read, changed or opened. */
public class class_2621 {
    private final class_3218 world;
    private final class_1799[] slots;
    private class_5321<class_52> lootTable;
    private final long lootTableSeed;

    public class_2621(class_3218 world, int size, class_5321<class_52> lootTable, long lootTableSeed) {
        this.world = world;
        this.slots = new class_1799[size];
        Arrays.fill(slots, class_1799.field_8037);
        this.lootTable = lootTable;
        this.lootTableSeed = lootTableSeed;
    }

    public class_5321<class_52> method_54869() {
        return lootTable;
    }

    public void method_54873(class_1657 player) {
        if (lootTable == null) {
            return;
        }
        // The player is ignored here, while the game passes it to the loot context and its
        // triggers.
        class_52 table = world.method_8503().getLootTable(lootTable);
        lootTable = null;
        ObjectArrayList<class_1799> loot = table.method_319(new class_47(world, class_5819.method_43049(lootTableSeed)));
        // Loot fills slots from the first in list order; the game spreads and splits the stacks
        // over random empty slots.
        for (int i = 0; i < loot.size() && i < slots.length; i++) {
            slots[i] = loot.get(i);
        }
    }

    public int method_5439() {
        return slots.length;
    }

    public boolean method_5442() {
        method_54873(null);
        return Arrays.stream(slots).allMatch(class_1799::method_7960);
    }

    public class_1799 method_5438(int slot) {
        method_54873(null);
        return slots[slot];
    }

    public class_1799 method_5434(int slot, int amount) {
        method_54873(null);
        class_1799 stack = slots[slot];
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_7972();
        taken.method_7939(Math.min(amount, stack.method_7947()));
        stack.method_7939(stack.method_7947() - taken.method_7947());
        if (stack.method_7960()) {
            slots[slot] = class_1799.field_8037;
        }
        return taken;
    }

    public class_1799 method_5441(int slot) {
        method_54873(null);
        class_1799 stack = slots[slot];
        slots[slot] = class_1799.field_8037;
        return stack;
    }

    public void method_5447(int slot, class_1799 stack) {
        method_54873(null);
        slots[slot] = stack;
    }

    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        method_54873(player);
        return new class_1703(syncId);
    }
}
