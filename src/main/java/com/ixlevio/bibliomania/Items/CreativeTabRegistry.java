/*
 * Registers a single creative tab for bibliomania and fills it in a fixed order: storage books at
 * each page count, the special books, library and reading blocks, every card catalog, the storage
 * network blocks, then the material items. Storage book entries carry empty paged contents made by
 * book, while the rest are plain stacks. register must be given the mod event bus for the tab to
 * be created.
 */
package com.ixlevio.bibliomania.Items;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlock;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.registry.MowLibDataComponents;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CreativeTabRegistry {
    /**
     * Tabs registered here get ids in the bibliomania namespace, so this tab is
     * bibliomania:bibliomania.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "bibliomania");

    /**
     * The icon and contents are lambdas, so the blocks they read from BlockRegistry are looked up
     * only when the tab is built or drawn, not when this field is initialized.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> BIBLIOMANIA_TAB =
            TABS.register("bibliomania", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.bibliomania"))
                    .icon(() -> new ItemStack(BlockRegistry.LEATHER_BOOK.get()))
                    .displayItems((parameters, output) -> {

                        // Storage books in each page count they come in
                        for (int pages : List.of(8, 12))
                            output.accept(book(BlockRegistry.GRASS_BOOK.get(), pages));

                        // Each better cover adds the next larger page count: grass has 2 variants
                        // up to 12 pages and boss has 7 up to 64, for 2+3+4+5+6+7 = 27 storage
                        // book entries in all.
                        for (int pages : List.of(8, 12, 16))
                            output.accept(book(BlockRegistry.WOOL_BOOK.get(), pages));

                        for (int pages : List.of(8, 12, 16, 24))
                            output.accept(book(BlockRegistry.LEATHER_BOOK.get(), pages));

                        for (int pages : List.of(8, 12, 16, 24, 32))
                            output.accept(book(BlockRegistry.PHANTOM_BOOK.get(), pages));

                        for (int pages : List.of(8, 12, 16, 24, 32, 48))
                            output.accept(book(BlockRegistry.SHULKER_BOOK.get(), pages));

                        for (int pages : List.of(8, 12, 16, 24, 32, 48, 64))
                            output.accept(book(BlockRegistry.BOSS_BOOK.get(), pages));

                        // Books from here on have no page count variants and are added as plain
                        // stacks without a paged contents component.
                        output.accept(BlockRegistry.DEATH_BOOK.get());
                        output.accept(BlockRegistry.BREAKFAST_BOOK.get());
                        output.accept(BlockRegistry.BUILDER_BOOK.get());
                        output.accept(BlockRegistry.COMPACTING_BOOK.get());
                        output.accept(BlockRegistry.MOB_BOOK.get());
                        output.accept(BlockRegistry.ESSENCE_BOOK.get());
                        output.accept(BlockRegistry.VILLAGER_BOOK.get());
                        output.accept(BlockRegistry.BARTER_BOOK.get());
                        output.accept(BlockRegistry.CROP_BOOK.get());
                        output.accept(BlockRegistry.FLUID_BOOK.get());
                        output.accept(BlockRegistry.EXPERIENCE_BOOK.get());
                        output.accept(BlockRegistry.ENERGY_BOOK.get());

                        output.accept(BlockRegistry.BOOKCASE.get());
                        output.accept(BlockRegistry.HALF_BOOKCASE.get());
                        output.accept(BlockRegistry.READING_LECTERN.get());
                        output.accept(BlockRegistry.LIBRARY_CONTROLLER.get());
                        // Every registered card catalog gets its own entry, in list order.
                        for (DeferredBlock<CardCatalogBlock> catalog : BlockRegistry.CARD_CATALOGS)
                            output.accept(catalog.get());

                        output.accept(BlockRegistry.STORAGE_DEPOSIT.get());
                        output.accept(BlockRegistry.STORAGE_DEPOSIT_FULL.get());
                        output.accept(BlockRegistry.STORAGE_ACCESS_POINT.get());
                        output.accept(BlockRegistry.STORAGE_DETECTOR.get());
                        output.accept(BlockRegistry.STORAGE_REQUESTOR.get());
                        output.accept(BlockRegistry.STORAGE_DISPENSER.get());

                        // Materials come last, in the order of ItemRegistry.MATERIALS.
                        for (DeferredItem<? extends Item> item : ItemRegistry.MATERIALS)
                            output.accept(item.get());

                    })
                    .build());

    /**
     * A stack of the given book with empty paged contents of the given page count.
     */
    private static ItemStack book(ItemLike book, int pages)
    {
        ItemStack stack = new ItemStack(book);
        // Stacks of one book differ only by this component, which keeps each page count a separate
        // entry in the tab; for example, book(LEATHER_BOOK, 24) holds PagedContents.empty(24).
        stack.set(MowLibDataComponents.PAGED_CONTENTS.get(), PagedContents.empty(pages));
        return stack;
    }

    public static void register(IEventBus modEventBus) {
        // Without this call during mod setup the tab is never registered.
        TABS.register(modEventBus);
    }
}
