/*
 * Declares the mod's block entity types in a single DeferredRegister, each pairing a constructor
 * reference with the blocks it may sit on. Each field is a Supplier that only resolves after
 * register has attached the register to the mod event bus and registration has run. The valid
 * blocks are looked up inside each lambda, so BlockRegistry's suppliers and the block registry are
 * read at registration time, not when this class loads. Block entities and blocks call these
 * suppliers to pass or compare their type; BarterBookBlock.getTicker, for example, checks against
 * BARTER_BOOK.get().
 */
package com.ixlevio.bibliomania.Blocks;

import com.ixlevio.bibliomania.Blocks.BarterBook.BarterBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.Book.BookBlockEntity;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlockEntity;
import com.ixlevio.bibliomania.Blocks.CompactingBook.CompactingBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.Deposit.StorageAccessPointBlockEntity;
import com.ixlevio.bibliomania.Blocks.Deposit.StorageDepositBlockEntity;
import com.ixlevio.bibliomania.Blocks.Detector.StorageDetectorBlockEntity;
import com.ixlevio.bibliomania.Blocks.EssenceBook.EssenceBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.Lectern.ReadingLecternBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.Requestor.StorageDispenserBlockEntity;
import com.ixlevio.bibliomania.Blocks.Requestor.StorageRequestorBlockEntity;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookBlock;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookBlockEntity;

import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class libBlockEntityRegistry
{
    /**
     * Every entry registers under the bibliomania namespace, so "book" becomes bibliomania:book
     * and so on.
     */
    public static final DeferredRegister<BlockEntityType<?>> CBBLOCKENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "bibliomania");

    /**
     * Every supplier in BlockRegistry.BOOKS is resolved into one array, so all of those book
     * blocks share one BookBlockEntity type; a book block left off that list is not listed as
     * valid for this type.
     */
    public static final Supplier<BlockEntityType<BookBlockEntity>> BOOK =
            CBBLOCKENTITIES.register("book",() -> new BlockEntityType<>(BookBlockEntity::new,
                    BlockRegistry.BOOKS.stream().map(Supplier::get).toArray(Block[]::new)));

    public static final Supplier<BlockEntityType<MobBookBlockEntity>> MOB_BOOK =
            CBBLOCKENTITIES.register("mob_book",() -> new BlockEntityType<>(MobBookBlockEntity::new, BlockRegistry.MOB_BOOK.get()));

    /**
     * Instead of a fixed list, this scans every registered block and keeps each StorageBookBlock,
     * so it depends on blocks already being registered when the lambda runs.
     */
    public static final Supplier<BlockEntityType<StorageBookBlockEntity>> STORAGE_BOOK =
            CBBLOCKENTITIES.register("storage_book",() -> new BlockEntityType<>(StorageBookBlockEntity::new,
                    BuiltInRegistries.BLOCK.stream().filter(block -> block instanceof StorageBookBlock).collect(Collectors.toSet())));

    public static final Supplier<BlockEntityType<CompactingBookBlockEntity>> COMPACTING_BOOK =
            CBBLOCKENTITIES.register("compacting_book",() -> new BlockEntityType<>(CompactingBookBlockEntity::new, BlockRegistry.COMPACTING_BOOK.get()));

    public static final Supplier<BlockEntityType<CropBookBlockEntity>> CROP_BOOK =
            CBBLOCKENTITIES.register("crop_book",() -> new BlockEntityType<>(CropBookBlockEntity::new, BlockRegistry.CROP_BOOK.get()));

    public static final Supplier<BlockEntityType<VillagerBookBlockEntity>> VILLAGER_BOOK =
            CBBLOCKENTITIES.register("villager_book",() -> new BlockEntityType<>(VillagerBookBlockEntity::new, BlockRegistry.VILLAGER_BOOK.get()));

    /**
     * BarterBookBlockEntity's constructor passes this type to its superclass, so a barter book
     * entity cannot be created before registration has run.
     */
    public static final Supplier<BlockEntityType<BarterBookBlockEntity>> BARTER_BOOK =
            CBBLOCKENTITIES.register("barter_book",() -> new BlockEntityType<>(BarterBookBlockEntity::new, BlockRegistry.BARTER_BOOK.get()));

    public static final Supplier<BlockEntityType<EssenceBookBlockEntity>> ESSENCE_BOOK =
            CBBLOCKENTITIES.register("essence_book",() -> new BlockEntityType<>(EssenceBookBlockEntity::new, BlockRegistry.ESSENCE_BOOK.get()));

    /**
     * Full and half bookcases share one block entity type.
     */
    public static final Supplier<BlockEntityType<BookcaseBlockEntity>> BOOKCASE =
            CBBLOCKENTITIES.register("bookcase",() -> new BlockEntityType<>(BookcaseBlockEntity::new, BlockRegistry.BOOKCASE.get(), BlockRegistry.HALF_BOOKCASE.get()));

    public static final Supplier<BlockEntityType<ReadingLecternBlockEntity>> READING_LECTERN =
            CBBLOCKENTITIES.register("reading_lectern",() -> new BlockEntityType<>(ReadingLecternBlockEntity::new, BlockRegistry.READING_LECTERN.get()));

    public static final Supplier<BlockEntityType<LibraryControllerBlockEntity>> LIBRARY_CONTROLLER =
            CBBLOCKENTITIES.register("library_controller",() -> new BlockEntityType<>(LibraryControllerBlockEntity::new, BlockRegistry.LIBRARY_CONTROLLER.get()));

    /**
     * All card catalog blocks from BlockRegistry.CARD_CATALOGS share one type, resolved the same
     * way as the books list.
     */
    public static final Supplier<BlockEntityType<CardCatalogBlockEntity>> CARD_CATALOG =
            CBBLOCKENTITIES.register("card_catalog",() -> new BlockEntityType<>(CardCatalogBlockEntity::new, BlockRegistry.CARD_CATALOGS.stream().map(Supplier::get).toArray(Block[]::new)));

    /**
     * The empty and full deposit blocks both carry StorageDepositBlockEntity under one type.
     */
    public static final Supplier<BlockEntityType<StorageDepositBlockEntity>> STORAGE_DEPOSIT =
            CBBLOCKENTITIES.register("storage_deposit",() -> new BlockEntityType<>(StorageDepositBlockEntity::new, BlockRegistry.STORAGE_DEPOSIT.get(), BlockRegistry.STORAGE_DEPOSIT_FULL.get()));

    public static final Supplier<BlockEntityType<StorageDetectorBlockEntity>> STORAGE_DETECTOR =
            CBBLOCKENTITIES.register("storage_detector",() -> new BlockEntityType<>(StorageDetectorBlockEntity::new, BlockRegistry.STORAGE_DETECTOR.get()));

    public static final Supplier<BlockEntityType<StorageAccessPointBlockEntity>> STORAGE_ACCESS_POINT =
            CBBLOCKENTITIES.register("storage_access_point",() -> new BlockEntityType<>(StorageAccessPointBlockEntity::new, BlockRegistry.STORAGE_ACCESS_POINT.get()));

    public static final Supplier<BlockEntityType<StorageRequestorBlockEntity>> STORAGE_REQUESTOR =
            CBBLOCKENTITIES.register("storage_requestor",() -> new BlockEntityType<>(StorageRequestorBlockEntity::new, BlockRegistry.STORAGE_REQUESTOR.get()));

    public static final Supplier<BlockEntityType<StorageDispenserBlockEntity>> STORAGE_DISPENSER =
            CBBLOCKENTITIES.register("storage_dispenser",() -> new BlockEntityType<>(StorageDispenserBlockEntity::new, BlockRegistry.STORAGE_DISPENSER.get()));

    /**
     * Must be called once with the mod event bus during setup; before that has happened and
     * registration has run, none of the suppliers above can resolve.
     */
    public static void register(IEventBus bus)
    {
        CBBLOCKENTITIES.register(bus);
    }

}
