package com.lannevo.wallgrab.common;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * Stateless wall-grab logic: wall search, per-block grab durations, slide/jump
 * vectors and lean factor.
 *
 * All positions are "world coordinates" (Entity.posX etc).
 */
public final class WallGrabLogic {

	private WallGrabLogic() {}

	// ---------- tuning ----------
	/** Default grab duration, ~1 second (20 ticks). */
	public static final int DEFAULT_GRAB_TICKS = 20;
	public static final int LEAVES_GRAB_TICKS = 160;   // leaves: ~8 sec
	public static final int WOOD_GRAB_TICKS = 60;      // planks/logs: ~3 sec
	public static final int DIRT_GRAB_TICKS = 40;      // dirt/grass: ~2 sec
	public static final int GLASS_ICE_GRAB_TICKS = 10; // glass/ice: ~0.5 sec

	/** Slide speed (blocks/tick) ~ 0.8 blocks/sec. */
	public static final double SLIDE_SPEED = -0.04;
	/** Wall-detection reach. */
	public static final double WALL_REACH = 0.85;
	/** Cooldown ticks before a new grab is possible. */
	public static final int REGRAB_COOLDOWN_TICKS = 10;
	/** To grab a wall, the player must be falling at least this fast (blocks/tick). Above = rising. */
	public static final double FALLING_MIN_SPEED = -0.02;

	/** Pose-in animation length (ms). */
	public static final int POSE_IN_MS = 120;
	/** Pose-out animation length (ms). */
	public static final int POSE_OUT_MS = 300;
	/** Slide speed multiplier for fast sliding. */
	public static final double SNEAK_SLIDE_MULTIPLIER = 3.0;

	public static final double WALL_JUMP_UP = 0.46;
	public static final double WALL_JUMP_PUSH = 0.38;
	public static final int POSE_JUMP_MS = 300;

	/** Minimum drop (in blocks) to the floor below for a grab to be worthwhile. */
	public static final double MIN_GRAB_DROP = 4.0;
	/** Constant horizontal push toward the wall while sliding. */
	public static final double WALL_PRESS_SPEED = 0.07;

	// ---------- look direction ----------

	/** Horizontal look direction from yaw only (where the camera faces, minus pitch). */
	public static Vec3d lookDirection(Entity player) {
		double yaw = Math.toRadians(player.field_70177_z);
		// Yaw 0 gives (0, 0, 1); yaw 90 gives (-1, 0, 0).
		return new Vec3d(-Math.sin(yaw), 0, Math.cos(yaw)).func_72432_b();
	}

	// ---------- fall detection ----------

	/**
	 * True if the player is airborne and moving down faster than
	 * {@link #FALLING_MIN_SPEED} (not rising/jumping).
	 */
	public static boolean isFalling(Entity player) {
		// The vertical speed must be below -0.02, so hovering at the apex of a jump does not
		// count.
		return !player.field_70122_E && player.field_70181_x < FALLING_MIN_SPEED;
	}

	/**
	 * True if the player is on the ground or a solid, non-air block sits
	 * directly below the player's feet (probed 0.55 blocks down).
	 */
	public static boolean hasGroundBelow(Entity player) {
		if (player.field_70122_E) {
			return true;
		}
		World world = player.field_70170_p;
		BlockPos pos = new BlockPos(
				player.field_70165_t, player.field_70163_u - 0.55, player.field_70161_v);
		if (!world.func_175667_e(pos)) {
			return false;
		}
		IBlockState state = world.func_180495_p(pos);
		return !state.func_177230_c().isAir(state, world, pos)
				&& state.func_185890_d(world, pos) != Block.field_185506_k;
	}

	/**
	 * True if the first solid block below the player (checking up to 8 blocks
	 * down) is at least {@link #MIN_GRAB_DROP} blocks beneath the player's feet,
	 * or if no solid block is found in that range.
	 */
	public static boolean isFloorFarBelow(Entity player) {
		World world = player.field_70170_p;
		// Example: posY 70.3 gives floorUnder 69, the block just under the feet. The scan covers y
		// 69 down to 62.
		int floorUnder = (int) Math.floor(player.field_70163_u) - 1;
		for (int i = 0; i < 8; i++) {
			BlockPos pos =
					new BlockPos(player.field_70165_t, floorUnder - i, player.field_70161_v);
			if (!world.func_175667_e(pos)) {
				continue;
			}
			IBlockState state = world.func_180495_p(pos);
			if (!state.func_177230_c().isAir(state, world, pos)
					&& state.func_185890_d(world, pos) != Block.field_185506_k) {
				// Measured to the top face of the hit block. A block at y 65 (i = 4) gives 70.3 -
				// 66 = 4.3, which is at least 4, so the floor counts as far.
				double drop = player.field_70163_u - (floorUnder - i + 1);
				return drop >= MIN_GRAB_DROP;
			}
		}
		// No solid loaded block within 8 blocks also counts as far.
		return true;
	}

	// ---------- wall detection based on look direction ----------

	/** Returns a block state in the look direction within grab reach, or null if none. */
	public static IBlockState findWallBlock(Entity player) {
		World world = player.field_70170_p;
		Vec3d look = lookDirection(player);
		double px = player.field_70165_t;
		double py = player.field_70163_u;
		double pz = player.field_70161_v;

		// Scan several distances along the look direction, each at several heights
		// from just above the feet up to head level.
		double[] levelOffsets = {0.4, 0.9, 1.4, 1.75};
		// Probes at distances 0.3, 0.45, 0.6 and 0.75. The next step, 0.9, is past the bound, so
		// WALL_REACH itself is never probed. The nearest distance is checked at all heights before
		// moving farther out, and the first hit wins.
		for (double distance = 0.3; distance <= 0.851; distance += 0.15) {
			for (double offset : levelOffsets) {
				BlockPos pos = new BlockPos(px + look.field_72450_a * distance, py + offset,
						pz + look.field_72449_c * distance);
				// Positions failing the world check are skipped rather than counted as wall.
				if (world.func_175667_e(pos)) {
					IBlockState state = world.func_180495_p(pos);
					// A hit needs a non-air block whose box differs from Block.field_185506_k; the
					// same test is used in the floor probes.
					if (!state.func_177230_c().isAir(state, world, pos)
							&& state.func_185890_d(world, pos) != Block.field_185506_k) {
						return state;
					}
				}
			}
		}
		return null;
	}

	/** Like findWallBlock but returns the world position instead of the state; null if no wall. */
	public static BlockPos findWallPos(Entity player) {
		World world = player.field_70170_p;
		Vec3d look = lookDirection(player);
		double px = player.field_70165_t;
		double py = player.field_70163_u;
		double pz = player.field_70161_v;

		double[] levelOffsets = {0.4, 0.9, 1.4, 1.75};
		// This scan must stay identical to findWallBlock. Grab duration uses the state, while lean
		// and slide use this position, so any difference would make them describe different
		// blocks.
		for (double distance = 0.3; distance <= 0.851; distance += 0.15) {
			for (double offset : levelOffsets) {
				BlockPos pos = new BlockPos(px + look.field_72450_a * distance, py + offset,
						pz + look.field_72449_c * distance);
				if (world.func_175667_e(pos)) {
					IBlockState state = world.func_180495_p(pos);
					if (!state.func_177230_c().isAir(state, world, pos)
							&& state.func_185890_d(world, pos) != Block.field_185506_k) {
						return pos;
					}
				}
			}
		}
		return null;
	}

	public static boolean isWallInFront(Entity player) {
		return findWallBlock(player) != null;
	}

	// ---------- lean factor: hand leaning relative to nearest wall ----------

	/**
	 * Lean of the arm relative to the nearest wall, from the player's yaw vs the
	 * direction to the wall: 0 = hand dead ahead, ± = angled. Negative = wall
	 * lies to the right, positive = to the left. Clamped to [-1, 1].
	 */
	public static float leanFactor(Entity player) {
		BlockPos wall = findWallPos(player);
		if (wall == null) {
			return 0f;
		}
		double dx = wall.func_177958_n() + 0.5 - player.field_70165_t;
		double dz = wall.func_177952_p() + 0.5 - player.field_70161_v;
		double len = Math.sqrt(dx * dx + dz * dz);
		// Guards the division when the wall centre is horizontally on top of the player.
		if (len < 1e-4) {
			return 0f;
		}
		dx /= len;
		dz /= len;
		Vec3d look = lookDirection(player);
		// cross product on Y axis: negative if wall direction is "left" of look.
		double cross = dz * look.field_72450_a - dx * look.field_72449_c;
		// The 1.6 gain saturates at |cross| = 0.625, about 39° between look and wall direction.
		// Example: look (0, 0, 1) with the wall at (1, 0, 0) gives cross -1 and lean 1.
		float lean = (float) (-cross * 1.6);
		return lean < -1f ? -1f : Math.min(lean, 1f);
	}

	/** Wall Jump: up + push AWAY from wall = look direction, 180° flipped. */
	public static Vec3d wallJumpVelocity(Entity player) {
		Vec3d look = lookDirection(player);
		// Horizontal push is 0.38 opposite the look direction, and vertical is always 0.46.
		return new Vec3d(-look.field_72450_a * WALL_JUMP_PUSH, WALL_JUMP_UP, -look.field_72449_c * WALL_JUMP_PUSH);
	}

	/** Downward slide speed; fast sliding is 3x faster. */
	public static double slideSpeed(boolean fast) {
		// -0.12 is SLIDE_SPEED times SNEAK_SLIDE_MULTIPLIER written out, so changing either
		// constant does not change it.
		return fast ? -0.12 : SLIDE_SPEED;
	}

	/**
	 * Velocity applied while sliding down a grabbed wall: a constant downward
	 * slide speed plus a small horizontal push toward the wall.
	 */
	public static Vec3d slideVelocity(Entity player, boolean fast) {
		// Push toward the wall block's center if one is found, otherwise along the look direction.
		BlockPos wallPos = findWallPos(player);
		double pushX;
		double pushZ;
		if (wallPos != null) {
			pushX = wallPos.func_177958_n() + 0.5 - player.field_70165_t;
			pushZ = wallPos.func_177952_p() + 0.5 - player.field_70161_v;
		} else {
			Vec3d look = lookDirection(player);
			pushX = look.field_72450_a;
			pushZ = look.field_72449_c;
		}
		double len = Math.sqrt(pushX * pushX + pushZ * pushZ);
		// With no usable direction the push is zero, leaving only the vertical slide.
		if (len > 1e-4) {
			pushX = (pushX / len) * WALL_PRESS_SPEED;
			pushZ = (pushZ / len) * WALL_PRESS_SPEED;
		} else {
			pushX = 0;
			pushZ = 0;
		}
		return new Vec3d(pushX, slideSpeed(fast), pushZ);
	}

	// ---------- grab duration depending on block type ----------

	/** Which block is grabbed -> how long you stay stuck; 0 if no wall. */
	public static int grabDurationTicks(Entity player) {
		IBlockState state = findWallBlock(player);
		return state == null ? 0 : grabDurationTicks(state);
	}

	public static int grabDurationTicks(IBlockState state) {
		// A null state gives 20 ticks, while the Entity overload returns 0 when no wall is found.
		if (state == null) {
			return DEFAULT_GRAB_TICKS;
		}
		String path = wallName(state);
		Material mat = state.func_185904_a();

		// First match wins in the order leaves, glass/ice, wood, dirt. A block matching several
		// tiers gets the earlier one.
		if (mat == Material.field_151584_j || path.contains("leaves")) {
			return LEAVES_GRAB_TICKS;
		}
		if (mat == Material.field_151592_s || mat == Material.field_151588_w
				|| path.contains("glass") || path.contains("ice")) {
			return GLASS_ICE_GRAB_TICKS;
		}
		if (mat == Material.field_151575_d || isWood(path)) {
			return WOOD_GRAB_TICKS;
		}
		if (mat == Material.field_151578_c || isDirt(path)) {
			return DIRT_GRAB_TICKS;
		}
		return DEFAULT_GRAB_TICKS;
	}

	/** Registry path of the block, or an empty string if unknown. */
	public static String wallName(IBlockState state) {
		if (state == null) {
			return "";
		}
		ResourceLocation rl = Block.field_149771_c.func_177774_c(state.func_177230_c());
		// An empty path matches none of the name tests, so only the material decides.
		return rl == null ? "" : rl.func_110623_a();
	}

	private static boolean isWood(String path) {
		return path.contains("planks") || path.contains("log") || path.contains("wood");
	}

	private static boolean isDirt(String path) {
		return path.contains("dirt") || path.contains("grass") || path.contains("podzol")
				|| path.contains("mycelium");
	}
}
