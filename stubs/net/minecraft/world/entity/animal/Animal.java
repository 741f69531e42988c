// Stand-in of Minecraft's Animal: breeding food, love and offspring.
package net.minecraft.world.entity.animal;

import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private final Set<String> foods;
    private int inLove;

    /** @param foods ids (minecraft namespace) of the items that breed this animal */
    protected Animal(EntityType<? extends Animal> type, Level level, String... foods) {
        super(type, level);
        this.foods = Set.of(foods);
        this.xpReward = 1 + level.getRandom().nextInt(3);
    }

    /**
     * Food is a fixed list of item ids here; Minecraft's animals each define their own food test.
     */
    public boolean isFood(ItemStack stack) {
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return !stack.isEmpty() && id.getNamespace().equals("minecraft") && foods.contains(id.getPath());
    }

    public boolean canFallInLove() { return inLove <= 0 && getAge() == 0; }

    public void setInLove() { inLove = 600; }

    public boolean isInLove() { return inLove > 0; }

    public boolean canMate(Animal other) {
        return other != this && other.getType() == getType() && isInLove() && other.isInLove();
    }

    /** Feeding breeding food: an adult falls in love, a baby grows a little. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!isFood(stack)) return InteractionResult.PASS;
        if (!isBaby() && canFallInLove()) setInLove();
        else if (isBaby()) setAge(Math.min(0, getAge() + (-getAge() / 10)));
        else return InteractionResult.PASS;
        if (!player.hasInfiniteMaterials()) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** Makes a baby with {@code partner} next to this animal; both parents wait 6000 ticks before breeding again. */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = getBreedOffspring(level, partner);
        if (child == null) return;
        child.setBaby(true);
        child.setPos(getX(), getY(), getZ());
        setAge(6000);
        partner.setAge(6000);
        inLove = 0;
        partner.inLove = 0;
        level.addFreshEntity(child);
        level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), 1 + getRandom().nextInt(7)));
    }

    @Override
    public void tick() {
        super.tick();
        if (getAge() != 0) inLove = 0;
        if (inLove > 0) inLove--;
        // Partners in love within eight blocks breed at once, checked every 20 ticks; in Minecraft
        // they first walk to each other under a breeding goal.
        if (isInLove() && tickCount % 20 == 0 && level() instanceof ServerLevel level) {
            for (Animal other : level.getEntitiesOfClass(Animal.class, getBoundingBox().inflate(8.0))) {
                if (canMate(other)) { spawnChildFromBreeding(level, other); break; }
            }
        }
    }
}
