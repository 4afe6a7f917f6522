package com.lannevo.wallgrab.client;

import java.lang.reflect.Field;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.MathHelper;
import net.minecraftforge.fml.common.ObfuscationReflectionHelper;

/**
 * Poses a player while they are wall grabbing (sliding down the wall) or wall
 * jumping, by blending the limb angles toward the grab/jump pose after the
 * vanilla model has set them.
 */
public final class PoseHook {

    // Outer-layer (sleeve, pant and jacket) renderers of ModelPlayer, looked up
    // once by reflection so the same pose can be copied onto them. A missing
    // field is just skipped.
    private static Field leftArmwearField;
    private static Field rightArmwearField;
    private static Field leftLegwearField;
    private static Field rightLegwearField;
    private static Field bodyWearField;
    /**
     * Set before the lookups run, so the reflection is tried only once even if every field comes
     * back null.
     */
    private static boolean wearLookupDone = false;

    private PoseHook() {
    }

    /** Applies the wall-grab pose. Always fails safe (never affects the frame). */
    public static void apply(ModelBiped model, Entity entity) {
        try {
            // Only players are posed; any other entity keeps the angles the model already set.
            if (model == null || !(entity instanceof EntityPlayer)) {
                return;
            }

            int id = entity.func_145782_y();
            float slide = WallGrabClient.poseFactor(id);
            float jump = WallGrabClient.jumpFactor(id);
            // Both factors near zero means no grab or jump pose is active, so the existing angles
            // stay untouched.
            if (slide <= 0.001F && jump <= 0.001F) {
                return;
            }
            // The stronger factor sets how far each angle moves from its current value: 0 keeps
            // it, 1 replaces it.
            float factor = Math.max(slide, jump);

            float lean = WallGrabClient.leanFactor(entity);
            // Small sinusoidal sway of arms, legs and head.
            int tick = entity.field_70173_aa;
            // Sway amplitude is 0.07 rad; at tick 10, sin(4.5) * 0.07 ≈ -0.068.
            float sway = MathHelper.func_76126_a(tick * 0.45F) * 0.07F;

            float sRightArmX = -2.45F + sway - lean * 0.35F;
            float sRightArmY = 0.22F + lean * 0.25F;
            float sLeftArmX = -2.55F - sway + lean * 0.35F;
            float sLeftArmY = -0.22F + lean * 0.25F;
            float sArmZ = -lean * 0.1F;
            float sRightLegX = 0.3F + sway * 0.6F + lean * 0.15F;
            float sLeftLegX = -0.18F - sway * 0.6F + lean * 0.15F;

            // Blend weight from the slide pose toward the wall-jump pose.
            float w = Math.min(1.0F, jump * 1.6F);

            // Arms.
            model.field_178723_h.field_78795_f = lerp(model.field_178723_h.field_78795_f, lerp(sRightArmX, 0.85F, w), factor);
            model.field_178723_h.field_78796_g = lerp(model.field_178723_h.field_78796_g, lerp(sRightArmY, -0.2F, w), factor);
            model.field_178723_h.field_78808_h = lerp(model.field_178723_h.field_78808_h, lerp(sArmZ, 0.45F, w), factor);
            model.field_178724_i.field_78795_f = lerp(model.field_178724_i.field_78795_f, lerp(sLeftArmX, 0.7F, w), factor);
            model.field_178724_i.field_78796_g = lerp(model.field_178724_i.field_78796_g, lerp(sLeftArmY, 0.2F, w), factor);
            model.field_178724_i.field_78808_h = lerp(model.field_178724_i.field_78808_h, lerp(sArmZ, -0.45F, w), factor);

            // Legs hang and bend forward, ending knee-up in the jump pose.
            model.field_178721_j.field_78795_f = lerp(model.field_178721_j.field_78795_f, lerp(sRightLegX, -1.05F, w), factor);
            model.field_178722_k.field_78795_f = lerp(model.field_178722_k.field_78795_f, lerp(sLeftLegX, 0.6F, w), factor);
            // Leg Y and Z angles have no jump target; they follow lean through the whole blend.
            model.field_178721_j.field_78796_g = lerp(model.field_178721_j.field_78796_g, 0.08F + lean * 0.12F, factor);
            model.field_178722_k.field_78796_g = lerp(model.field_178722_k.field_78796_g, -0.08F + lean * 0.12F, factor);
            model.field_178721_j.field_78808_h = lerp(model.field_178721_j.field_78808_h, lean * 0.1F, factor);
            model.field_178722_k.field_78808_h = lerp(model.field_178722_k.field_78808_h, lean * 0.1F, factor);

            // Body twists toward the wall, then straightens for the wall jump.
            model.field_78115_e.field_78796_g = lerp(model.field_78115_e.field_78796_g, lerp(0.06F + lean * 0.3F, 0.0F, w), factor);
            model.field_78115_e.field_78795_f = lerp(model.field_78115_e.field_78795_f, lerp(0.1F, -0.2F, w), factor);
            model.field_78115_e.field_78808_h = lerp(model.field_78115_e.field_78808_h, lerp(-lean * 0.22F, 0.0F, w), factor);
            // Head turns to look at the wall / ahead in the jump.
            model.field_78116_c.field_78795_f = lerp(model.field_78116_c.field_78795_f, lerp(-0.2F + sway, 0.12F, w), factor);
            // Added rather than blended, and scaled by slide only, so the existing head yaw is
            // kept and this turn fades out in a pure jump.
            model.field_78116_c.field_78796_g += lean * 0.3F * slide;

            // Keep the outer layers (headwear, and for ModelPlayer also the
            // sleeves, pants and jacket) in line with the pose.
            if (model instanceof ModelPlayer) {
                copyWear((ModelPlayer) model);
            } else if (model.field_178720_f != null) {
                copyAngles(model.field_178720_f, model.field_78116_c);
            }
        } catch (Throwable ignored) {
            // Never let a pose glitch affect rendering.
        }
    }

    /**
     * Copies the posed limb angles from the main player model onto its
     * outer-layer (wear) renderers. Each field is resolved once, and every
     * copy is guarded so a failure can only cost the outer layer, never a frame.
     */
    private static void copyWear(ModelPlayer model) {
        // First call only; a failed lookup is never retried.
        if (!wearLookupDone) {
            wearLookupDone = true;

            leftArmwearField = findWearField("bipedLeftArmwear", "field_178734_a");
            rightArmwearField = findWearField("bipedRightArmwear", "field_178732_b");
            leftLegwearField = findWearField("bipedLeftLegwear", "field_178733_c");
            rightLegwearField = findWearField("bipedRightLegwear", "field_178731_d");
            bodyWearField = findWearField("bipedBodyWear", "field_178730_v");
        }

        // A null field from the lookup skips just that layer.
        copy(leftArmwearField, model, model.field_178724_i);
        copy(rightArmwearField, model, model.field_178723_h);
        copy(leftLegwearField, model, model.field_178722_k);
        copy(rightLegwearField, model, model.field_178721_j);
        copy(bodyWearField, model, model.field_78115_e);
        if (model.field_178720_f != null) {
            copyAngles(model.field_178720_f, model.field_78116_c);
        }
    }

    // Tries the MCP name first, then the SRG name; returns null if neither is found.
    private static Field findWearField(String mcpName, String srgName) {
        Field found = null;
        try {
            // If the first name can't be found the helper throws, and the second name is tried.
            found = ObfuscationReflectionHelper.findField(ModelPlayer.class, mcpName);
        } catch (Throwable ignored) {
            try {
                found = ObfuscationReflectionHelper.findField(ModelPlayer.class, srgName);
            } catch (Throwable alsoIgnored) {
                found = null;
            }
        }
        if (found != null) {
            try {
                // A failure here is ignored; a later get that fails is swallowed in copy.
                found.setAccessible(true);
            } catch (Throwable ignored) {
            }
        }
        return found;
    }

    private static void copy(Field field, ModelPlayer model, ModelRenderer base) {
        if (field == null) {
            return;
        }
        try {
            Object wear = field.get(model);
            // Any other value, including null, leaves the layer unchanged.
            if (wear instanceof ModelRenderer) {
                copyAngles((ModelRenderer) wear, base);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Copies only these three angle fields; nothing else on target changes.
     */
    private static void copyAngles(ModelRenderer target, ModelRenderer source) {
        target.field_78795_f = source.field_78795_f;
        target.field_78796_g = source.field_78796_g;
        target.field_78808_h = source.field_78808_h;
    }

    /**
     * Not clamped; factor 0 returns current, 1 returns target. Example: lerp(2, 4, 0.25) = 2.5.
     */
    private static float lerp(float current, float target, float factor) {
        return current + (target - current) * factor;
    }
}
