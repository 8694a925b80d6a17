// Stand-in for the Paper server: a mob's pathfinder. A target can be reached when both stand at
// the same block height and no solid block stands on the straight line between them at feet or
// head height.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;

public class Pathfinder {
    private final LivingEntity mob;

    public Pathfinder(LivingEntity mob) {
        this.mob = mob;
    }

    public PathResult findPath(LivingEntity target) {
        Location a = mob.getLocation(), b = target.getLocation();
        World w = a.getWorld();
        int dx = b.getBlockX() - a.getBlockX(), dz = b.getBlockZ() - a.getBlockZ(), y = a.getBlockY();
        int steps = Math.max(Math.abs(dx), Math.abs(dz));
        // Unlike Paper's, this stub reaches no target at another block height.
        boolean reach = y == b.getBlockY();
        for (int i = 0; reach && i <= steps; i++) {
            int x = a.getBlockX() + Math.round((float) dx * i / Math.max(1, steps)),
                    z = a.getBlockZ() + Math.round((float) dz * i / Math.max(1, steps));
            reach = !w.getBlockAt(x, y, z).isSolid() && !w.getBlockAt(x, y + 1, z).isSolid();
        }
        return new PathResult(reach);
    }

    public static class PathResult {
        private final boolean reach;

        PathResult(boolean reach) {
            this.reach = reach;
        }

        public boolean canReachFinalPoint() {
            return reach;
        }
    }
}
