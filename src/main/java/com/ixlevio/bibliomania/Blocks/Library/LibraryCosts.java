package com.ixlevio.bibliomania.Blocks.Library;

import com.ixlevio.bibliomania.ServerConfig;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.resource.Resource;

import org.jetbrains.annotations.Nullable;

/**
 * The library's cost model, shared by every way you can interact with it. Each operation has a
 * configured base cost ({@link ServerConfig#libraryInsertCost() insert}, {@link
 * ServerConfig#libraryExtractCost() extract}), charged once per operation or per unit depending
 * on {@link ServerConfig#libraryCostMode()}, plus a distance markup beyond
 * {@link ServerConfig#libraryDistanceFree()} blocks:
 * <pre>
 *   cost = base + base * max(0, ceil(sqrt(|controller - pos|^2)) - free) * percent / 100
 * </pre>
 * The fuel the library accepts is configured by {@link ServerConfig#libraryFuel()}.
 */
public final class LibraryCosts
{
    private LibraryCosts()
    {
    }

    /** Which way the operation goes; each picks its own config-driven base cost. */
    public enum Operation
    {
        INSERT,
        EXTRACT
    }

    /** One configured fuel source: a transport {@code type}, an {@code amount} of it and its
     * {@code points}. {@code resource} is null when any resource of the type matches; only fluids
     * can name a specific one. */
    public record Fuel(TransportType<?> type, @Nullable Resource resource, int amount, int points)
    {
        /** True when {@code other} is this fuel: same type, and either any resource of it or
         * exactly the named one. */
        public boolean matches(TransportType<?> otherType, Resource other)
        {
            // An empty resource never matches, even a fuel that accepts any resource of its type.
            return otherType == type && !other.isEmpty()
                && (resource == null || resource.equals(other));
        }

        @Nullable
        public Resource resource()
        {
            return resource;
        }
    }

    // Cache of the parsed fuel list, rebuilt only when the config value changes.
    private static List<? extends String> parsedFrom = List.of();
    private static List<Fuel> fuels = List.of();

    /**
     * The live fuel list, parsed from config. Entries are
     * {@code type[/fluid]=amount:points}; entries that don't parse are skipped.
     */
    public static List<Fuel> fuels()
    {
        List<? extends String> config = ServerConfig.libraryFuel();
        // Compared by content, so an unchanged config reuses the cache. The initial empty snapshot
        // means an empty config is never parsed and yields no fuels.
        if (!config.equals(parsedFrom))
        {
            List<Fuel> parsed = new ArrayList<>();
            for (String entry : config)
            {
                Fuel fuel = parse(entry);
                if (fuel != null) parsed.add(fuel);
            }
            fuels = List.copyOf(parsed);
            // Snapshot what was parsed, so later changes to the config list still show up as a
            // difference.
            parsedFrom = List.copyOf(config);
        }
        return fuels;
    }

    /** Parses one config entry, or null when it isn't a valid fuel. */
    @Nullable
    private static Fuel parse(String entry)
    {
        try
        {
            // Limit 2 keeps everything after the first '=' in the rates part. An entry with no '='
            // or no ':' fails at index 1 and is caught below as invalid.
            String[] parts = entry.trim().split("=", 2);
            String[] rates = parts[1].split(":", 2);
            String[] selector = parts[0].split("/", 2);

            Identifier typeId = Identifier.tryParse(selector[0]);
            TransportType<?> type = typeId == null ? null : TransportTypes.REGISTRY.getValue(typeId);
            // The item transport type is never accepted as fuel.
            if (type == null || type == TransportTypes.ITEMS.get()) return null;

            Resource resource = null;
            if (selector.length > 1)
            {
                // Only fluids carry a resource selector.
                if (type != TransportTypes.FLUIDS.get()) return null;
                Identifier fluidId = Identifier.tryParse(selector[1]);
                // A malformed fluid id maps to EMPTY, which is then refused just like an unknown
                // fluid that resolves to EMPTY.
                Fluid fluid = fluidId == null ? Fluids.EMPTY : BuiltInRegistries.FLUID.getValue(fluidId);
                if (fluid == Fluids.EMPTY) return null;
                resource = FluidResource.of(fluid);
            }

            int amount = Integer.parseInt(rates[0].trim());
            int points = Integer.parseInt(rates[1].trim());
            // Zero or negative amounts or points reject the entry. Non-numeric text throws and is
            // caught below.
            return amount > 0 && points > 0 ? new Fuel(type, resource, amount, points) : null;
        }
        catch (RuntimeException badEntry)
        {
            return null;
        }
    }

    /** Any operation cost set; false means every operation is free. */
    public static boolean enabled()
    {
        // This checks only the costs; the fuel list plays no part.
        return ServerConfig.libraryInsertCost() > 0 || ServerConfig.libraryExtractCost() > 0;
    }

    /** True when {@code other} of {@code type} is any configured fuel. */
    public static boolean isFuel(TransportType<?> type, Resource other)
    {
        for (Fuel fuel : fuels())
            if (fuel.matches(type, other)) return true;
        return false;
    }

    /**
     * The cost of moving {@code amount} of {@code type} at {@code at} for the library's
     * {@code controller}. {@code 0} when the operation's base cost is off or the amount is zero.
     */
    public static long cost(Operation operation, TransportType<?> type, int amount, BlockPos controller, BlockPos at)
    {
        long flat = operation == Operation.INSERT ? ServerConfig.libraryInsertCost() : ServerConfig.libraryExtractCost();
        if (flat <= 0 || amount <= 0) return 0;
        // Per-unit example: 2500 mB of fluid with a unit size of 1000 gives 3 units, so a flat
        // cost of 4 makes a base of 12.
        long units = ServerConfig.libraryCostMode() == ServerConfig.CostMode.PER_UNIT
            ? ceilDiv(amount, unitSize(type)) : 1;
        long base = flat * units;
        // Distance is rounded up. Being 3 blocks over and 4 up gives distSqr 25, which is 5 steps.
        // With 2 free steps, far is 3.
        long steps = (long) Math.ceil(Math.sqrt(controller.distSqr(at)));
        long far = Math.max(0, steps - ServerConfig.libraryDistanceFree());
        // Integer division truncates the markup. Base 12, far 3 and 10% gives 12 + 360/100 = 15.
        return base + base * far * ServerConfig.libraryDistancePercent() / 100;
    }

    /** What one unit is worth for this type in per-unit mode: 1000 for fluids and energy, 1 otherwise. */
    private static int unitSize(TransportType<?> type)
    {
        return type == TransportTypes.FLUIDS.get() || type == TransportTypes.ENERGY.get() ? 1000 : 1;
    }

    /** Ceiling division, so a partial unit still pays. */
    private static long ceilDiv(long numerator, long denominator)
    {
        // Expects a positive denominator. For example, 2500 and 1000 give 3499/1000 = 3.
        return (numerator + denominator - 1) / denominator;
    }

    /**
     * True when the member's library is present but not fueled, so the operation is refused; the
     * player, if any, is told so on the server side.
     */
    public static boolean blocked(@Nullable Level level, LibraryMember member, BlockPos pos, @Nullable Player player)
    {
        LibraryControllerBlockEntity library = member.library(level, pos);
        // An unlinked member, or one whose controller isn't resolvable, is never blocked.
        if (library == null || library.isFueled()) return false;
        // Only the server sends the message, and only when there is a player to receive it.
        if (player != null && level != null && !level.isClientSide())
            player.sendOverlayMessage(Component.translatable("message.bibliomania.library.no_knowledge"));
        return true;
    }
}
