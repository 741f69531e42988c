/*
 * Checks the mod after the single game launch TestGame shares across the test JVM: that the server
 * and client config specs are registered, that each kind of registry the mod fills has entries,
 * that a bus subscriber reacts, and that the creative tab and config files shape what the game
 * shows. Every registry lookup goes through id under the bibliomania namespace. The tests act on
 * one shared player, so a test that changes the player's hand or head puts it back. Expected
 * values come from the files TestGame writes before launch: breeding cooldown 1234, fluid capacity
 * 4000 and atlas offsets 10 and 20.
 */
package com.ixlevio.bibliomania;

import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Items.CreativeTabRegistry;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.Items.ItemRegistry;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.registry.MowLibDataComponents;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.junit.jupiter.api.Test;

/** G1-G4: the start, the registries, the creative tab and the configs. */
class StartTest
{
    /**
     * Launched once per JVM by TestGame and shared by every test class, so blocks placed in the
     * world and changes to the player carry over between tests.
     */
    private final StandInLauncher.Game game = TestGame.game();

    /**
     * Builds an identifier in the mod's namespace, so "grass_book" becomes bibliomania:grass_book.
     */
    private static Identifier id(String path)
    {
        return Identifier.fromNamespaceAndPath("bibliomania", path);
    }

    @Test
    void g1StartConstructsBothSidesRegistersConfigsAndSubscribers()
    {
        // Bibliomania registers the SERVER config and BibliomaniaClient the CLIENT one.
        ModContainer container = game.mods().get("bibliomania");
        // The check relies on ModConfig equality, so a config registered under another type, spec
        // or mod id makes it fail.
        assertTrue(container.getConfigs().contains(new ModConfig(ModConfig.Type.SERVER, ServerConfig.SPEC, "bibliomania")));
        assertTrue(container.getConfigs().contains(new ModConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "bibliomania")));

        // Every DeferredRegister was filled on the mod bus.
        assertNotNull(BuiltInRegistries.BLOCK.getValue(id("grass_book")));
        assertNotNull(BuiltInRegistries.ITEM.getValue(id("bone_folder")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id("bookcase")));
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id("priority")));
        // Reading these holders resolves them, so the tab and recipe registers are checked along
        // with the registries above.
        assertNotNull(CreativeTabRegistry.BIBLIOMANIA_TAB.get());
        assertNotNull(com.ixlevio.bibliomania.Items.RecipeRegistry.ATLAS_COPY.get());

        // A NeoForge-bus subscriber (PriorityEvents) is live: a book's tooltip shows its priority.
        ItemStack book = new ItemStack(BlockRegistry.GRASS_BOOK.get());
        // Setting the priority by hand makes the expected text known; the assertion only looks for
        // the digit, not a fixed wording, and prints all lines if it fails.
        book.set(DataComponentRegistry.PRIORITY.get(), 7);
        // An empty tooltip context with the shared player and the NORMAL flag, so advanced tooltip
        // lines are not asked for.
        List<Component> lines = book.getTooltipLines(Item.TooltipContext.EMPTY, game.player(), TooltipFlag.NORMAL);
        assertTrue(lines.stream().anyMatch(l -> l.getString().contains("7")), lines.toString());
    }

    @Test
    void g2EveryBlockHasItsItemAndBlockEntityType()
    {
        // A set, because several blocks may share one block entity type; only distinct types are
        // counted at the end.
        Set<BlockEntityType<?>> types = new HashSet<>();
        int blocks = 0;
        for (Identifier blockId : BuiltInRegistries.BLOCK.keySet())
        {
            // Vanilla blocks and other mods' blocks are in the same registry, so only this
            // namespace is counted.
            if (!blockId.getNamespace().equals("bibliomania")) continue;
            blocks++;
            Block block = BuiltInRegistries.BLOCK.getValue(blockId);
            Item item = BuiltInRegistries.ITEM.getValue(blockId);
            // The item under the same id must be a block item that places this very block; the id
            // is the failure message.
            assertTrue(item instanceof BlockItem blockItem && blockItem.getBlock() == block, blockId.toString());
            if (block instanceof EntityBlock)
            {
                // Each entity block gets its own fresh spot, eight blocks further along x with
                // stone beneath, so earlier placements do not interfere.
                BlockPos pos = TestGame.freshPos();
                // Flag 3 updates neighbours and sends the change to clients, as normal placement
                // does.
                game.overworld().setBlock(pos, block.defaultBlockState(), 3);
                BlockEntity blockEntity = game.overworld().getBlockEntity(pos);
                assertNotNull(blockEntity, blockId.toString());
                // isValid ties the type to the block's state, so a type registered without this
                // block among its valid blocks fails here.
                assertTrue(blockEntity.getType().isValid(block.defaultBlockState()), blockId.toString());
                types.add(blockEntity.getType());
            }
        }
        // 44 blocks but only 17 distinct types means some entity blocks share a type; adding or
        // removing a block or type means updating these counts.
        assertEquals(44, blocks);
        assertEquals(17, types.size());
    }

    @Test
    void g2ComponentsAliasesAndPlainItems()
    {
        // Counts component types in the namespace, including the ids that alias mowlib's
        // components.
        long components = BuiltInRegistries.DATA_COMPONENT_TYPE.keySet().stream()
                .filter(key -> key.getNamespace().equals("bibliomania")).count();
        assertEquals(11, components);
        // Old ids read as mowlib's components.
        assertSame(MowLibDataComponents.PAGED_CONTENTS.get(), BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id("book_contents")));
        // assertSame, not equals: each old id must resolve to the very component object mowlib
        // registers, so both ids reach one type.
        assertSame(MowLibDataComponents.HELD_FILTER.get(), BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id("book_filter")));
        assertSame(MowLibDataComponents.ACTIVATED.get(), BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id("activated")));
        assertSame(MowLibDataComponents.COMPACTING_CONTENTS.get(), BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id("compacting_contents")));

        // Plain items only need to exist; the last two are also checked to be the objects
        // ItemRegistry holds.
        for (String name : List.of("bone_folder", "library_quill", "library_seal", "priority_scroll", "reading_glasses",
                "atlas", "fibers_grass", "energy_icon"))
            assertNotNull(BuiltInRegistries.ITEM.getValue(id(name)), name);
        assertSame(ItemRegistry.FIBERS_GRASS.get(), BuiltInRegistries.ITEM.getValue(id("fibers_grass")));
        assertSame(ItemRegistry.ENERGY_ICON.get(), BuiltInRegistries.ITEM.getValue(id("energy_icon")));

        // The reading glasses are a helmet: using them puts them on the head.
        TestGame.hold(new ItemStack(ItemRegistry.READING_GLASSES.get()));
        // Goes through the server game mode, the same path a right-click in the air takes.
        game.player().gameMode.useItem(game.player(), game.overworld(), game.player().getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(game.player().getItemBySlot(EquipmentSlot.HEAD).is(ItemRegistry.READING_GLASSES.get()));
        // Empties the head slot again because later tests use the same player.
        game.player().setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
    }

    @Test
    void g3CreativeTabListsEntriesInRegistryOrder()
    {
        List<ItemStack> entries = CreativeTabRegistry.BIBLIOMANIA_TAB.get()
                .buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        // Book tiers: 2 + 3 + 4 + 5 + 6 + 7 page sizes, then 12 other books, 4 library blocks,
        // 16 catalogs, 6 storage blocks and the 7 materials.
        assertEquals(27 + 12 + 4 + 16 + 6 + ItemRegistry.MATERIALS.size(), entries.size());
        // The first tier has two page sizes, so entries 0 and 1 are both grass books, at 8 and 12
        // pages; index 26 is the last of the 27 tiered entries, the boss book at 64 pages, and
        // index 27 starts the other books with the death book.
        assertTrue(entries.get(0).is(BlockRegistry.GRASS_BOOK.get().asItem()));
        assertEquals(8, pages(entries.get(0)));
        assertEquals(12, pages(entries.get(1)));
        ItemStack lastBoss = entries.get(26);
        assertTrue(lastBoss.is(BlockRegistry.BOSS_BOOK.get().asItem()));
        assertEquals(64, pages(lastBoss));
        assertTrue(entries.get(27).is(BlockRegistry.DEATH_BOOK.get().asItem()));
        // Materials close the list in ItemRegistry.MATERIALS order; index size - 7 + i holds
        // material i.
        for (int i = 0; i < ItemRegistry.MATERIALS.size(); i++)
            assertTrue(entries.get(entries.size() - ItemRegistry.MATERIALS.size() + i).is(ItemRegistry.MATERIALS.get(i).get()));
    }

    /**
     * Reads the paged contents mowlib stores on a book stack; a stack without that component gives
     * null here and fails with a NullPointerException.
     */
    private static int pages(ItemStack stack)
    {
        PagedContents contents = (PagedContents) stack.get(MowLibDataComponents.PAGED_CONTENTS.get());
        return contents.pages();
    }

    @Test
    void g4ConfigFilesDriveServerAndClient()
    {
        // Server: the coded default until the start loaded the file, the file's value after.
        assertEquals(6_000, TestGame.breedingCooldownBeforeLoad);
        // TestGame read ServerConfig before launching and got the coded 6000; after launch the
        // file's 1234 is returned, so the server file was loaded.
        assertEquals(TestGame.BREEDING_COOLDOWN, ServerConfig.breedingCooldown());
        // ... and the value changes behaviour: a placed fluid book holds what the file says.
        BlockPos pos = TestGame.freshPos();
        game.overworld().setBlock(pos, BlockRegistry.FLUID_BOOK.get().defaultBlockState(), 3);
        // Asks the fluid capability from the top face; the capacity of slot 0 for the empty
        // resource must be the file's 4000.
        ResourceHandler<FluidResource> fluids = game.overworld().getCapability(Capabilities.Fluid.BLOCK, pos, Direction.UP);
        assertEquals(TestGame.FLUID_CAPACITY, fluids.getCapacityAsLong(0, FluidResource.EMPTY));

        // Client: the atlas map is drawn where and as large as the client file says.
        TestGame.hold(new ItemStack(ItemRegistry.ATLAS.get()));
        // Ticks once after changing the hand, then draws the GUI at 800 by 600 with no partial
        // tick.
        game.tick(1);
        GuiGraphicsExtractor gui = Minecraft.getInstance().renderGui(800, 600, 0F);
        // The client file sets anchor TOP_LEFT, offsets 10 and 20 and size 128; the test expects
        // some fill whose pose translates to (12, 22) and scales by 2.
        assertTrue(gui.drawn().stream().anyMatch(d -> d instanceof GuiGraphicsExtractor.Fill fill
                && fill.pose().m20() == 12 && fill.pose().m21() == 22 && fill.pose().m00() == 2F), "map at (12, 22), zoom 2");
        // Clears the hand for later tests on the shared player.
        TestGame.hold(ItemStack.EMPTY);

        // The config screen factory is registered.
        assertTrue(game.mods().get("bibliomania").getCustomExtension(IConfigScreenFactory.class).isPresent());
    }
}
