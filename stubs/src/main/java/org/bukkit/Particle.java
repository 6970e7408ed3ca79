// Stand-in for the Bukkit API: the particles the example scenarios use.
package org.bukkit;

public enum Particle { HEART, FLAME }
