// Stand-in for Minecraft's ScreenHandler (class_1703); not the real game.
package net.minecraft;

/** An open menu, known by its sync id. */
public class class_1703 {
    public final int syncId;

    public class_1703(int syncId) {
        this.syncId = syncId;
    }
}
