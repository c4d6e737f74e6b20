// Stand-in for Minecraft's PlayerEntity (class_1657); not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;

/** A player with a 36-slot inventory and the chat messages sent to it. */
public class class_1657 extends class_1297 {
    private final String name;
    private final class_1661 inventory = new class_1661(36);
    private final List<class_2561> messages = new ArrayList<>();

    public class_1657(class_1937 world, String name) {
        super(world);
        this.name = name;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }

    public List<class_2561> receivedMessages() {
        return messages;
    }

    /** Using an entity fires the use callback, as the server's network handler does. */
    public class_1269 method_7287(class_1297 entity, class_1268 hand) {
        return UseEntityCallback.EVENT.invoker().interact(this, method_73183(), hand, entity, null);
    }

    /** Attacking an entity fires the attack callback, as the server's network handler does. */
    public class_1269 method_7324(class_1297 target) {
        return AttackEntityCallback.EVENT.invoker().interact(this, method_73183(), class_1268.field_5808, target, null);
    }
}
