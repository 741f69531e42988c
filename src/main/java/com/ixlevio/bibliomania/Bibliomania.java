/*
 * Builds the mod when NeoForge loads it: each registry class hands its deferred register to the
 * mod event bus so its entries get registered, the server config spec is attached to the mod
 * container, and static setup for readings and bonus drops runs last.
 */
package com.ixlevio.bibliomania;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.EventHandlers.BibliomaniaBonusDrops;
import com.ixlevio.bibliomania.Items.CreativeTabRegistry;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.Items.ItemRegistry;
import com.ixlevio.bibliomania.Items.RecipeRegistry;
import com.ixlevio.bibliomania.Reading.BibliomaniaReadings;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's common entry point: NeoForge constructs it on both sides. */
@Mod(BibliomaniaReferences.MODID)
public class Bibliomania
{
    /**
     * Public and static so any class can log under the mod's name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(BibliomaniaReferences.MODNAME);

    public Bibliomania(IEventBus modBus, ModContainer container)
    {
        // BlockRegistry first: its static fields also fill ItemRegistry.CBITEMS.
        BlockRegistry.register(modBus);
        ItemRegistry.register(modBus);
        libBlockEntityRegistry.register(modBus);
        DataComponentRegistry.register(modBus);
        CreativeTabRegistry.register(modBus);
        RecipeRegistry.register(modBus);

        // As a SERVER config, NeoForge loads its values with each world rather than at startup.
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);

        BibliomaniaReadings.register();
        BibliomaniaBonusDrops.register();
    }
}
