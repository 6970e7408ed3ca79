// Stand-in for the Bukkit API: the sounds the example scenarios use.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, UI_TOAST_CHALLENGE_COMPLETE }
