// Stand-in for Minecraft's DisplayEntity (class_8113); not the real game.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    protected class_8113(class_1937 world) {
        super(world);
    }

    /** Shows an item stack. */
    public static class class_8122 extends class_8113 {
        private class_1799 stack = class_1799.field_8037;

        public class_8122(class_1937 world) {
            super(world);
        }

        public class_1799 method_48900() {
            return stack;
        }

        public void method_48897(class_1799 stack) {
            this.stack = stack;
        }
    }
}
