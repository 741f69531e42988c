/*
 * Client-only mod entry point. The constructor registers the client config and a config screen
 * factory. The static subscriber methods then respond to client events: one logs at setup, one
 * binds each block-entity type to the renderer that draws it, and one maps the mob-book tooltip
 * data class to the client component that draws it. Nothing here holds state; every method only
 * hands factories or specs to the event or container it is given.
 */
package com.ixlevio.bibliomania;

import com.ixlevio.bibliomania.Blocks.MobBook.MobBookTooltip;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.ClientSide.BarterBookRenderer;
import com.ixlevio.bibliomania.ClientSide.BookcaseRenderer;
import com.ixlevio.bibliomania.ClientSide.CardCatalogRenderer;
import com.ixlevio.bibliomania.ClientSide.ClientMobBookTooltip;
import com.ixlevio.bibliomania.ClientSide.CropBookRenderer;
import com.ixlevio.bibliomania.ClientSide.LibraryControllerRenderer;
import com.ixlevio.bibliomania.ClientSide.MobBookRenderer;
import com.ixlevio.bibliomania.ClientSide.ReadingLecternRenderer;
import com.ixlevio.bibliomania.ClientSide.RequestorRenderer;
import com.ixlevio.bibliomania.ClientSide.StorageBookRenderer;
import com.ixlevio.bibliomania.ClientSide.StorageDetectorRenderer;
import com.ixlevio.bibliomania.ClientSide.VillagerBookRenderer;
import com.ixlevio.mowlib.client.SpinningItemRenderer;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = BibliomaniaReferences.MODID, dist = Dist.CLIENT)
// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = BibliomaniaReferences.MODID, value = Dist.CLIENT)
public class BibliomaniaClient
{
    public BibliomaniaClient(ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        // The config screen is accessed by going to the Mods screen > clicking on your mod > clicking on config.
        // Do not forget to add translations for your config options to the en_us.json file.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // Registering ClientConfig.SPEC as a CLIENT config loads the atlas map settings from the
        // client's own config file. Touching SPEC first runs ClientConfig's static block, which
        // builds it.
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event)
    {
        // Some client setup code
        Bibliomania.LOGGER.info("HELLO FROM CLIENT SETUP");
        // Logs the signed-in user's name at client setup. Minecraft.getInstance() is the running
        // client, which exists only on this side.
        Bibliomania.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Plain books and compacting books share SpinningItemRenderer from mowlib; each
        // registration gets its own renderer instances through the constructor reference.
        event.registerBlockEntityRenderer(libBlockEntityRegistry.BOOK.get(), SpinningItemRenderer::new);
        event.registerBlockEntityRenderer(libBlockEntityRegistry.COMPACTING_BOOK.get(), SpinningItemRenderer::new);
        // Mob books and essence books are drawn by the same MobBookRenderer.
        event.registerBlockEntityRenderer(libBlockEntityRegistry.MOB_BOOK.get(), MobBookRenderer::new);
        event.registerBlockEntityRenderer(libBlockEntityRegistry.ESSENCE_BOOK.get(), MobBookRenderer::new);
        event.registerBlockEntityRenderer(libBlockEntityRegistry.STORAGE_BOOK.get(), StorageBookRenderer::new);
        event.registerBlockEntityRenderer(libBlockEntityRegistry.CROP_BOOK.get(), CropBookRenderer::new);
        event.registerBlockEntityRenderer(libBlockEntityRegistry.VILLAGER_BOOK.get(), VillagerBookRenderer::new);
        event.registerBlockEntityRenderer(libBlockEntityRegistry.BARTER_BOOK.get(), BarterBookRenderer::new);
        event.registerBlockEntityRenderer(libBlockEntityRegistry.BOOKCASE.get(), BookcaseRenderer::new);
        event.registerBlockEntityRenderer(libBlockEntityRegistry.READING_LECTERN.get(), ReadingLecternRenderer::new);
        event.registerBlockEntityRenderer(libBlockEntityRegistry.CARD_CATALOG.get(), CardCatalogRenderer::new);
        event.registerBlockEntityRenderer(libBlockEntityRegistry.LIBRARY_CONTROLLER.get(), LibraryControllerRenderer::new);
        // Requestors and dispensers share RequestorRenderer. The diamond in each lambda lets the
        // compiler infer the renderer's type argument for that block-entity type.
        event.registerBlockEntityRenderer(libBlockEntityRegistry.STORAGE_REQUESTOR.get(),
                context -> new RequestorRenderer<>(context));
        event.registerBlockEntityRenderer(libBlockEntityRegistry.STORAGE_DISPENSER.get(),
                context -> new RequestorRenderer<>(context));
        event.registerBlockEntityRenderer(libBlockEntityRegistry.STORAGE_DETECTOR.get(),
                StorageDetectorRenderer::new);
    }

    @SubscribeEvent
    public static void registerTooltips(RegisterClientTooltipComponentFactoriesEvent event) {
        // Links the MobBookTooltip data class to ClientMobBookTooltip, so that tooltip data of
        // that class is drawn by a component built from it.
        event.register(MobBookTooltip.class, ClientMobBookTooltip::new);
    }
}
