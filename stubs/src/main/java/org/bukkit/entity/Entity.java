// Stand-in for the Bukkit API: something spawned in a world.
package org.bukkit.entity;

public interface Entity {
}
