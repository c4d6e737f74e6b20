/*
 * At the head of method_13151 on class_4628, returns false and cancels the method when the
 * context's origin is one that StructureVegetationExclusion.shouldCancelFeatureAt excludes. The
 * check applies only when method_33652 yields a class_5281.
 */
package com.velrebex.runtime.fabric.mixin;

import com.velrebex.runtime.fabric.StructureVegetationExclusion;

import net.minecraft.class_2338;
import net.minecraft.class_4628;
import net.minecraft.class_4638;
import net.minecraft.class_5281;
import net.minecraft.class_5821;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancel random patch features whose origin falls inside an accepted structure footprint
 * (only when generating in a {@code class_5281} world).
 */
@Mixin(class_4628.class)
public abstract class RandomPatchFeatureVegetationExclusionMixin {
    @Inject(
            method = "method_13151(Lnet/minecraft/class_5821;)Z",
            at = @At("HEAD"),
            cancellable = true
    )
    private void mcsg$skipPatchesOverAcceptedStructures(
            class_5821<class_4638> context,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Any other world type skips the exclusion check entirely, and the original method runs.
        if (!(context.method_33652() instanceof class_5281)) {
            return;
        }
        // Only the patch origin is tested, so individual scattered positions around it are not
        // checked separately.
        class_2338 origin = context.method_33655();
        // Returning false here replaces the method's result and skips the whole patch for this
        // call.
        if (StructureVegetationExclusion.shouldCancelFeatureAt(origin)) {
            cir.setReturnValue(false);
        }
    }
}
