// Stand-in of Minecraft's client: the one client of a CLIENT run, only what Bibliomania calls plus the host's frame and tick.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static volatile @Nullable Minecraft instance;

    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public final Font font = new Font();
    public final Options options = new Options();
    private final User user;
    private final BlockModelResolver blockModelResolver = new BlockModelResolver();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher =
            new BlockEntityRenderDispatcher(new BlockEntityRendererProvider.Context(new ItemModelResolver()));
    private final AtlasManager atlasManager = new AtlasManager();
    private final ModelManager modelManager = new ModelManager(atlasManager);
    private final RenderBuffers renderBuffers = new RenderBuffers();

    private Minecraft(String userName, ClientLevel level, LocalPlayer player) {
        this.user = new User(userName);
        this.level = level;
        this.player = player;
    }

    /** The client of this process; null on a server run. */
    public static Minecraft getInstance() {
        return instance;
    }

    /** Host: creates the one client (the launcher, on a CLIENT run). A second call keeps the first client. */
    public static synchronized Minecraft create(String userName, ClientLevel level, LocalPlayer player) {
        if (instance == null) instance = new Minecraft(userName, level, player);
        return instance;
    }

    public User getUser() { return user; }

    public BlockModelResolver getBlockModelResolver() { return blockModelResolver; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public ModelManager getModelManager() { return modelManager; }

    public AtlasManager getAtlasManager() { return atlasManager; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    /** Host: one client tick: the player synced from the server, ClientTickEvent.Pre and Post on the game bus. */
    public void tick() {
        if (player != null) player.sync();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Host: one turn of the mouse wheel (positive = up): MouseScrollingEvent, and unless cancelled the hotbar slot moves. */
    public void scroll(double delta) {
        if (player == null || delta == 0 || NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta)).isCanceled()) return;
        player.selectSlot(Math.floorMod(player.getInventory().getSelectedSlot() - (int) Math.signum(delta), 9));
    }

    /** Host: draws every HUD layer into a new recorder of the given GUI size. */
    public GuiGraphicsExtractor renderGui(int width, int height, float partialTick) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(width, height);
        Gui.render(graphics, runsNormally -> partialTick);
        return graphics;
    }

    /**
     * Host: one level frame from the player's eyes: the extract event, then the custom geometry event. What is
     * drawn into the buffers is kept in {@link #renderBuffers()} until the next frame.
     */
    public LevelRenderState renderLevel() {
        LevelRenderState state = new LevelRenderState();
        if (player != null) state.cameraRenderState.pos = player.getEyePosition();
        renderBuffers.bufferSource().clear();
        if (level != null) NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(level, state));
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, new PoseStack()));
        return state;
    }
}
