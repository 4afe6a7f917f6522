package com.lannevo.wallgrab.core;

import com.lannevo.wallgrab.client.WallGrabClient;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.MathHelper;

/**
 * Poses the biped model of a player that is currently grabbing a wall.
 * Overlay field lookups are cached per model class, and every failure is
 * swallowed so rendering is never interrupted.
 */
public final class PoseHook {
    private PoseHook() {}

    public static void apply(Object model, Object entity) {
        try {
            // Any other model or entity is left untouched.
            if (!(model instanceof ModelBiped) || !(entity instanceof EntityPlayer)) return;
            Entity player = (Entity) entity;
            if (!WallGrabClient.isGrabbing(player.func_145782_y())) return;
            ModelBiped m = (ModelBiped) model;

            // Idle sway driven by the entity's tick counter.
            float sway = MathHelper.func_76126_a(player.field_70173_aa * 0.45f) * 0.07f;

            // Pose: both arms raised overhead, legs slightly apart.
            m.field_178723_h.field_78795_f = -2.45f + sway;
            m.field_178723_h.field_78796_g = 0.22f;
            m.field_178723_h.field_78808_h = 0f;
            // Left arm takes the opposite sign of sway, so the arms alternate; sway stays within
            // about ±0.07 rad.
            m.field_178724_i.field_78795_f = -2.55f - sway;
            m.field_178724_i.field_78796_g = -0.22f;
            m.field_178724_i.field_78808_h = 0f;
            // Legs move at 0.6 of sway, at most about ±0.042 rad.
            m.field_178721_j.field_78795_f = 0.30f + sway * 0.6f;
            m.field_178722_k.field_78795_f = -0.18f - sway * 0.6f;
            m.field_178721_j.field_78796_g = 0.08f;
            m.field_178722_k.field_78796_g = -0.08f;
            m.field_78115_e.field_78796_g = 0.06f;
            m.field_78115_e.field_78795_f = 0.10f;
            m.field_78116_c.field_78795_f = -0.20f + sway;

            // Mirror onto the overlay parts, which only exist on some model
            // classes; the field lookup is cached per class.
            copyAngles(m, "field_178720_f", m.field_78116_c);
            copyAngles(m, "field_178730_v", m.field_78115_e);
            copyAngles(m, "field_178734_a", m.field_178724_i);
            copyAngles(m, "field_178732_b", m.field_178723_h);
            copyAngles(m, "field_178733_c", m.field_178722_k);
            copyAngles(m, "field_178731_d", m.field_178721_j);
        } catch (Throwable ignored) {
            // Never crash the render pass; worst case the player is slightly unposed.
        }
    }

    private static final Map<String, Field> WEAR_FIELDS = new HashMap<>();

    private static void copyAngles(ModelBiped m, String fieldName, ModelRenderer src) {
        try {
            Field f = wearField(m.getClass(), fieldName);
            if (f == null) return;
            ModelRenderer dst = (ModelRenderer) f.get(m);
            // The field can exist yet hold no part; nothing is copied then.
            if (dst == null) return;
            dst.field_78795_f = src.field_78795_f;
            dst.field_78796_g = src.field_78796_g;
            dst.field_78808_h = src.field_78808_h;
        } catch (Throwable ignored) { }
    }

    private static Field wearField(Class<?> cls, String fieldName) {
        // Keyed by class and field name, so each model subclass gets its own entry.
        String key = cls.getName() + '#' + fieldName;
        // A missing field is cached as null, so containsKey, not a null check on get, is what
        // stops the reflective lookup from repeating every frame.
        if (WEAR_FIELDS.containsKey(key)) return WEAR_FIELDS.get(key);
        Field f = null;
        try {
            // getField sees only public fields, inherited ones included.
            f = cls.getField(fieldName);
        } catch (NoSuchFieldException ignored) {
            // No such public field on this class; a null result is cached too.
        }
        WEAR_FIELDS.put(key, f);
        return f;
    }
}
