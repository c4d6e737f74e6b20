/*
 * Cancels the injected class_2944 method at its head, returning false, when its context world is a
 * class_5281 and StructureVegetationExclusion asks to cancel features at the context origin.
 */
package com.velrebex.runtime.fabric.mixin;

import com.velrebex.runtime.fabric.StructureVegetationExclusion;

import net.minecraft.class_2338;
import net.minecraft.class_2944;
import net.minecraft.class_4643;
import net.minecraft.class_5281;
import net.minecraft.class_5821;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2944.class)
public abstract class TreeFeatureVegetationExclusionMixin {

    @Inject(method = "method_13151(Lnet/minecraft/class_5821;)Z", at = @At("HEAD"), cancellable = true)
    private void mcsg$skipTreesOverAcceptedStructures(class_5821<class_4643> context, CallbackInfoReturnable<Boolean> cir) {
        // Contexts with any other world type run the feature normally, because no exclusion is
        // checked for them.
        if (!(context.method_33652() instanceof class_5281)) return;
        class_2338 origin = context.method_33655();
        if (StructureVegetationExclusion.shouldCancelFeatureAt(origin)) {
            // Returning false stops the feature's own placement code from running at this origin.
            cir.setReturnValue(false);
        }
    }
}
