// Replacement of mowlib's client input: the activate and place keys and the sneaking page scroll, sent to the server as KeyInput.
package com.ixlevio.mowlib.client;

import com.ixlevio.mowlib.keys.KeyInput;
import com.ixlevio.mowlib.paging.IPageHolder;
import com.ixlevio.mowlib.paging.IPageable;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@EventBusSubscriber(modid = "mowlib", value = Dist.CLIENT)
public final class MowLibKeys {
    private static final KeyMapping ACTIVATE = new KeyMapping("key.mowlib.activate", "key.categories.mowlib");
    private static final KeyMapping PLACE = new KeyMapping("key.mowlib.place", "key.categories.mowlib");

    private MowLibKeys() {}

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(ACTIVATE);
        event.register(PLACE);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        while (ACTIVATE.consumeClick()) ClientPacketDistributor.sendToServer(new KeyInput(KeyInput.Action.ACTIVATE, lookedAt(player)));
        while (PLACE.consumeClick()) ClientPacketDistributor.sendToServer(new KeyInput(KeyInput.Action.PLACE, lookedAt(player)));
    }

    /**
     * Sneaking and looking at a page holder, the wheel turns its pages instead of the hotbar (down = forward); elsewhere
     * it turns the pages of a pageable item in the main hand.
     */
    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        Player player = Minecraft.getInstance().player;
        if (player == null || !player.isShiftKeyDown()) return;
        BlockHitResult hit = lookedAt(player);
        boolean holder = hit.getType() == HitResult.Type.BLOCK && player.level().getBlockEntity(hit.getBlockPos()) instanceof IPageHolder;
        if (!holder && !(player.getMainHandItem().getItem() instanceof IPageable)) return;
        event.setCanceled(true);
        KeyInput.Action turn = event.getScrollDeltaY() < 0 ? KeyInput.Action.PAGE_FORWARD : KeyInput.Action.PAGE_BACK;
        ClientPacketDistributor.sendToServer(new KeyInput(turn, hit));
    }

    private static BlockHitResult lookedAt(Player player) {
        return (BlockHitResult) player.pick(player.blockInteractionRange(), 1F, false);
    }
}
