// Stand-in of Minecraft's Entity: only what Bibliomania calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }

    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private @Nullable RemovalReason removalReason;
    private @Nullable Component customName;
    private boolean shiftKeyDown;
    public boolean hurtMarked;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() { return level; }

    public EntityType<?> getType() { return type; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    /**
     * Stores any value, NaN included, while Minecraft's setter ignores an angle that is not
     * finite.
     */
    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = Math.clamp(xRot, -90F, 90F); }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    /**
     * Always 0.85 of the box height in this stub; Minecraft reads the eye height from the type's
     * dimensions, which some types set to another value.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }

    /** Unit vector of where the entity looks, from its pitch and yaw in degrees. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        Direction[] byYaw = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
        return byYaw[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    /** The block (or fluid) the entity looks at within {@code range}. */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        Vec3 end = eye.add(getLookAngle().scale(range));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public float getBbWidth() { return type.getDimensions().width(); }

    public float getBbHeight() { return type.getDimensions().height(); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public double distanceToSqr(Vec3 pos) {
        double dx = x - pos.x, dy = y - pos.y, dz = z - pos.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public boolean isRemoved() { return removalReason != null; }

    public boolean isAlive() { return !isRemoved(); }

    public boolean hasCustomName() { return customName != null; }

    public @Nullable Component getCustomName() { return customName; }

    public void setCustomName(@Nullable Component name) { this.customName = name; }

    public Component getName() { return customName != null ? customName : type.getDescription(); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    /**
     * Uses the level's generator, while in Minecraft each entity keeps its own RandomSource.
     */
    public RandomSource getRandom() { return level.getRandom(); }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Plays at the block position and even when the entity is silent; Minecraft's version
        // skips silent entities and uses the exact coordinates.
        level.playSound(null, blockPosition(), sound, getSoundSource(), volume, pitch);
    }

    /** One game tick: moves by the current motion, which then slows down. */
    public void tick() {
        tickCount++;
        // Moves with no collision or gravity, unlike Minecraft, where Entity.tick only runs the
        // base tick and movement is left to subclasses.
        if (deltaMovement.lengthSqr() > 1.0E-7) {
            setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
            deltaMovement = deltaMovement.scale(0.98);
        }
    }

    /** Damage on the server side; a plain entity takes none. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    /** What a player's click on this entity does by itself (after the EntityInteract event). */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Drops {@code stack} as an item entity at this entity (added to the level). */
    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        // No pickup delay is set here, while Minecraft gives the dropped item its default delay.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /** The value of a data component of this entity's look, or null. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> component) {
        return (T) (component == DataComponents.CUSTOM_NAME ? customName : componentValue(component));
    }

    public <T> void setComponent(DataComponentType<T> component, T value) {
        if (component == DataComponents.CUSTOM_NAME) customName = (Component) value;
        else applyComponent(component, value);
    }

    /** Subclass hooks for the components their look is made of. */
    protected @Nullable Object componentValue(DataComponentType<?> component) { return null; }

    protected void applyComponent(DataComponentType<?> component, Object value) {}
}
