// Stand-in for Minecraft's FluidState (class_3610); not the real game.
package net.minecraft;

/** The fluid in a block, known by its fluid tag; empty without one. */
public final class class_3610 {
    private final class_6862<class_3610> fluid;

    public class_3610(class_6862<class_3610> fluid) {
        this.fluid = fluid;
    }

    public boolean method_15767(class_6862<class_3610> tag) {
        return tag.equals(fluid);
    }

    public boolean method_15769() {
        return fluid == null;
    }
}
