/*
 * Wraps each call to method_54873 inside six class_2621 methods with a BEFORE and an AFTER
 * injection. The BEFORE hook stores the container's loot table key in UniqueLootTableContext, and
 * the AFTER hook clears it. A key is stored only when it is non-null, its namespace is
 * "radzi_lone_villagers", and UniqueLootContainerRegistry has a config for it. This means
 * LootTableMixin sees a non-null key only while one of these calls is generating loot for a
 * registered table. Each BEFORE hook needs its matching AFTER hook, or a stored key could outlive
 * the call it was set for.
 */
package com.velrebex.runtime.fabric.mixin;

import com.velrebex.runtime.common.UniqueLootContainerConfig;
import com.velrebex.runtime.fabric.UniqueLootContainerRegistry;
import com.velrebex.runtime.fabric.UniqueLootTableContext;

import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2621;
import net.minecraft.class_2960;
import net.minecraft.class_52;
import net.minecraft.class_5321;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2621.class)
public abstract class LootableContainerBlockEntityMixin {
    /**
     * This is the shared target descriptor for all twelve injection points; changing it moves
     * every capture and clear together.
     */
    private static final String GENERATE_LOOT =
            "Lnet/minecraft/class_2621;method_54873(Lnet/minecraft/class_1657;)V";

    /**
     * Sets {@link UniqueLootTableContext} around each loot generation call in the container entry points so
     * {@link LootTableMixin} can apply {@link com.velrebex.runtime.fabric.UniqueLootFill#generate}.
     */

    @Inject(method = "method_5442()Z", at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.BEFORE))
    private void mcsg$captureLootTableBeforeIsEmpty(CallbackInfoReturnable<Boolean> cir) {
        // The cast goes through Object because the mixin class is not a subtype of class_2621 at
        // compile time.
        captureLootTable((class_2621) (Object) this);
    }

    @Inject(method = "method_5442()Z", at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.AFTER))
    private void mcsg$clearLootTableAfterIsEmpty(CallbackInfoReturnable<Boolean> cir) {
        // Clears unconditionally, even when captureLootTable stored nothing, so no key set during
        // this call is left behind.
        UniqueLootTableContext.clear();
    }

    /**
     * Same BEFORE capture and AFTER clear pairing as above, applied to method_5438.
     */
    @Inject(method = "method_5438(I)Lnet/minecraft/class_1799;", at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.BEFORE))
    private void mcsg$captureLootTableBeforeGetStack(int slot, CallbackInfoReturnable<class_1799> cir) {
        captureLootTable((class_2621) (Object) this);
    }

    @Inject(method = "method_5438(I)Lnet/minecraft/class_1799;", at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.AFTER))
    private void mcsg$clearLootTableAfterGetStack(int slot, CallbackInfoReturnable<class_1799> cir) {
        UniqueLootTableContext.clear();
    }

    /**
     * Same pairing applied to method_5434.
     */
    @Inject(method = "method_5434(II)Lnet/minecraft/class_1799;", at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.BEFORE))
    private void mcsg$captureLootTableBeforeRemoveStack(int slot, int amount, CallbackInfoReturnable<class_1799> cir) {
        captureLootTable((class_2621) (Object) this);
    }

    @Inject(method = "method_5434(II)Lnet/minecraft/class_1799;", at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.AFTER))
    private void mcsg$clearLootTableAfterRemoveStack(int slot, int amount, CallbackInfoReturnable<class_1799> cir) {
        UniqueLootTableContext.clear();
    }

    /**
     * Same pairing applied to method_5441.
     */
    @Inject(method = "method_5441(I)Lnet/minecraft/class_1799;", at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.BEFORE))
    private void mcsg$captureLootTableBeforeRemoveStackSingle(int slot, CallbackInfoReturnable<class_1799> cir) {
        captureLootTable((class_2621) (Object) this);
    }

    @Inject(method = "method_5441(I)Lnet/minecraft/class_1799;", at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.AFTER))
    private void mcsg$clearLootTableAfterRemoveStackSingle(int slot, CallbackInfoReturnable<class_1799> cir) {
        UniqueLootTableContext.clear();
    }

    /**
     * Same pairing applied to method_5447, whose handlers take CallbackInfo because the method
     * returns void.
     */
    @Inject(method = "method_5447(ILnet/minecraft/class_1799;)V", at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.BEFORE))
    private void mcsg$captureLootTableBeforeSetStack(int slot, class_1799 stack, CallbackInfo ci) {
        captureLootTable((class_2621) (Object) this);
    }

    @Inject(method = "method_5447(ILnet/minecraft/class_1799;)V", at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.AFTER))
    private void mcsg$clearLootTableAfterSetStack(int slot, class_1799 stack, CallbackInfo ci) {
        UniqueLootTableContext.clear();
    }

    /**
     * Same pairing applied to createMenu.
     */
    @Inject(method = "createMenu(ILnet/minecraft/class_1661;Lnet/minecraft/class_1657;)Lnet/minecraft/class_1703;",
            at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.BEFORE))
    private void mcsg$captureLootTableBeforeCreateMenu(CallbackInfoReturnable<class_1703> cir) {
        captureLootTable((class_2621) (Object) this);
    }

    @Inject(method = "createMenu(ILnet/minecraft/class_1661;Lnet/minecraft/class_1657;)Lnet/minecraft/class_1703;",
            at = @At(value = "INVOKE", target = GENERATE_LOOT, shift = At.Shift.AFTER))
    private void mcsg$clearLootTableAfterCreateMenu(CallbackInfoReturnable<class_1703> cir) {
        UniqueLootTableContext.clear();
    }

    /**
     * Applies the same namespace and registry tests that LootTableMixin repeats, so only tables
     * that can actually be replaced are stored.
     */
    private static void captureLootTable(class_2621 self) {
        class_5321<class_52> tableKey = self.method_54869();
        // No key on the container means no table to capture.
        if (tableKey == null) {
            return;
        }
        class_2960 tableId = tableKey.method_29177();
        if (!"radzi_lone_villagers".equals(tableId.method_12836())) {
            return;
        }
        UniqueLootContainerConfig cfg = UniqueLootContainerRegistry.get(tableId);
        // Without a registry config the context is left untouched rather than cleared here; the
        // AFTER hook does the clearing.
        if (cfg != null) {
            UniqueLootTableContext.set(tableKey);
        }
    }
}
