// Stand-in for Minecraft's Block (class_2248); not the real game.
package net.minecraft;

import java.util.Set;

public class class_2248 {
    private final class_2680 defaultState;

    @SafeVarargs
    public class_2248(boolean solid, class_6862<class_3610> fluid, class_6862<class_2248>... tags) {
        this.defaultState = new class_2680(this, solid, new class_3610(fluid), Set.of(tags));
    }

    public class_2680 method_9564() {
        return defaultState;
    }
}
