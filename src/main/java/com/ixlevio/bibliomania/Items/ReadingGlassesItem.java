/*
 * Defines a helmet item and the armor material it uses, which gives one point of defense and only
 * on the helmet slot. The material's asset key and the enchantment key are public constants for
 * other code to look up. The helmet's reading check is passed straight to ReadingSight, and its
 * tooltip adds two translated lines after the base item's own.
 */
package com.ixlevio.bibliomania.Items;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/** The Library Glasses - a helmet that lets its wearer read. */
public class ReadingGlassesItem extends Item
{
    /**
     * Registry key for the enchantment with this id, for lookups against the enchantment registry.
     */
    public static final ResourceKey<Enchantment> READING_GOGGLES = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("bibliomania", "reading_goggles"));

    /**
     * Must stay above MATERIAL: static fields initialize in textual order, so MATERIAL would
     * otherwise capture a null asset key.
     */
    public static final ResourceKey<EquipmentAsset> ASSET = ResourceKey.create(EquipmentAssets.ROOT_ID,
            Identifier.fromNamespaceAndPath("bibliomania", "reading_glasses"));
    /**
     * Base durability 7, which vanilla scales per armor type; enchantability 25, gold equip sound,
     * no toughness or knockback resistance, repaired with the gold-armor repair tag.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial(7, defense(), 25, SoundEvents.ARMOR_EQUIP_GOLD, 0.0F, 0.0F, ItemTags.REPAIRS_GOLD_ARMOR, ASSET);

    private static Map<ArmorType, Integer> defense()
    {
        Map<ArmorType, Integer> map = new EnumMap<>(ArmorType.class);
        // Every type gets an explicit 0 first, so slots other than the helmet read as 0 rather
        // than missing entries.
        for (ArmorType type : ArmorType.values()) map.put(type, 0);
        map.put(ArmorType.HELMET, 1);
        return map;
    }

    public ReadingGlassesItem(Properties properties)
    {
        super(properties);
    }

    public static boolean canRead(net.minecraft.world.entity.player.Player player)
    {
        // The result comes wholly from ReadingSight; this class adds no condition of its own.
        return com.ixlevio.mowlib.reading.ReadingSight.canRead(player);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, java.util.function.Consumer<Component> lines, TooltipFlag flag)
    {
        super.appendHoverText(stack, context, display, lines, flag);
        lines.accept(Component.translatable("tooltip.bibliomania.reading_glasses").withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.bibliomania.reading_glasses.hint").withStyle(ChatFormatting.DARK_GRAY));
    }
}
