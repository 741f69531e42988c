package com.ixlevio.bibliomania;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;

/**
 * The one game a test JVM loads through the stand-in host's start (client side). Its config files
 * are written before the start, so the tests see values that differ from the defaults.
 */
public final class TestGame
{
    public static final int FLUID_CAPACITY = 4_000;
    public static final int BREEDING_COOLDOWN = 1_234;
    /** ServerConfig's answer before the start loaded the config. */
    public static int breedingCooldownBeforeLoad;

    private static StandInLauncher.Game game;

    private TestGame() {}

    public static synchronized StandInLauncher.Game game()
    {
        if (game == null)
        {
            Path dir = Path.of("target", "test-run");
            try
            {
                Files.createDirectories(dir.resolve("config"));
                Files.writeString(dir.resolve("config/bibliomania-server.toml"), """
                        [bestiary]
                        breedingCooldown = %d
                        [storage_books]
                        fluidCapacity = %d
                        """.formatted(BREEDING_COOLDOWN, FLUID_CAPACITY));
                Files.writeString(dir.resolve("config/bibliomania-client.toml"), """
                        [atlas_map]
                        anchor = "TOP_LEFT"
                        x_offset = 10
                        y_offset = 20
                        size = 128
                        """);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            breedingCooldownBeforeLoad = ServerConfig.breedingCooldown();
            System.setProperty("bibliomania.gameDir", dir.toString());
            game = StandInLauncher.launch(Dist.CLIENT);
        }
        return game;
    }

    /** A fresh spot on a stone floor, away from earlier tests' blocks. */
    private static int nextX = 0;

    public static synchronized BlockPos freshPos()
    {
        BlockPos pos = new BlockPos(nextX += 8, 64, 0);
        game().overworld().setBlock(pos.relative(net.minecraft.core.Direction.DOWN), Blocks.STONE.defaultBlockState(), 3);
        return pos;
    }

    /** The player's main hand holds {@code stack}. */
    public static void hold(ItemStack stack)
    {
        game().player().setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** A vanilla item by its path ("stone"). */
    public static Item item(String id)
    {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id));
    }

    public static ItemStack stack(String id, int count)
    {
        return new ItemStack(item(id), count);
    }
}
