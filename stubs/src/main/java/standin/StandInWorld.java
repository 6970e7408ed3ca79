// Stand-in for a Minecraft server's world: particles and fireworks are printed as one line each.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

/**
 * Prints particles and fireworks as one line each; unlike Bukkit, it ignores the particle offsets
 * and extra, and the entity type.
 */
public class StandInWorld implements World {
    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        StandInServer.current.out("world: " + count + " " + particle + " particles at " + location);
    }

    /** Only fireworks are spawned by ServerEvent; the rocket is launched when its meta is set. */
    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return new Rocket(location);
    }

    private static class Rocket implements Firework, FireworkMeta {
        private final Location location;
        private final List<FireworkEffect> effects = new ArrayList<>();
        private int power;

        Rocket(Location location) {
            this.location = location;
        }

        @Override
        public FireworkMeta getFireworkMeta() { return this; }

        @Override
        public void setFireworkMeta(FireworkMeta meta) {
            // Ignores meta and prints this rocket's own effects and power.
            StandInServer.current.out("world: firework " + effects + " power " + power + " at " + location);
        }

        @Override
        public void addEffect(FireworkEffect effect) { effects.add(effect); }

        @Override
        public void setPower(int power) { this.power = power; }
    }
}
