/*
 * Declares every block of the mod in one deferred register and, for each block, registers an item
 * of the same name in ItemRegistry.CBITEMS. Static fields initialize top to bottom, and each one
 * calls a helper that queues the block and its item together. Books share bookProperties and pick
 * an item class by helper, bookcases share bookcaseProperties, and the card catalogs come from a
 * loop over drawer counts. Nothing is created until register is called with an event bus, after
 * which each DeferredBlock resolves to its block.
 */
package com.ixlevio.bibliomania.Blocks;

import com.ixlevio.bibliomania.Blocks.BarterBook.BarterBookBlock;
import com.ixlevio.bibliomania.Blocks.BarterBook.BarterBookItem;
import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.Book.BookItem;
import com.ixlevio.bibliomania.Blocks.Book.DeathBookBlock;
import com.ixlevio.bibliomania.Blocks.Book.TintableBookBlock;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlock;
import com.ixlevio.bibliomania.Blocks.Bookcase.HalfBookcaseBlock;
import com.ixlevio.bibliomania.Blocks.BreakfastBook.BreakfastBookBlock;
import com.ixlevio.bibliomania.Blocks.BreakfastBook.BreakfastBookItem;
import com.ixlevio.bibliomania.Blocks.BuilderBook.BuilderBookBlock;
import com.ixlevio.bibliomania.Blocks.BuilderBook.BuilderBookItem;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlock;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlockEntity;
import com.ixlevio.bibliomania.Blocks.CompactingBook.CompactingBookBlock;
import com.ixlevio.bibliomania.Blocks.CompactingBook.CompactingBookItem;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookBlock;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookItem;
import com.ixlevio.bibliomania.Blocks.Deposit.StorageAccessPointBlock;
import com.ixlevio.bibliomania.Blocks.Deposit.StorageDepositBlock;
import com.ixlevio.bibliomania.Blocks.Detector.StorageDetectorBlock;
import com.ixlevio.bibliomania.Blocks.EssenceBook.EssenceBookBlock;
import com.ixlevio.bibliomania.Blocks.EssenceBook.EssenceBookItem;
import com.ixlevio.bibliomania.Blocks.Lectern.ReadingLecternBlock;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlock;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookBlock;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookItem;
import com.ixlevio.bibliomania.Blocks.Requestor.StorageDispenserBlock;
import com.ixlevio.bibliomania.Blocks.Requestor.StorageRequestorBlock;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookBlock;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookItem;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookBlock;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookItem;
import com.ixlevio.bibliomania.Items.ItemRegistry;
import com.ixlevio.bibliomania.ServerConfig;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class BlockRegistry
{
    /**
     * Entries only queue up here; calling get on a DeferredBlock before the register event has
     * fired has nothing to return.
     */
    public static final DeferredRegister.Blocks BCBLOCKS = DeferredRegister.createBlocks("bibliomania");

    /**
     * Across the plain books the first number doubles from 8 for grass to 256 for boss, while the
     * second stays 8.
     */
    public static final DeferredBlock<BookBlock> GRASS_BOOK = registerBook(
            "grass_book",
            props -> new BookBlock(bookProperties(props, SoundType.GRASS), 8, 8));
    public static final DeferredBlock<TintableBookBlock> WOOL_BOOK = registerBook(
            "wool_book",
            props -> new TintableBookBlock(bookProperties(props, SoundType.WOOL), 16, 8));
    public static final DeferredBlock<TintableBookBlock> LEATHER_BOOK = registerBook(
            "leather_book",
            props -> new TintableBookBlock(bookProperties(props, SoundType.WOOD), 32, 8));
    public static final DeferredBlock<BookBlock> PHANTOM_BOOK = registerBook(
            "phantom_book",
            props -> new BookBlock(bookProperties(props, SoundType.WOOL), 64, 8));
    public static final DeferredBlock<BookBlock> SHULKER_BOOK = registerBook(
            "shulker_book",
            props -> new BookBlock(bookProperties(props, SoundType.BONE_BLOCK), 128, 8));
    public static final DeferredBlock<BookBlock> BOSS_BOOK = registerBook(
            "boss_book",
            props -> new BookBlock(bookProperties(props, SoundType.SCULK), 256, 8));
    /**
     * The death book takes no numbers.
     */
    public static final DeferredBlock<DeathBookBlock> DEATH_BOOK = registerBook(
            "death_book",
            props -> new DeathBookBlock(bookProperties(props, SoundType.SOUL_SAND)));
    /**
     * The mob book and every book from here down uses its own helper so that its item gets a
     * matching item class.
     */
    public static final DeferredBlock<MobBookBlock> MOB_BOOK = registerMobBook(
            "mob_book",
            props -> new MobBookBlock(bookProperties(props, SoundType.WOOD)));
    /**
     * Capacity is passed as an IntSupplier such as ServerConfig::fluidCapacity rather than as an
     * int, so no config value is read here during class initialization.
     */
    public static final DeferredBlock<StorageBookBlock> FLUID_BOOK = registerStorageBook(
            "fluid_book", TransportTypes.FLUIDS, ServerConfig::fluidCapacity);
    public static final DeferredBlock<StorageBookBlock> EXPERIENCE_BOOK = registerStorageBook(
            "experience_book", TransportTypes.EXPERIENCE, ServerConfig::experienceCapacity);
    public static final DeferredBlock<StorageBookBlock> ENERGY_BOOK = registerStorageBook(
            "energy_book", TransportTypes.ENERGY, ServerConfig::energyCapacity);
    public static final DeferredBlock<CompactingBookBlock> COMPACTING_BOOK = registerCompactingBook(
            "compacting_book",
            props -> new CompactingBookBlock(bookProperties(props, SoundType.WOOD)));
    public static final DeferredBlock<CropBookBlock> CROP_BOOK = registerCropBook(
            "crop_book",
            props -> new CropBookBlock(bookProperties(props, SoundType.GRASS)));
    public static final DeferredBlock<VillagerBookBlock> VILLAGER_BOOK = registerVillagerBook(
            "villager_book",
            props -> new VillagerBookBlock(bookProperties(props, SoundType.WOOD)));
    public static final DeferredBlock<BarterBookBlock> BARTER_BOOK = registerBarterBook(
            "barter_book",
            props -> new BarterBookBlock(bookProperties(props, SoundType.WOOD)));
    public static final DeferredBlock<EssenceBookBlock> ESSENCE_BOOK = registerEssenceBook(
            "essence_book",
            props -> new EssenceBookBlock(bookProperties(props, SoundType.WOOD)));
    public static final DeferredBlock<BreakfastBookBlock> BREAKFAST_BOOK = registerBreakfastBook(
            "breakfast_book",
            props -> new BreakfastBookBlock(bookProperties(props, SoundType.WOOD)));
    public static final DeferredBlock<BuilderBookBlock> BUILDER_BOOK = registerBuilderBook(
            "builder_book",
            props -> new BuilderBookBlock(bookProperties(props, SoundType.WOOD)));

    /**
     * Both bookcase sizes share bookcaseProperties.
     */
    public static final DeferredBlock<BookcaseBlock> BOOKCASE = registerBlock(
            "bookcase",
            props -> new BookcaseBlock(bookcaseProperties(props)));
    public static final DeferredBlock<HalfBookcaseBlock> HALF_BOOKCASE = registerBlock(
            "half_bookcase",
            props -> new HalfBookcaseBlock(bookcaseProperties(props)));

    /**
     * Emits light level 15 in every state and, unlike the bookcases, is not set to ignite from
     * lava.
     */
    public static final DeferredBlock<LibraryControllerBlock> LIBRARY_CONTROLLER = registerBlock(
            "library_controller",
            props -> new LibraryControllerBlock(props
                    .strength(2.5f)
                    .sound(SoundType.CHISELED_BOOKSHELF)
                    .lightLevel((state) -> 15)
                    .noOcclusion()));

    // One card catalog block per drawer count, from 1 to 16.
    public static final List<DeferredBlock<CardCatalogBlock>> CARD_CATALOGS = registerCardCatalogs();

    /**
     * Runs as CARD_CATALOGS initializes, after BCBLOCKS, which it needs, is already set.
     */
    private static List<DeferredBlock<CardCatalogBlock>> registerCardCatalogs()
    {
        List<DeferredBlock<CardCatalogBlock>> catalogs = new ArrayList<>();
        // The bound is inclusive, so the names run from card_catalog_1 to card_catalog_ plus
        // MAX_DRAWERS, and each one also gets a block item.
        for (int drawers = 1; drawers <= CardCatalogBlockEntity.MAX_DRAWERS; drawers++) {
            // The lambda runs later and needs an effectively final value; capturing drawers itself
            // would not compile because the loop changes it.
            final int size = drawers;
            catalogs.add(registerBlock(
                    "card_catalog_" + size,
                    props -> new CardCatalogBlock(props
                            .strength(2.5f)
                            .sound(SoundType.CHISELED_BOOKSHELF)
                            .noOcclusion()
                            .ignitedByLava(),
                            size)));
        }
        // List.copyOf returns an unmodifiable list, so callers cannot add or remove catalogs.
        return List.copyOf(catalogs);
    }

    /**
     * Same strength and sound as the storage deposit, but with no variant flag.
     */
    public static final DeferredBlock<ReadingLecternBlock> READING_LECTERN = registerBlock(
            "reading_lectern",
            props -> new ReadingLecternBlock(props
                    .strength(2.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()));

    // Storage deposit in its normal and full variants, plus the detector and access point.
    public static final DeferredBlock<StorageDepositBlock> STORAGE_DEPOSIT = registerBlock(
            "storage_deposit",
            props -> new StorageDepositBlock(props
                    .strength(2.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava(), false));

    /**
     * Unlike the normal deposit this variant omits noOcclusion, and it passes true as the variant
     * flag.
     */
    public static final DeferredBlock<StorageDepositBlock> STORAGE_DEPOSIT_FULL = registerBlock(
            "storage_deposit_full",
            props -> new StorageDepositBlock(props
                    .strength(2.5f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava(), true));

    /**
     * requiresCorrectToolForDrops means this stone block drops itself only when mined with a
     * suitable tool.
     */
    public static final DeferredBlock<StorageDetectorBlock> STORAGE_DETECTOR = registerBlock(
            "storage_detector",
            props -> new StorageDetectorBlock(props
                    .strength(3.5f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.STONE)));

    /**
     * Same properties as the detector.
     */
    public static final DeferredBlock<StorageAccessPointBlock> STORAGE_ACCESS_POINT = registerBlock(
            "storage_access_point",
            props -> new StorageAccessPointBlock(props
                    .strength(3.5f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.STONE)));

    // Storage requestor and dispenser.
    public static final DeferredBlock<StorageRequestorBlock> STORAGE_REQUESTOR = registerBlock(
            "storage_requestor",
            props -> new StorageRequestorBlock(props
                    .strength(3.5f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.STONE)));

    /**
     * Same properties as the requestor.
     */
    public static final DeferredBlock<StorageDispenserBlock> STORAGE_DISPENSER = registerBlock(
            "storage_dispenser",
            props -> new StorageDispenserBlock(props
                    .strength(3.5f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.STONE)));

    /**
     * Bookcases break faster than the library controller and catalogs (1.5 against 2.5), let light
     * through and catch fire from lava.
     */
    private static BlockBehaviour.Properties bookcaseProperties(BlockBehaviour.Properties props)
    {
        return props
                .strength(1.5f)
                .sound(SoundType.CHISELED_BOOKSHELF)
                .noOcclusion()
                .ignitedByLava();
    }

    // The books built on BookBlock.
    public static final List<DeferredBlock<? extends BookBlock>> BOOKS = List.of(
            GRASS_BOOK, WOOL_BOOK, LEATHER_BOOK, PHANTOM_BOOK, SHULKER_BOOK, BOSS_BOOK,
            DEATH_BOOK, BREAKFAST_BOOK, BUILDER_BOOK);

    // Books cannot be broken by mining (hardness -1) and resist explosions.
    private static BlockBehaviour.Properties bookProperties(BlockBehaviour.Properties props, SoundType type)
    {
        // pushReaction NORMAL lets pistons move a placed book, even though the book cannot be
        // mined.
        return props
                .strength(-1.0f, 3600000.0F)
                .sound(type)
                .noOcclusion()
                .pushReaction(PushReaction.NORMAL);
    }


    /**
     * General helper for blocks whose item is a plain BlockItem; the block and its item share the
     * same registry name.
     */
    private static <T extends Block> DeferredBlock<T> registerBlock(String name, Function<BlockBehaviour.Properties, T> func)
    {
        DeferredBlock<T> toReturn = BCBLOCKS.registerBlock(name, func);
        registerBlockItem(name, toReturn);
        return toReturn;
    }
    private static <T extends Block> void registerBlockItem(String name, DeferredBlock<T> block)
    {
        // block.get() sits inside the item factory because the block does not exist until its
        // registry fires; useBlockDescriptionPrefix makes the item use the block's translation
        // key.
        ItemRegistry.CBITEMS.registerItem(name, (props) -> new BlockItem(block.get(), props.useBlockDescriptionPrefix()));
    }

    /**
     * Each book helper from here on has this same shape and differs only in the item class; all
     * book items stack to 1.
     */
    private static <T extends Block> DeferredBlock<T> registerCompactingBook(String name, Function<BlockBehaviour.Properties, T> func)
    {
        DeferredBlock<T> toReturn = BCBLOCKS.registerBlock(name, func);
        ItemRegistry.CBITEMS.registerItem(name, (props) -> new CompactingBookItem(toReturn.get(), props.useBlockDescriptionPrefix().stacksTo(1)));
        return toReturn;
    }

    /**
     * Used by the plain, tintable and death books, which all get a BookItem.
     */
    private static <T extends Block> DeferredBlock<T> registerBook(String name, Function<BlockBehaviour.Properties, T> func)
    {
        DeferredBlock<T> toReturn = BCBLOCKS.registerBlock(name, func);
        ItemRegistry.CBITEMS.registerItem(name, (props) -> new BookItem(toReturn.get(), props.useBlockDescriptionPrefix().stacksTo(1)));
        return toReturn;
    }

    private static <T extends Block> DeferredBlock<T> registerBreakfastBook(String name, Function<BlockBehaviour.Properties, T> func)
    {
        DeferredBlock<T> toReturn = BCBLOCKS.registerBlock(name, func);
        // Also gives the item a lore line keyed item.bibliomania.<name>.lore, which for this book
        // is item.bibliomania.breakfast_book.lore.
        ItemRegistry.CBITEMS.registerItem(name, (props) -> new BreakfastBookItem(toReturn.get(), props.useBlockDescriptionPrefix().stacksTo(1).component(DataComponents.LORE, new ItemLore(List.of(Component.translatable("item.bibliomania." + name + ".lore"))))));
        return toReturn;
    }

    private static <T extends Block> DeferredBlock<T> registerBuilderBook(String name, Function<BlockBehaviour.Properties, T> func)
    {
        DeferredBlock<T> toReturn = BCBLOCKS.registerBlock(name, func);
        ItemRegistry.CBITEMS.registerItem(name, (props) -> new BuilderBookItem(toReturn.get(), props.useBlockDescriptionPrefix().stacksTo(1)));
        return toReturn;
    }

    /**
     * Gives the mob book a MobBookItem.
     */
    private static <T extends Block> DeferredBlock<T> registerMobBook(String name, Function<BlockBehaviour.Properties, T> func)
    {
        DeferredBlock<T> toReturn = BCBLOCKS.registerBlock(name, func);
        ItemRegistry.CBITEMS.registerItem(name, (props) -> new MobBookItem(toReturn.get(), props.useBlockDescriptionPrefix().stacksTo(1)));
        return toReturn;
    }

    /**
     * Gives the essence book an EssenceBookItem.
     */
    private static <T extends Block> DeferredBlock<T> registerEssenceBook(String name, Function<BlockBehaviour.Properties, T> func)
    {
        DeferredBlock<T> toReturn = BCBLOCKS.registerBlock(name, func);
        ItemRegistry.CBITEMS.registerItem(name, (props) -> new EssenceBookItem(toReturn.get(), props.useBlockDescriptionPrefix().stacksTo(1)));
        return toReturn;
    }

    /**
     * Gives the crop book a CropBookItem.
     */
    private static <T extends Block> DeferredBlock<T> registerCropBook(String name, Function<BlockBehaviour.Properties, T> func)
    {
        DeferredBlock<T> toReturn = BCBLOCKS.registerBlock(name, func);
        ItemRegistry.CBITEMS.registerItem(name, (props) -> new CropBookItem(toReturn.get(), props.useBlockDescriptionPrefix().stacksTo(1)));
        return toReturn;
    }

    /**
     * Gives the villager book a VillagerBookItem.
     */
    private static <T extends Block> DeferredBlock<T> registerVillagerBook(String name, Function<BlockBehaviour.Properties, T> func)
    {
        DeferredBlock<T> toReturn = BCBLOCKS.registerBlock(name, func);
        ItemRegistry.CBITEMS.registerItem(name, (props) -> new VillagerBookItem(toReturn.get(), props.useBlockDescriptionPrefix().stacksTo(1)));
        return toReturn;
    }

    /**
     * Gives the barter book a BarterBookItem.
     */
    private static <T extends Block> DeferredBlock<T> registerBarterBook(String name, Function<BlockBehaviour.Properties, T> func)
    {
        DeferredBlock<T> toReturn = BCBLOCKS.registerBlock(name, func);
        ItemRegistry.CBITEMS.registerItem(name, (props) -> new BarterBookItem(toReturn.get(), props.useBlockDescriptionPrefix().stacksTo(1)));
        return toReturn;
    }

    /**
     * Public and, unlike the other helpers, builds the block itself, always with book properties
     * and wood sound, from the transport type and capacity suppliers.
     */
    public static DeferredBlock<StorageBookBlock> registerStorageBook(String name, Supplier<? extends TransportType<?>> type, IntSupplier capacity)
    {
        DeferredBlock<StorageBookBlock> toReturn = BCBLOCKS.registerBlock(name,
                (props) -> new StorageBookBlock(bookProperties(props, SoundType.WOOD), type, capacity));
        ItemRegistry.CBITEMS.registerItem(name, (props) -> new StorageBookItem(toReturn.get(), props.useBlockDescriptionPrefix().stacksTo(1)));
        return toReturn;
    }

    public static void register(IEventBus eventBus)
    {
        // Attaches the queued blocks to the bus so they are created when the registry event fires;
        // until then every DeferredBlock above stays unresolved.
        BCBLOCKS.register(eventBus);
    }

}
