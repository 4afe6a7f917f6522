package com.lannevo.wallgrab.logic;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Pure, side-agnostic wall-grab rules.
 *
 * Everything in here is deterministic maths and Minecraft's own block
 * queries. It touches no networking, so the same logic can run on the
 * client and on the server.
 */
public final class WallGrabLogic {

	/** Fixed grab durations, by wall material. */
	public static final int DEFAULT_GRAB_TICKS = 20;
	public static final int LEAVES_GRAB_TICKS = 160;
	public static final int WOOD_GRAB_TICKS = 60;
	public static final int DIRT_GRAB_TICKS = 40;
	public static final int GLASS_ICE_GRAB_TICKS = 10;

	/** Normal downward slide speed while grabbed. */
	public static final double SLIDE_SPEED = -0.04;

	/** How far in front of the player we test for a wall, in blocks. */
	public static final double WALL_REACH = 0.85;

	/** Ticks after losing a wall before you can catch another one. */
	public static final int REGRAB_COOLDOWN_TICKS = 10;

	/** How fast you have to be falling to catch a wall, in blocks per tick. */
	public static final double FALLING_MIN_SPEED = -0.02;

	/** Pose transition timing, in milliseconds. */
	public static final int POSE_IN_MS = 120;
	public static final int POSE_OUT_MS = 300;

	/** Fast slide: this many times faster than the normal slide. */
	public static final double SNEAK_SLIDE_MULTIPLIER = 3.0;

	/** Wall jump impulse: upward component and push away from the wall. */
	public static final double WALL_JUMP_UP = 0.46;
	public static final double WALL_JUMP_PUSH = 0.38;

	/** How long the pose blends into its jump-launch frame after a wall jump. */
	public static final int POSE_JUMP_MS = 300;

	/** Horizontal speed that keeps a sliding player pressed against the wall. */
	public static final double WALL_PRESS_SPEED = 0.07;

	private WallGrabLogic() {
	}

	/** Horizontal unit vector the player is looking toward. */
	public static Vec3 lookDirection(Player player) {
		// Minecraft yaw 0 faces +Z and grows clockwise seen from above, so yaw 90 gives (-1, 0, 0)
		// and yaw 180 gives (0, 0, -1).
		double yaw = Math.toRadians(player.getYRot());
		return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw)).normalize();
	}

	/** True the instant a player is both airborne and actually sinking. */
	public static boolean isFalling(Player player) {
		// The check is strictly below -0.02, so the top of a jump, where vertical speed passes
		// near zero, does not count as falling.
		return !player.onGround() && player.getDeltaMovement().y < FALLING_MIN_SPEED;
	}

	/**
	 * True if the player is on the ground or anything solid is just under
	 * the player's feet.
	 */
	public static boolean hasGroundBelow(Player player) {
		if (player.onGround()) return true;
		Level level = player.level();
		// Probes 0.55 below the feet, which finds ground up to about half a block down while the
		// player is still airborne. BlockPos.containing floors each coordinate.
		BlockPos below = BlockPos.containing(player.getX(), player.getY() - 0.55, player.getZ());
		BlockState state = level.getBlockState(below);
		return !state.isAir() && !state.getCollisionShape(level, below).isEmpty();
	}

	/**
	 * Scans a grid of points in front of the player; returns the block
	 * found on the first solid hit (air and non-colliding blocks ignored),
	 * or null if none.
	 */
	public static BlockState findWallBlock(Player player) {
		Level level = player.level();
		Vec3 dir = lookDirection(player);
		double baseX = player.getX(), baseY = player.getY(), baseZ = player.getZ();

		double[] heights = {0.4, 0.9, 1.4, 1.75};
		// Distances are 0.3, 0.45, 0.6 and 0.75. The 0.001 slack keeps float drift from dropping a
		// step that lands exactly on WALL_REACH. Nearer points and lower heights are tried first,
		// so the first hit is the closest, lowest block.
		for (double dist = 0.3; dist <= WALL_REACH + 0.001; dist += 0.15) {
			for (double h : heights) {
				BlockPos pos = BlockPos.containing(baseX + dir.x * dist, baseY + h, baseZ + dir.z * dist);
				BlockState state = level.getBlockState(pos);
				// Air is skipped before asking for its collision shape. Blocks without a collision
				// shape are passed over as well.
				if (state.isAir()) continue;
				if (!state.getCollisionShape(level, pos).isEmpty()) {
					return state;
				}
			}
		}
		return null;
	}

	/**
	 * The block position {@link #findWallBlock} would find, using the
	 * identical point grid, or null if none.
	 */
	public static BlockPos findWallPos(Player player) {
		Level level = player.level();
		Vec3 dir = lookDirection(player);
		double baseX = player.getX(), baseY = player.getY(), baseZ = player.getZ();

		// This grid must stay identical to the one in findWallBlock. Otherwise the block used for
		// leaning and pressing would differ from the one that sets the grab time.
		double[] heights = {0.4, 0.9, 1.4, 1.75};
		for (double dist = 0.3; dist <= WALL_REACH + 0.001; dist += 0.15) {
			for (double h : heights) {
				BlockPos pos = BlockPos.containing(baseX + dir.x * dist, baseY + h, baseZ + dir.z * dist);
				BlockState state = level.getBlockState(pos);
				if (state.isAir()) continue;
				if (!state.getCollisionShape(level, pos).isEmpty()) {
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
	 * How far (and which way) the player should lean, clamped to -1..1.
	 *
	 * Derived from the cross product of the look vector and the direction
	 * to the wall block, so it tails off to zero when facing the wall
	 * square on.
	 */
	public static float leanFactor(Player player) {
		BlockPos wall = findWallPos(player);
		if (wall == null) return 0f;

		double toX = wall.getX() + 0.5 - player.getX();
		double toZ = wall.getZ() + 0.5 - player.getZ();
		double len = Math.sqrt(toX * toX + toZ * toZ);
		// When the player stands exactly over the block centre there is no direction, so there is
		// no lean.
		if (len < 1.0E-4) return 0f;
		toX /= len;
		toZ /= len;

		Vec3 look = lookDirection(player);
		// Vertical part of the cross product: 0 when facing the block centre, ±1 when it is
		// straight to the side. The 1.6 gain saturates once |cross| reaches 0.625, about 39
		// degrees off centre.
		double cross = toZ * look.x - toX * look.z;
		float lean = (float) (-cross * 1.6);
		return lean < -1.0f ? -1.0f : Math.min(lean, 1.0f);
	}

	/** The velocity a wall jump launches you with: up, and away from the wall. */
	public static Vec3 wallJumpVelocity(Player player) {
		Vec3 look = lookDirection(player);
		// Pushes against the look direction, not away from the found block. Looking along +Z gives
		// (0, 0.46, -0.38).
		return new Vec3(-look.x * WALL_JUMP_PUSH, WALL_JUMP_UP, -look.z * WALL_JUMP_PUSH);
	}

	/** Downward slide speed; the fast slide is three times the normal one. */
	public static double slideSpeed(boolean fast) {
		// -0.12 equals SLIDE_SPEED times SNEAK_SLIDE_MULTIPLIER, so change them together.
		return fast ? -0.12 : SLIDE_SPEED;
	}

	/**
	 * Slide velocity: the vertical speed comes from {@link #slideSpeed}, and
	 * a small fixed horizontal push toward the wall block (or along the look
	 * direction when no wall block is found) keeps the player pressed
	 * against the wall face.
	 */
	public static Vec3 slideVelocity(Player player, boolean fast) {
		BlockPos wall = findWallPos(player);

		double toX, toZ;
		if (wall != null) {
			toX = wall.getX() + 0.5 - player.getX();
			toZ = wall.getZ() + 0.5 - player.getZ();
		} else {
			Vec3 look = lookDirection(player);
			toX = look.x;
			toZ = look.z;
		}
		double len = Math.sqrt(toX * toX + toZ * toZ);

		// Only the direction is kept. The press is always WALL_PRESS_SPEED, 0.07, however far away
		// the block centre is.
		if (len > 1.0E-4) {
			toX = toX / len * WALL_PRESS_SPEED;
			toZ = toZ / len * WALL_PRESS_SPEED;
		} else {
			toX = 0.0;
			toZ = 0.0;
		}

		return new Vec3(toX, slideSpeed(fast), toZ);
	}

	/**
	 * How long this grab gets to hold for, by the material the player is
	 * touching at this moment.
	 */
	public static int grabDurationTicks(Player player) {
		return grabDurationTicks(findWallBlock(player));
	}

	public static int grabDurationTicks(BlockState touched) {
		// Checks run in order and the first match wins, so leaves are tested before wood and dirt.
		// Substrings of the lowercased description id also match blocks outside the tags. Any id
		// containing "ice" or "glass" gets the short grab.
		if (touched == null)                               return DEFAULT_GRAB_TICKS;
		if (touched.is(BlockTags.LEAVES) || has(touched, "leaves")) return LEAVES_GRAB_TICKS;
		if (touched.is(BlockTags.PLANKS) || has(touched, "planks")
			|| has(touched, "_log") || has(touched, "_wood")) return WOOD_GRAB_TICKS;
		if (has(touched, "dirt") || has(touched, "grass_block")
			|| has(touched, "podzol") || has(touched, "mycelium")) return DIRT_GRAB_TICKS;
		if (has(touched, "glass") || has(touched, "ice"))  return GLASS_ICE_GRAB_TICKS;
		return DEFAULT_GRAB_TICKS;
	}

	/** Human-readable name like "minecraft:spruce_planks", for on-screen info. */
	public static String describe(BlockState state) {
		if (state == null) return "nothing";
		// Turns "block.minecraft.spruce_planks" into "minecraft:spruce_planks". Every "block." is
		// removed and every remaining dot becomes a colon.
		return state.getBlock().getDescriptionId().replace("block.", "").replace('.', ':');
	}

	private static boolean has(BlockState state, String needle) {
		// Locale.ROOT keeps lowercasing independent of the system language.
		return state.getBlock().getDescriptionId().toLowerCase(Locale.ROOT).contains(needle);
	}
}
