// Stand-in for Minecraft's WriteView (class_11372); not the real game.
package net.minecraft;

/** Writes an entity's saved data into a compound. */
public final class class_11372 {
    private final class_2487 nbt;

    public class_11372(class_2487 nbt) {
        this.nbt = nbt;
    }

    public class_11372 method_71461(String key) {
        class_2487 child = new class_2487();
        nbt.method_10566(key, child);
        return new class_11372(child);
    }

    public void method_71469(String key, String value) {
        nbt.method_10582(key, value);
    }

    public void method_71464(String key, float value) {
        nbt.method_10548(key, value);
    }

    public void method_71465(String key, int value) {
        nbt.method_10569(key, value);
    }

    public void method_71472(String key, boolean value) {
        nbt.method_10556(key, value);
    }
}
