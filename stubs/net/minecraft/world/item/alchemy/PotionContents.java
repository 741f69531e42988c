// Stand-in of Minecraft's PotionContents: which potion a bottle holds.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only the potion; Minecraft's also keeps a custom colour, custom effects and a custom name.
 */
public record PotionContents(Optional<Holder<Potion>> potion) {
    public static final Codec<PotionContents> CODEC = Potions.REGISTRY.holderByNameCodec().xmap(p -> new PotionContents(Optional.of(p)), c -> c.potion().orElseThrow());

    public boolean is(Holder<Potion> other) { return potion.isPresent() && potion.get().value() == other.value(); }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.of(potion)));
        return stack;
    }
}
