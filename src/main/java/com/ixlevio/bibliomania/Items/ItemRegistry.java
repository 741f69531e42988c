package com.ixlevio.bibliomania.Items;

import com.ixlevio.bibliomania.Atlas.AtlasItem;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's items. BlockRegistry also registers each block's item here while it initialises, so
 * nothing below may read BlockRegistry.
 */
public class ItemRegistry
{
    /**
     * Must stay the first field: BlockRegistry's static fields call into it while initialising.
     */
    public static final DeferredRegister.Items CBITEMS = DeferredRegister.createItems("bibliomania");

    public static final DeferredItem<BoneFolderItem> BONE_FOLDER = CBITEMS.registerItem(
            "bone_folder", props -> new BoneFolderItem(props.stacksTo(1)));
    public static final DeferredItem<LibraryQuillItem> LIBRARY_QUILL = CBITEMS.registerItem(
            "library_quill", props -> new LibraryQuillItem(props.stacksTo(1)));
    public static final DeferredItem<LibrarySealItem> LIBRARY_SEAL = CBITEMS.registerItem(
            "library_seal", props -> new LibrarySealItem(props.stacksTo(1)));
    public static final DeferredItem<PriorityScrollItem> PRIORITY_SCROLL = CBITEMS.registerItem(
            "priority_scroll", props -> new PriorityScrollItem(props.stacksTo(1)));
    /** A helmet made of the glasses' own armor material. */
    public static final DeferredItem<ReadingGlassesItem> READING_GLASSES = CBITEMS.registerItem(
            "reading_glasses", props -> new ReadingGlassesItem(props.humanoidArmor(ReadingGlassesItem.MATERIAL, ArmorType.HELMET)));
    public static final DeferredItem<AtlasItem> ATLAS = CBITEMS.registerItem(
            "atlas", props -> new AtlasItem(props.stacksTo(1)));
    /** The bonus drop of grass fiber plants cut with a knife. */
    public static final DeferredItem<Item> FIBERS_GRASS = CBITEMS.registerItem("fibers_grass", Item::new);
    /** Only an icon: the card catalog shows it for energy drawers. */
    public static final DeferredItem<Item> ENERGY_ICON = CBITEMS.registerItem("energy_icon", Item::new);

    /** Shown last in the creative tab, in this order. */
    public static final List<DeferredItem<? extends Item>> MATERIALS = List.of(
            BONE_FOLDER, LIBRARY_QUILL, LIBRARY_SEAL, PRIORITY_SCROLL, READING_GLASSES, ATLAS, FIBERS_GRASS);

    public static void register(IEventBus eventBus)
    {
        CBITEMS.register(eventBus);
    }
}
