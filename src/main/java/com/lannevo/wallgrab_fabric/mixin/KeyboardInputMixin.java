package com.lannevo.wallgrab_fabric.mixin;

import com.lannevo.wallgrab_fabric.client.WallGrabClientState;

import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the local player slides on a wall, they have no input of their own:
 * held movement keys must not push them. This clears the input vector and
 * the two button flags after the keyboard input is read.
 */
@Mixin(class_743.class)
public abstract class KeyboardInputMixin {

    /**
     * Runs at TAIL, after the keys are read, so these zeros override this tick's values. Clearing
     * only while sliding leaves normal input untouched the rest of the time.
     */
    @Inject(method = "method_3129", at = @At("TAIL"))
    private void wallgrab$neutralizeWhileSliding(CallbackInfo ci) {
        if (!WallGrabClientState.isLocalPlayerSliding()) return;

        class_744 input = (class_744) (Object) this;
        input.field_3905 = 0.0F;
        input.field_3907 = 0.0F;
        input.field_3904 = false;
        input.field_3903 = false;
    }
}
