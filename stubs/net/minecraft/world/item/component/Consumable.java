// Stand-in of Minecraft's Consumable: how long a stack takes to eat or drink, its animation and sound.
package net.minecraft.world.item.component;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemUseAnimation;

public record Consumable(float consumeSeconds, ItemUseAnimation animation, Holder<SoundEvent> sound) {
    public static final Consumable EAT = new Consumable(1.6F, ItemUseAnimation.EAT, SoundEvents.GENERIC_EAT);
}
