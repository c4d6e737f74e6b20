// Stand-in for Minecraft's ReadView (class_11368); not the real game.
package net.minecraft;

import java.util.Optional;

/** Reads an entity's saved data from a compound. */
public final class class_11368 {
    private final class_2487 nbt;

    public class_11368(class_2487 nbt) {
        this.nbt = nbt;
    }

    public Optional<class_11368> method_71420(String key) {
        return nbt.method_10545(key) && !nbt.method_68568(key).method_33133()
                ? Optional.of(new class_11368(nbt.method_68568(key))) : Optional.empty();
    }

    public String method_71428(String key, String fallback) {
        return nbt.method_10558(key).orElse(fallback);
    }

    public float method_71423(String key, float fallback) {
        return nbt.method_10583(key).orElse(fallback);
    }

    public int method_71424(String key, int fallback) {
        return nbt.method_10550(key).orElse(fallback);
    }

    public boolean method_71433(String key, boolean fallback) {
        return nbt.method_10577(key).orElse(fallback);
    }
}
