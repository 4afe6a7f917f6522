package com.lannevo.wallgrab_forge.mixin;

import com.lannevo.wallgrab_forge.WallGrabClient;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the vanilla pose method (PlayerModel.setupAnim) at TAIL and lerps the
 * player model's limbs toward a grip pose while clinging to a wall, or toward
 * a knee-pull pose during a wall-jump.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

    @Inject(
            method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL")
    )
    private void wallgrab$grabPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                   float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Any error is swallowed, which leaves the vanilla pose for that frame instead of breaking
        // rendering.
        try {
            wallgrab$applyPose(entity, ageInTicks);
        } catch (Throwable t) {
            // Never crash model animation.
        }
    }

    private void wallgrab$applyPose(LivingEntity entity, float ageInTicks) {
        if (entity == null) {
            return;
        }

        float slide = WallGrabClient.poseFactor(entity.m_19879_());
        float jump = WallGrabClient.jumpFactor(entity.m_19879_());
        // If both fades are at or near zero the vanilla pose is left untouched.
        if (slide <= 0.001f && jump <= 0.001f) {
            return;
        }
        // While sliding the player hangs like a climb; while jumping it transforms
        // to a knee-pull; whichever is stronger drives the blend.
        float factor = Math.max(slide, jump);

        float lean = 0.0f;
        if (entity instanceof Player wallPlayer) {
            lean = WallGrabClient.leanFactor(wallPlayer);
        }

        PlayerModel<?> model = (PlayerModel<?>) (Object) this;

        // Small breathing wobble layered on top of the grip.
        float breath = Mth.m_14031_(ageInTicks * 0.45f) * 0.07f;

        // Climb/hang (clinging off a ledge): arms up and gripping.
        float sRightArmX = -2.45f + breath - lean * 0.35f;
        float sRightArmY = 0.22f + lean * 0.25f;
        float sLeftArmX = -2.55f - breath + lean * 0.35f;
        float sLeftArmY = -0.22f + lean * 0.25f;
        float sArmZ = -lean * 0.1f;
        float sRightLegX = 0.3f + breath * 0.6f + lean * 0.15f;
        float sLeftLegX = -0.18f - breath * 0.6f + lean * 0.15f;

        // Wall-jump knee-pull pose, blended in by w: arms swung back and out,
        // right leg pulled up with the left leg trailing behind.
        // lerp(a,b,f) = a + (b-a)*f.
        float w = Math.min(1.0f, jump * 1.6f);
        float oRightArmX = lerp(sRightArmX, 0.85f, w);
        float oRightArmY = lerp(sRightArmY, -0.2f, w);
        float oRightArmZ = lerp(sArmZ, 0.45f, w);
        float oLeftArmX = lerp(sLeftArmX, 0.7f, w);
        float oLeftArmY = lerp(sLeftArmY, 0.2f, w);
        float oLeftArmZ = lerp(sArmZ, -0.45f, w);
        float oRightLegX = lerp(sRightLegX, -1.05f, w); // thigh forward, bent up
        float oLeftLegX = lerp(sLeftLegX, 0.6f, w);     // thigh trailing behind
        // The leg yaw and roll targets ignore w, so they are the same in both the hang and the
        // jump pose.
        float oRightLegY = 0.08f + lean * 0.12f;
        float oLeftLegY = -0.08f + lean * 0.12f;

        float oRightLegZ = lean * 0.1f;
        float oLeftLegZ = lean * 0.1f;
        float oTorsoY = lerp(0.06f + lean * 0.3f, 0.0f, w);
        float oTorsoX = lerp(0.1f, -0.2f, w);
        float oTorsoZ = lerp(-lean * 0.22f, 0.0f, w);
        float oHeadX = lerp(-0.2f + breath, 0.12f, w);
        // This is added rather than lerped, and scaled by slide, so the head turn fades out with
        // the slide and vanishes at slide 0.
        float oHeadY = lean * 0.3f * slide; // only with slide

        // Because this runs at TAIL, each angle starts from the vanilla pose and moves toward the
        // target by factor. At 0.5, every angle lands halfway.
        model.f_102811_.f_104203_ = lerp(model.f_102811_.f_104203_, oRightArmX, factor);
        model.f_102811_.f_104204_ = lerp(model.f_102811_.f_104204_, oRightArmY, factor);
        model.f_102811_.f_104205_ = lerp(model.f_102811_.f_104205_, oRightArmZ, factor);

        model.f_102812_.f_104203_ = lerp(model.f_102812_.f_104203_, oLeftArmX, factor);
        model.f_102812_.f_104204_ = lerp(model.f_102812_.f_104204_, oLeftArmY, factor);
        model.f_102812_.f_104205_ = lerp(model.f_102812_.f_104205_, oLeftArmZ, factor);

        model.f_102813_.f_104203_ = lerp(model.f_102813_.f_104203_, oRightLegX, factor);
        model.f_102814_.f_104203_ = lerp(model.f_102814_.f_104203_, oLeftLegX, factor);

        model.f_102813_.f_104204_ = lerp(model.f_102813_.f_104204_, oRightLegY, factor);
        model.f_102814_.f_104204_ = lerp(model.f_102814_.f_104204_, oLeftLegY, factor);

        model.f_102813_.f_104205_ = lerp(model.f_102813_.f_104205_, oRightLegZ, factor);
        model.f_102814_.f_104205_ = lerp(model.f_102814_.f_104205_, oLeftLegZ, factor);

        model.f_102810_.f_104204_ = lerp(model.f_102810_.f_104204_, oTorsoY, factor);
        model.f_102810_.f_104203_ = lerp(model.f_102810_.f_104203_, oTorsoX, factor);
        model.f_102810_.f_104205_ = lerp(model.f_102810_.f_104205_, oTorsoZ, factor);

        model.f_102808_.f_104203_ = lerp(model.f_102808_.f_104203_, oHeadX, factor);
        // The addition stacks on top of the yaw already set for this frame.
        model.f_102808_.f_104204_ += oHeadY;

        // Keep the skin "hat/jacket/sleeve" overlay layers in sync with the
        // deformed base limbs so we don't lose the player's skin detail.
        wallgrab$syncSkinLayers(model);
    }

    private static float lerp(float current, float target, float factor) {
        return current + (target - current) * factor;
    }

    /**
     * The player's outer skin layer (hat, jacket, sleeves, pants) is a separate
     * set of ModelParts that copies the rotation of the matching base part.
     * After we mutate the base parts above, copy that rotation onto the skin
     * layers so they follow the same grip pose instead of sticking out.
     */
    private static void wallgrab$syncSkinLayers(PlayerModel<?> model) {
        model.f_102809_.f_104203_ = model.f_102808_.f_104203_;
        model.f_102809_.f_104204_ = model.f_102808_.f_104204_;
        model.f_102809_.f_104205_ = model.f_102808_.f_104205_;

        model.f_103378_.f_104203_ = model.f_102810_.f_104203_;
        model.f_103378_.f_104204_ = model.f_102810_.f_104204_;
        model.f_103378_.f_104205_ = model.f_102810_.f_104205_;

        model.f_103374_.f_104203_ = model.f_102812_.f_104203_;
        model.f_103374_.f_104204_ = model.f_102812_.f_104204_;
        model.f_103374_.f_104205_ = model.f_102812_.f_104205_;

        model.f_103375_.f_104203_ = model.f_102811_.f_104203_;
        model.f_103375_.f_104204_ = model.f_102811_.f_104204_;
        model.f_103375_.f_104205_ = model.f_102811_.f_104205_;

        model.f_103376_.f_104203_ = model.f_102814_.f_104203_;
        model.f_103376_.f_104204_ = model.f_102814_.f_104204_;
        model.f_103376_.f_104205_ = model.f_102814_.f_104205_;

        model.f_103377_.f_104203_ = model.f_102813_.f_104203_;
        model.f_103377_.f_104204_ = model.f_102813_.f_104204_;
        model.f_103377_.f_104205_ = model.f_102813_.f_104205_;
    }
}
