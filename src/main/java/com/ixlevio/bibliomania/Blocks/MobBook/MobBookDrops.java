package com.ixlevio.bibliomania.Blocks.MobBook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ixlevio.bibliomania.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * How Mob Books yield their goods, driven by data maps:
 *
 * <ul>
 *   <li><b>Interval drops</b> &mdash; what the adults in a book make over time.
 *       One roll per adult each {@link ServerConfig#dropInterval() interval}, in a
 *       GIFT context at the given position.</li>
 *   <li><b>Grow-up drops</b> &mdash; paid once for each mob that has grown up.</li>
 *   <li><b>Shear kills</b> &mdash; what shears killing the mob yield. Rolled in a
 *       SHEARING context with the shears in the tool slot.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "bibliomania")
public final class MobBookDrops {
    private MobBookDrops() {
    }

    /**
     * What one mob produces. Either a loot table, an item, or both.
     */
    public record MobDrop(Optional<ResourceKey<LootTable>> lootTable,
                          Optional<Holder<Item>> item,
                          int count) {

        /**
         * Both sources are optional, so an empty object decodes to a drop that yields nothing.
         * count defaults to 1 and applies only to the item part, not to the loot table.
         */
        private static final Codec<MobDrop> FULL_CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                                ResourceKey.codec(Registries.LOOT_TABLE).optionalFieldOf("loot_table").forGetter(MobDrop::lootTable),
                                BuiltInRegistries.ITEM.holderByNameCodec().optionalFieldOf("item").forGetter(MobDrop::item),
                                Codec.INT.optionalFieldOf("count", 1).forGetter(MobDrop::count))
                        .apply(instance, MobDrop::new));

        /** A bare loot table id. */
        private static final Codec<MobDrop> TABLE_ID_CODEC = ResourceKey.codec(Registries.LOOT_TABLE).xmap(
                key -> new MobDrop(Optional.of(key), Optional.empty(), 1),
                drop -> drop.lootTable().orElseThrow());

        /**
         * Decoding tries the full object first and then a bare loot table id, so a data map value
         * can be written either way. Encoding uses FULL_CODEC only, so the orElseThrow in
         * TABLE_ID_CODEC does not run when writing.
         */
        public static final Codec<MobDrop> CODEC = Codec.withAlternative(FULL_CODEC, TABLE_ID_CODEC);
    }

    /** Rolled once for each adult every interval. */
    public static final DataMapType<EntityType<?>, MobDrop> INTERVAL_DROPS = dataMap("interval_drops");

    /** Paid once for each mob that has grown up since the book was last settled. */
    public static final DataMapType<EntityType<?>, MobDrop> GROW_UP_DROPS = dataMap("grow_up_drops");

    /** What a shear kill yields. Absent means shears do not kill this mob. */
    public static final DataMapType<EntityType<?>, MobDrop> SHEAR_KILLS = dataMap("shear_kills");

    private static DataMapType<EntityType<?>, MobDrop> dataMap(String name) {
        // The false flag means a client without this data map can still connect.
        return DataMapType.builder(Identifier.fromNamespaceAndPath("bibliomania", name),
                        Registries.ENTITY_TYPE, MobDrop.CODEC)
                .synced(MobDrop.CODEC, false)
                .build();
    }

    @SubscribeEvent
    public static void register(RegisterDataMapTypesEvent event) {
        event.register(INTERVAL_DROPS);
        event.register(GROW_UP_DROPS);
        event.register(SHEAR_KILLS);
    }

    @Nullable
    private static MobDrop dropFor(DataMapType<EntityType<?>, MobDrop> table, EntityType<?> type) {
        // Null when the entity type has no entry in this map.
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(type).getData(table);
    }

    /** Whether this book's mob has interval drops. */
    public static boolean hasDrops(MobBookContents contents) {
        return contents.type().isPresent() && dropFor(INTERVAL_DROPS, contents.type().get()) != null;
    }

    /** The shear kill drop for this book's mob, or {@code null}. */
    @Nullable
    public static MobDrop shearKillFor(MobBookContents contents) {
        return contents.type().isPresent() ? dropFor(SHEAR_KILLS, contents.type().get()) : null;
    }

    /**
     * Rolls a shear kill's drops {@code times} over with the given shears.
     */
    public static List<ItemStack> rollShear(ServerLevel level, MobBookContents contents,
                                            MobDrop drop, int times, Vec3 at, ItemStack shears) {
        List<ItemStack> into = new ArrayList<>();
        roll(level, contents, drop, times, at, shears, into);
        return into;
    }

    /**
     * What one tick of a book came out with. {@code contents} is the adjusted
     * record to put back, or {@code null} when nothing changed.
     */
    public record Result(@Nullable MobBookContents contents, List<ItemStack> items) {
        @Nullable
        public MobBookContents contents() {
            return contents;
        }
    }

    private static final Result NOTHING = new Result(null, List.of());

    /**
     * Pays grow-up drops and any interval drop that came due, and moves the
     * drop timer. The drops are handed back for the caller to deliver.
     */
    public static Result tick(ServerLevel level, MobBookContents contents, Vec3 at) {
        if (contents.type().isEmpty()) {
            return NOTHING;
        }
        EntityType<?> type = contents.type().get();
        long now = level.getGameTime();
        MobBookContents amended = contents;
        List<ItemStack> items = new ArrayList<>();

        // Grow-up drops are paid before interval drops. withGrownPaid runs even when the type has
        // no grow-up entry, so grown mobs are always marked paid.
        if (amended.grown() > 0) {
            MobDrop growUpDrop = dropFor(GROW_UP_DROPS, type);
            if (growUpDrop != null) {
                roll(level, amended, growUpDrop, amended.grown(), at, null, items);
            }
            amended = amended.withGrownPaid();
        }

        MobDrop drop = amended.adults() > 0 ? dropFor(INTERVAL_DROPS, type) : null;
        if (drop == null) {
            // No adults or no interval drop: clear the timer so it starts over
            // once there is something to drop.
            if (amended.nextDrop() != 0L) {
                amended = amended.withNextDrop(0L);
            }
        } else if (amended.nextDrop() == 0L) {
            // The first tick that finds adults only arms the timer, and the first drop comes a
            // full interval later. With an interval of 6000 at tick 1000, the drop falls due at
            // 7000.
            amended = amended.withNextDrop(now + ServerConfig.dropInterval());
        } else if (now >= amended.nextDrop()) {
            // Rolls once per adult however late the check runs. If a drop was due at 7000 but is
            // checked at 20000, it rolls once and re-arms for 26000, so missed intervals are not
            // made up.
            roll(level, amended, drop, amended.adults(), at, null, items);
            amended = amended.withNextDrop(now + ServerConfig.dropInterval());
        }

        // This is a reference check. Any with* call above counts as a change even when no items
        // came out, and the caller then writes the record back. An unchanged reference means there
        // is nothing to store.
        return amended == contents ? NOTHING : new Result(amended, items);
    }

    /**
     * Rolls {@code drop} {@code times} over into {@code into}. With a tool the loot
     * table is rolled in the shearing context, otherwise in the gift context.
     */
    private static void roll(ServerLevel level, MobBookContents contents, MobDrop drop, int times, Vec3 at,
                             @Nullable ItemStack shearTool, List<ItemStack> into) {
        // The item part is added once per roll, whether or not a loot table is also set.
        drop.item().ifPresent(item -> {
            for (int i = 0; i < times; i++) {
                merge(into, new ItemStack(item, drop.count()));
            }
        });

        if (drop.lootTable().isEmpty()) {
            return;
        }

        // The loot table needs a mob in the context. If none can be created, only the item part
        // above is paid.
        Entity mob = MobBookActions.createFor(contents, level);
        if (mob == null) {
            return;
        }
        // The mob is placed at the drop point so entity-based loot conditions see it there.
        mob.setPos(at.x, at.y, at.z);

        LootTable table = level.getServer().reloadableRegistries().getLootTable(drop.lootTable().get());
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, at)
                .withParameter(LootContextParams.THIS_ENTITY, mob);

        // The same params serve every roll, and each getRandomItems call draws anew. A tool
        // selects SHEARING, which carries TOOL; without one the GIFT set is used.
        LootParams lootParams = shearTool != null
                ? params.withParameter(LootContextParams.TOOL, shearTool).create(LootContextParamSets.SHEARING)
                : params.create(LootContextParamSets.GIFT);

        for (int i = 0; i < times; i++) {
            for (ItemStack stack : table.getRandomItems(lootParams)) {
                merge(into, stack);
            }
        }
    }

    /**
     * Tops up matching stacks in {@code into} and appends whatever is left.
     */
    static void merge(List<ItemStack> into, ItemStack stack) {
        // Stacks already in into are grown in place. For example, an existing stack of 60 (max 64)
        // plus an incoming 10 becomes 64, and the remaining 6 are appended.
        for (ItemStack existing : into) {
            // Stops scanning once the incoming stack is fully absorbed.
            if (stack.isEmpty()) {
                return;
            }
            if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
            }
        }
        if (!stack.isEmpty()) {
            into.add(stack);
        }
    }
}
