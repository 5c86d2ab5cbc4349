// Stand-in for Minecraft's Level: a flat, empty world holding entities, and a record of the sounds played in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class Level implements LevelAccessor {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    public final boolean isClientSide;
    protected final List<Entity> entities = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    public record Sound(SoundEvent event, double x, double y, double z) {}

    public Level(boolean isClientSide) { this.isClientSide = isClientSide; }

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> e.isAlive() && e.getBoundingBox().intersects(box) && predicate.test(e))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * A negative distance still limits range here; in Minecraft it means no limit.
     */
    @Nullable
    public Player getNearestPlayer(Entity from, double distance) {
        return entities.stream().filter(e -> e instanceof Player && e.isAlive() && from.distanceToSqr(e) <= distance * distance)
                .map(Player.class::cast).min(Comparator.comparingDouble(from::distanceToSqr)).orElse(null);
    }

    @Nullable
    public Player getPlayerByUUID(UUID id) {
        return entities.stream().filter(e -> e instanceof Player && e.getUUID().equals(id)).map(Player.class::cast).findFirst().orElse(null);
    }

    /**
     * Only logged; except, source, volume and pitch are dropped, where Minecraft's server plays it
     * to nearby players.
     */
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(sound, x, y, z));
    }

    public HolderLookup.Provider registryAccess() { return REGISTRIES; }
}
