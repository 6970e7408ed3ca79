// Stand-in for the Bukkit API: what ServerEvent makes a world do.
package org.bukkit;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface World {
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    Entity spawnEntity(Location location, EntityType type);
}
