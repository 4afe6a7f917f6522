package com.lannevo.wallgrab_forge.logic;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Wall-grab decision logic. Only math and read-only world queries; nothing
 * here changes the world or the player.
 */
public final class WallGrabLogic {

    /**
     * Grab durations are in ticks at 20 per second: 160 is 8 s, 60 is 3 s, 40 is 2 s, 20 is 1 s
     * and 10 is half a second.
     */
    public static final int DEFAULT_GRAB_TICKS = 20;
    public static final int LEAVES_GRAB_TICKS = 160;
    public static final int WOOD_GRAB_TICKS = 60;
    public static final int DIRT_GRAB_TICKS = 40;
    public static final int GLASS_ICE_GRAB_TICKS = 10;

    /** Slide downward while clinging (slow). */
    public static final double SLIDE_SPEED = -0.04;
    /** Horizontal reach toward the wall to attach. */
    public static final double WALL_REACH = 0.85;
    /** Tick cooldown after any grab before re-grabbing. */
    public static final int REGRAB_COOLDOWN_TICKS = 10;
    /** Minimum downward speed to count as "falling" (tolerates fall jitter). */
    public static final double FALLING_MIN_SPEED = -0.02;

    /** Snappy arm-lift fade (ramp toward the grip pose). Client-only timing. */
    public static final int POSE_IN_MS = 120;
    /** Longer, softer release fade so the grip pose eases off instead of snapping. */
    public static final int POSE_OUT_MS = 300;
    /** The fast slide is this many times faster than the normal slide. */
    public static final double SNEAK_SLIDE_MULTIPLIER = 3.0;

    /** Wall-jump upward velocity — stronger than a normal jump (0.42). */
    public static final double WALL_JUMP_UP = 0.46;
    /** Horizontal push off the wall on a wall-jump. */
    public static final double WALL_JUMP_PUSH = 0.38;
    /** Smooth ease when leaving the wall-jump pose so it floats out, never snaps. */
    public static final int POSE_JUMP_MS = 300;

    /**
     * Minimum height of the open drop below the player: at least this many
     * blocks of nothing before the first solid block.
     */
    public static final double MIN_GRAB_DROP = 4.0;

    /** Horizontal speed toward the wall while sliding. */
    public static final double WALL_PRESS_SPEED = 0.07;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private WallGrabLogic() {}

    // ---- motion gating ----

    public static boolean isFalling(Player player) {
        // The threshold is below zero, so a small downward drift of -0.01 does not count as
        // falling.
        return !player.m_20096_() && player.m_20184_().f_82480_ < FALLING_MIN_SPEED;
    }

    public static boolean hasGroundBelow(Player player) {
        if (player.m_20096_()) {
            return true;
        }
        Level level = player.m_9236_();
        // Probes the block 0.55 below the player's position instead of the block the feet are in.
        BlockPos below = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.55, player.m_20189_());
        BlockState state = level.m_8055_(below);
        return !state.m_60795_() && !state.m_60812_(level, below).m_83281_();
    }

    /**
     * True when the gap below the player is at least {@link #MIN_GRAB_DROP}
     * blocks tall. Scans down up to 8 blocks for a solid floor.
     */
    public static boolean isFloorFarBelow(Player player) {
        Level level = player.m_9236_();
        // Math.floor before the cast keeps negative heights right: y = -0.5 floors to -1, where a
        // plain cast would give 0.
        int start = (int) Math.floor(player.m_20186_()) - 1;
        for (int i = 0; i < 8; i++) {
            BlockPos pos = BlockPos.m_274561_(player.m_20185_(), start - i, player.m_20189_());
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()) {
                // Worked example: y = 70.3 gives start 69. A floor at i = 2 is block 67, whose top
                // is 68, so the drop is 2.3, below 4.0, and this returns false.
                double floorTop = start - i + 1;
                return (player.m_20186_() - floorTop) >= MIN_GRAB_DROP;
            }
        }
        // No floor found within 8 blocks => open air below, always far.
        return true;
    }

    /** Horizontal look direction (no vertical component). */
    public static Vec3 lookDirection(Player player) {
        double yawRad = Math.toRadians(player.m_146908_());
        return new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad)).m_82541_();
    }

    // ---- wall detection ----

    /**
     * Scans forward from the player (toward the look direction) out to
     * {@link #WALL_REACH}. Returns the first collidable solid block state found,
     * or null.
     */
    public static BlockState findWallBlock(Player player) {
        Level level = player.m_9236_();
        Vec3 look = lookDirection(player);
        double px = player.m_20185_();
        double py = player.m_20186_();
        double pz = player.m_20189_();

        // With d at 0.3, 0.45, 0.6 and 0.75 this makes 16 probes. Each distance is checked at
        // every height before stepping further out, so the nearest column wins. The 0.001 allows
        // for rounding in the repeated d += 0.15.
        double[] heights = new double[] {0.4, 0.9, 1.4, 1.75};
        for (double d = 0.3; d <= WALL_REACH + 0.001; d += 0.15) {
            for (double h : heights) {
                BlockPos pos = BlockPos.m_274561_(px + look.f_82479_ * d, py + h, pz + look.f_82481_ * d);
                BlockState state = level.m_8055_(pos);
                if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()) {
                    return state;
                }
            }
        }
        return null;
    }

    /** The position of the wall block in front of the player, or null. */
    public static BlockPos findWallPos(Player player) {
        Level level = player.m_9236_();
        Vec3 look = lookDirection(player);
        double px = player.m_20185_();
        double py = player.m_20186_();
        double pz = player.m_20189_();

        // This must match the scan in findWallBlock. The position from here drives lean and slide
        // direction, while the state from there picks the grab duration, so different scans would
        // disagree about which block is the wall.
        double[] heights = new double[] {0.4, 0.9, 1.4, 1.75};
        for (double d = 0.3; d <= WALL_REACH + 0.001; d += 0.15) {
            for (double h : heights) {
                BlockPos pos = BlockPos.m_274561_(px + look.f_82479_ * d, py + h, pz + look.f_82481_ * d);
                BlockState state = level.m_8055_(pos);
                if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()) {
                    return pos;
                }
            }
        }
        return null;
    }

    public static boolean isWallInFront(Player player) {
        return findWallBlock(player) != null;
    }

    /**
     * Left/right lean in [-1,1] based on where the wall block sits relative to
     * the look direction; negative when the wall is to the player's right.
     * Returns 0 with no wall.
     */
    public static float leanFactor(Player player) {
        BlockPos wall = findWallPos(player);
        if (wall == null) {
            return 0.0f;
        }
        double toWallX = (wall.m_123341_() + 0.5) - player.m_20185_();
        double toWallZ = (wall.m_123343_() + 0.5) - player.m_20189_();
        double len = Math.sqrt(toWallX * toWallX + toWallZ * toWallZ);
        // Guards the division below when the player stands at the horizontal centre of the wall
        // block.
        if (len < 0.0001) {
            return 0.0f;
        }
        toWallX /= len;
        toWallZ /= len;

        Vec3 look = lookDirection(player);
        // 2D cross product in the horizontal plane: positive = wall is to the player's right.
        double cross = toWallZ * look.f_82479_ - toWallX * look.f_82481_;
        // Scaling by 1.6 before clamping means the lean reaches ±1 once |cross| is 0.625 or more.
        float lean = (float) (-cross * 1.6);
        if (lean < -1.0f) {
            lean = -1.0f;
        } else if (lean > 1.0f) {
            lean = 1.0f;
        }
        return lean;
    }

    // ---- motion / cooldown ----

    /**
     * Velocity applied when jumping off a wall: push up hard and off horizontally,
     * away from the wall (player looking along +look, so push goes backwards).
     */
    public static Vec3 wallJumpVelocity(Player player) {
        Vec3 look = lookDirection(player);
        // The horizontal push is always 0.38 long, because look is unit length.
        return new Vec3(-look.f_82479_ * WALL_JUMP_PUSH, WALL_JUMP_UP, -look.f_82481_ * WALL_JUMP_PUSH);
    }

    /**
     * Slide speed toward the ground: slow by default, three times faster when
     * the fast flag is set.
     */
    public static double slideSpeed(boolean fast) {
        // -0.12 equals SLIDE_SPEED × SNEAK_SLIDE_MULTIPLIER (-0.04 × 3). The literal does not
        // follow those constants if they change.
        return fast ? -0.12 : SLIDE_SPEED;
    }

    /**
     * Slide velocity: fall at {@link #slideSpeed} while nudging toward the wall
     * block at {@link #WALL_PRESS_SPEED}. Returns (vx, vy, vz).
     */
    public static Vec3 slideVelocity(Player player, boolean fast) {
        BlockPos wall = findWallPos(player);
        double hx;
        double hz;
        // With no wall found, the press falls back to the look direction, so the horizontal nudge
        // is always exactly 0.07 long or zero.
        if (wall != null) {
            hx = (wall.m_123341_() + 0.5) - player.m_20185_();
            hz = (wall.m_123343_() + 0.5) - player.m_20189_();
        } else {
            Vec3 look = lookDirection(player);
            hx = look.f_82479_;
            hz = look.f_82481_;
        }
        double len = Math.sqrt(hx * hx + hz * hz);
        if (len > 0.0001) {
            hx = hx / len * WALL_PRESS_SPEED;
            hz = hz / len * WALL_PRESS_SPEED;
        } else {
            hx = 0;
            hz = 0;
        }
        return new Vec3(hx, slideSpeed(fast), hz);
    }

    // ---- material durations ----

    /** Grab duration in ticks (20/sec) for whatever wall the player faces. */
    public static int grabDurationTicks(Player player) {
        return grabDurationTicks(findWallBlock(player));
    }

    public static int grabDurationTicks(BlockState state) {
        if (state == null) {
            return DEFAULT_GRAB_TICKS;
        }
        // Checks run in order and the first match wins. A name matching both leaves and wood gets
        // the leaves duration.
        if (state.m_204336_(BlockTags.f_13035_) || has(state, "leaves")) {
            return LEAVES_GRAB_TICKS;
        }
        if (state.m_204336_(BlockTags.f_13090_) || has(state, "planks")
                || has(state, "_log") || has(state, "_wood")) {
            return WOOD_GRAB_TICKS;
        }
        if (has(state, "dirt") || has(state, "grass_block")
                || has(state, "podzol") || has(state, "mycelium")) {
            return DIRT_GRAB_TICKS;
        }
        // These are plain substring tests, so any descriptor containing "glass" or "ice" anywhere,
        // even inside a longer word, gets the short duration.
        if (has(state, "glass") || has(state, "ice")) {
            return GLASS_ICE_GRAB_TICKS;
        }
        return DEFAULT_GRAB_TICKS;
    }

    /** Readable block name for chat/logs, e.g. "minecraft:stone" instead of "block.minecraft.stone". */
    public static String describe(BlockState state) {
        if (state == null) {
            return "nothing";
        }
        return state.m_60734_().m_7705_().replace("block.", "").replace('.', ':');
    }

    private static boolean has(BlockState state, String needle) {
        // Locale.ROOT keeps the lowercasing independent of the default locale, so the needles
        // always match the same names.
        return state.m_60734_().m_7705_().toLowerCase(Locale.ROOT).contains(needle);
    }
}
