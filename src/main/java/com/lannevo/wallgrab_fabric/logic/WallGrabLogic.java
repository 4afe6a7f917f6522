package com.lannevo.wallgrab_fabric.logic;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

/**
 * Wall grab rules: wall detection in front of the player, slide and
 * wall-jump velocities, body lean and grab duration per block.
 *
 * <p>The grab can be started against <em>any</em> solid block directly in
 * front of the player — there is no whitelist. The block only decides how
 * long you can grab it ({@link #grabDurationTicks}) and what is shown for
 * it ({@link #describe}).
 */
public final class WallGrabLogic {

    /** Grab ticks for an ordinary wall (1 second). */
    public static final int DEFAULT_GRAB_TICKS = 20;

    /**
     * Grab times at the 20 ticks per second implied by DEFAULT_GRAB_TICKS: 160 = 8 s, 60 = 3 s, 40
     * = 2 s. grabDurationTicks tests leaves, then wood, then dirt, and the first match wins.
     */
    public static final int LEAVES_GRAB_TICKS = 160;
    public static final int WOOD_GRAB_TICKS = 60;
    public static final int DIRT_GRAB_TICKS = 40;

    /**
     * Half a second. This is the only duration shorter than the default.
     */
    public static final int GLASS_ICE_GRAB_TICKS = 10;

    /** Blocks/tick the player slides down while grabbing. */
    public static final double SLIDE_SPEED = -0.04;

    /** How far in front of the player a wall is searched for. */
    public static final double WALL_REACH = 0.85;

    /**
     * Ticks, half of DEFAULT_GRAB_TICKS.
     */
    public static final int REGRAB_COOLDOWN_TICKS = 10;

    /** Vertical speed below which an airborne player counts as falling. */
    public static final double FALLING_MIN_SPEED = -0.02;

    /** Duration of the grab pose while entering / releasing. */
    public static final int POSE_IN_MS = 120;
    /**
     * Release takes longer than entering: 300 ms against 120 ms.
     */
    public static final int POSE_OUT_MS = 300;

    /** Factor by which the fast slide is quicker than the normal one. */
    public static final double SNEAK_SLIDE_MULTIPLIER = 3.0;

    /** Wall jump: up and off the wall. */
    public static final double WALL_JUMP_UP = 0.46;
    /**
     * Horizontal push, applied opposite the look direction. lookDirection is unit length, so the
     * horizontal speed off the wall is exactly 0.38.
     */
    public static final double WALL_JUMP_PUSH = 0.38;

    /** Duration of the jump-back animation (ms). */
    public static final int POSE_JUMP_MS = 300;

    /** Minimum drop to the floor below for {@link #isFloorFarBelow}. */
    public static final double MIN_GRAB_DROP = 4.0;

    /** Horizontal speed pressing the player toward the wall while sliding. */
    public static final double WALL_PRESS_SPEED = 0.07;

    private WallGrabLogic() {}

    /** Horizontal look direction (normalized) from the player's yaw. */
    public static class_243 lookDirection(class_1657 player) {
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0). Normalizing keeps the result at unit
        // length despite rounding.
        double rad = Math.toRadians(player.method_36454());
        return new class_243(-Math.sin(rad), 0.0, Math.cos(rad)).method_1029();
    }

    /**
     * A vertical speed between -0.02 and 0, such as at the top of a jump, does not count as a fall
     * yet.
     */
    public static boolean isFalling(class_1657 player) {
        // Airborne AND downward — an upward jump must never read as a fall.
        return !player.method_24828() && player.method_18798().field_1351 < FALLING_MIN_SPEED;
    }

    /**
     * Whether the player stands on solid ground: on the ground, or a block
     * with a collision shape just below the feet.
     */
    public static boolean hasGroundBelow(class_1657 player) {
        if (player.method_24828()) return true;
        class_1937 level = player.method_37908();
        // Probes 0.55 below the feet, so solid ground up to about half a block below still counts.
        // The block needs a non-empty collision shape, not just any non-air state.
        class_2338 under = class_2338.method_49637(
                player.method_23317(), player.method_23318() - 0.55, player.method_23321());
        class_2680 state = level.method_8320(under);
        return !state.method_26215() && !state.method_26220(level, under).method_1110();
    }

    /**
     * Whether the top of the first solid block below the player (searched up
     * to 8 blocks down) is at least {@link #MIN_GRAB_DROP} blocks away.
     */
    public static boolean isFloorFarBelow(class_1657 player) {
        class_1937 level = player.method_37908();
        // The scan starts at the block under the feet block. Example: y = 70.3 gives topY 69, and
        // blocks 69 down to 62 are scanned.
        int topY = (int) Math.floor(player.method_23318()) - 1;
        for (int depth = 0; depth < 8; depth++) {
            class_2338 pos = class_2338.method_49637(
                    player.method_23317(), topY - depth, player.method_23321());
            class_2680 state = level.method_8320(pos);
            if (state.method_26215() || state.method_26220(level, pos).method_1110()) {
                continue;
            }
            // A block at y 65 has its top at 66. A player at 70.3 has a drop of 4.3 ≥ 4, so this
            // returns true.
            double floorTop = topY - depth + 1;
            return player.method_23318() - floorTop >= MIN_GRAB_DROP;
        }
        // Nothing solid within 8 blocks also counts as far enough.
        return true; // no floor found within the scan
    }

    /** The wall block within arm's reach in the player's facing direction, or null. */
    public static class_2680 findWallBlock(class_1657 player) {
        class_1937 level = player.method_37908();
        class_243 dir = lookDirection(player);
        double wx = player.method_23317(), wy = player.method_23318(), wz = player.method_23321();
        // Distance is the outer loop, so the nearest column wins. Within one distance the lowest
        // sample height wins.
        double[] heights = {0.4, 0.9, 1.4, 1.75};
        // Samples d = 0.3, 0.45, 0.6 and 0.75. The next step, 0.9, is past WALL_REACH. The 0.001
        // absorbs rounding from repeated addition.
        for (double d = 0.3; d <= WALL_REACH + 0.001; d += 0.15) {
            for (double h : heights) {
                class_2338 pos = class_2338.method_49637(
                        wx + dir.field_1352 * d, wy + h, wz + dir.field_1350 * d);
                class_2680 state = level.method_8320(pos);
                // Air and states with an empty collision shape never count as a wall.
                if (!state.method_26215() && !state.method_26220(level, pos).method_1110()) {
                    return state;
                }
            }
        }
        return null;
    }

    /**
     * The position of the wall block in front of the player (the same scan
     * as findWallBlock, but returning the position), or null.
     */
    public static class_2338 findWallPos(class_1657 player) {
        // This scan must stay identical to findWallBlock. Otherwise lean and slide would aim at a
        // different block from the one that sets the grab duration.
        class_1937 level = player.method_37908();
        class_243 dir = lookDirection(player);
        double wx = player.method_23317(), wy = player.method_23318(), wz = player.method_23321();
        double[] heights = {0.4, 0.9, 1.4, 1.75};
        for (double d = 0.3; d <= WALL_REACH + 0.001; d += 0.15) {
            for (double h : heights) {
                class_2338 pos = class_2338.method_49637(
                        wx + dir.field_1352 * d, wy + h, wz + dir.field_1350 * d);
                class_2680 state = level.method_8320(pos);
                if (!state.method_26215() && !state.method_26220(level, pos).method_1110()) {
                    return pos;
                }
            }
        }
        return null;
    }

    /** Whether a solid block is within arm's reach in the player's facing direction. */
    public static boolean isWallInFront(class_1657 player) {
        return findWallBlock(player) != null;
    }

    /**
     * Body lean against the wall: −1..1, 0 when there is no wall. Taken from
     * the sideways offset of the wall block's center relative to the look
     * direction.
     */
    public static float leanFactor(class_1657 player) {
        class_2338 wall = findWallPos(player);
        if (wall == null) return 0f;
        double ox = wall.method_10263() + 0.5 - player.method_23317();
        double oz = wall.method_10260() + 0.5 - player.method_23321();
        double len = Math.sqrt(ox * ox + oz * oz);
        // When the player is over the block's center there is no direction, so this avoids
        // dividing by zero.
        if (len < 1.0E-4) return 0f;
        ox /= len;
        oz /= len;
        class_243 look = lookDirection(player);
        // The 2D cross product of look and wall direction: its sign gives the side. With ×1.6 and
        // the clamp, a sideways sine of 0.625 (about 39°) already gives full lean.
        double cross = oz * look.field_1352 - ox * look.field_1350;
        float lean = (float) (-cross * 1.6);
        if (lean < -1f) return -1f;
        return Math.min(lean, 1f);
    }

    /** Wall jump: up plus a push opposite to the look direction, off the wall. */
    public static class_243 wallJumpVelocity(class_1657 player) {
        class_243 look = lookDirection(player);
        return new class_243(-look.field_1352 * WALL_JUMP_PUSH, WALL_JUMP_UP, -look.field_1350 * WALL_JUMP_PUSH);
    }

    /** Downward slide speed for a grab (three times faster when fast). */
    public static double slideSpeed(boolean sneaking) {
        // -0.04 blocks per tick normally, -0.12 when sneaking.
        return sneaking ? SLIDE_SPEED * SNEAK_SLIDE_MULTIPLIER : SLIDE_SPEED;
    }

    /**
     * Grab slide velocity: down plus a slight press toward the wall. The
     * horizontal direction runs from the player to the wall block's center,
     * or along the look direction when no wall is found.
     */
    public static class_243 slideVelocity(class_1657 player, boolean sneaking) {
        class_2338 wall = findWallPos(player);
        double tx, tz;
        if (wall != null) {
            tx = wall.method_10263() + 0.5 - player.method_23317();
            tz = wall.method_10260() + 0.5 - player.method_23321();
        } else {
            class_243 look = lookDirection(player);
            tx = look.field_1352;
            tz = look.field_1350;
        }
        double len = Math.sqrt(tx * tx + tz * tz);
        // Same zero-length guard as in leanFactor. Without it the press direction would be NaN.
        if (len > 1.0E-4) {
            // Example: an offset of (3, 4) has length 5 and becomes (0.042, 0.056). The press
            // speed is always 0.07, whatever the distance.
            tx = tx / len * WALL_PRESS_SPEED;
            tz = tz / len * WALL_PRESS_SPEED;
        } else {
            tx = 0;
            tz = 0;
        }
        return new class_243(tx, slideSpeed(sneaking), tz);
    }

    /** Grab duration (ticks) for the wall in front of the player. */
    public static int grabDurationTicks(class_1657 player) {
        return grabDurationTicks(findWallBlock(player));
    }

    /**
     * Grab duration (ticks) for a block: by tag or name for leaves/wood/dirt,
     * short for glass/ice and the default second for everything else. Null
     * falls back to the default.
     */
    public static int grabDurationTicks(class_2680 state) {
        if (state == null) return DEFAULT_GRAB_TICKS;
        // Path only, without namespace, e.g. "oak_log". The contains checks match anywhere in it.
        String id = class_7923.field_41175.method_10221(state.method_26204()).method_12832();

        // Order decides the result: an id matching two groups gets the earlier, longer duration.
        // Glass and ice are checked last.
        if (state.method_26164(class_3481.field_15503) || id.contains("leaves")) return LEAVES_GRAB_TICKS;
        if (state.method_26164(class_3481.field_15471) || id.contains("planks")
                || id.contains("_log") || id.contains("_wood")) return WOOD_GRAB_TICKS;
        if (id.contains("dirt") || id.contains("grass_block") || id.contains("podzol")
                || id.contains("mycelium")) return DIRT_GRAB_TICKS;

        if (id.contains("glass") || id.contains("ice")) {
            return GLASS_ICE_GRAB_TICKS;
        }
        return DEFAULT_GRAB_TICKS;
    }

    /** The wall's block id for display — "minecraft:oak_log". */
    public static String describe(class_2680 state) {
        if (state == null) return "nothing";
        // Full id with namespace, unlike the bare path matched in grabDurationTicks.
        return class_7923.field_41175.method_10221(state.method_26204()).toString();
    }
}
