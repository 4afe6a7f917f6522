package com.lannevo.wallgrab.mixin;

import com.lannevo.wallgrab.client.WallGrabClient;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the local player slides on a wall, they have no input of their own:
 * held movement keys must not push them. This clears the input vector and
 * the two button flags after the keyboard input is read.
 */
@Mixin(KeyboardInput.class)
public abstract class KeyboardInputMixin {

    /**
     * Runs at TAIL, after the keys are read, so these zeros override this tick's values. Clearing
     * only while sliding leaves normal input untouched the rest of the time.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void wallgrab$neutralizeWhileSliding(CallbackInfo ci) {
        if (!WallGrabClient.isSlidingLocally()) return;

        Input input = (Input) (Object) this;
        input.forwardImpulse = 0.0F;
        input.leftImpulse = 0.0F;
        input.jumping = false;
        input.shiftKeyDown = false;
    }
}
