/*
 * Brackets two MinecraftServer methods with HEAD and RETURN injections that drive
 * WorldgenBenchmark timers. method_27901 times world spawn selection, and its HEAD hook also
 * resets the benchmark session. method_3774 times spawn-area prep, and its RETURN hook logs the
 * first full report. A RETURN injection does not run if the method exits by throwing, so in that
 * case the stored start stays set.
 */
package com.velrebex.runtime.fabric.mixin;

import com.velrebex.runtime.fabric.WorldgenBenchmark;

import net.minecraft.class_11545;
import net.minecraft.class_3218;
import net.minecraft.class_5268;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {

    /**
     * The handler is static because it hooks method_27901, which it treats as static. The
     * parameters only mirror that method's signature.
     */
    @Inject(method = "method_27901(Lnet/minecraft/class_3218;Lnet/minecraft/class_5268;ZZLnet/minecraft/class_11545;)V", at = @At("HEAD"))
    private static void radzi_lone_villagers$setupSpawnHead(
            class_3218 world,
            class_5268 worldProperties,
            boolean bonusChest,
            boolean debugWorld,
            class_11545 loadProgress,
            CallbackInfo ci
    ) {
        WorldgenBenchmark.beginWorldSpawnSelection();
    }

    @Inject(method = "method_27901(Lnet/minecraft/class_3218;Lnet/minecraft/class_5268;ZZLnet/minecraft/class_11545;)V", at = @At("RETURN"))
    private static void radzi_lone_villagers$setupSpawnReturn(
            class_3218 world,
            class_5268 worldProperties,
            boolean bonusChest,
            boolean debugWorld,
            class_11545 loadProgress,
            CallbackInfo ci
    ) {
        WorldgenBenchmark.endWorldSpawnSelection();
    }

    /**
     * Instance handler for method_3774. Its end call at RETURN triggers the one-shot
     * spawn_prep_complete report.
     */
    @Inject(method = "method_3774()V", at = @At("HEAD"))
    private void radzi_lone_villagers$prepareStartRegionHead(CallbackInfo ci) {
        WorldgenBenchmark.beginSpawnPrep();
    }

    @Inject(method = "method_3774()V", at = @At("RETURN"))
    private void radzi_lone_villagers$prepareStartRegionReturn(CallbackInfo ci) {
        WorldgenBenchmark.endSpawnPrep();
    }
}
