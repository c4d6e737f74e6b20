// Stand-in for Minecraft's BlockState (class_2680); not the real game.
package net.minecraft;

import java.util.Set;

public final class class_2680 {
    private final class_2248 block;
    private final boolean solid;
    private final class_3610 fluid;
    private final Set<class_6862<class_2248>> tags;

    class_2680(class_2248 block, boolean solid, class_3610 fluid, Set<class_6862<class_2248>> tags) {
        this.block = block;
        this.solid = solid;
        this.fluid = fluid;
        this.tags = tags;
    }

    /**
     * Only one block counts as air here; Minecraft also counts cave and void air.
     */
    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    public boolean method_51367() {
        return solid;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return tags.contains(tag);
    }

    public class_3610 method_26227() {
        return fluid;
    }
}
