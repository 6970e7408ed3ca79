// Stand-in for the Bukkit API: the entity types ServerEvent spawns.
package org.bukkit.entity;

public enum EntityType { FIREWORK_ROCKET }
