/*
 * Injects at the head of method_319 on class_52. When UniqueLootTableContext holds a key for a
 * registered unique-loot table in the "radzi_lone_villagers" namespace, it returns the list from
 * UniqueLootFill.generate and cancels the rest of the method. The key is placed in the context by
 * LootableContainerBlockEntityMixin around container loot generation, so outside those windows the
 * context is empty and the original method runs.
 */
package com.velrebex.runtime.fabric.mixin;

import com.velrebex.runtime.common.UniqueLootContainerConfig;
import com.velrebex.runtime.fabric.UniqueLootContainerRegistry;
import com.velrebex.runtime.fabric.UniqueLootFill;
import com.velrebex.runtime.fabric.UniqueLootTableContext;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_47;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7225;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_52.class)
public abstract class LootTableMixin {
    /**
     * Replaces vanilla generation with {@link UniqueLootFill} for registered unique-loot tables
     * captured in {@link UniqueLootTableContext}.
     */
    @Inject(
            method = "method_319(Lnet/minecraft/class_47;)Lit/unimi/dsi/fastutil/objects/ObjectArrayList;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void mcsg$uniqueRollsFill(class_47 context, CallbackInfoReturnable<ObjectArrayList<class_1799>> cir) {
        // When context.method_299().method_8608() is true, the hook returns without setting a
        // value.
        if (context.method_299().method_8608()) {
            return;
        }
        // A null key means no container entry point is currently generating loot for a registered
        // table.
        class_5321<class_52> tableKey = UniqueLootTableContext.get();
        if (tableKey == null) {
            return;
        }
        class_2960 tableId = tableKey.method_29177();
        // The cheap namespace test runs before the registry lookup.
        if (!"radzi_lone_villagers".equals(tableId.method_12836())) {
            return;
        }
        UniqueLootContainerConfig cfg = UniqueLootContainerRegistry.get(tableId);
        if (cfg == null) {
            return;
        }
        // If generation throws IllegalStateException, no return value is set, so the cancellable
        // injection lets the original method continue.
        try {
            class_7225.class_7874 registries = context.method_299().method_30349();
            cir.setReturnValue(UniqueLootFill.generate(cfg, context.method_294(), registries));
        } catch (IllegalStateException ignored) {
            // Fall back to vanilla generation.
        }
    }
}
