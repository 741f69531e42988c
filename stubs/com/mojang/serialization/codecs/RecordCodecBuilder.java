// Replacement of DFU's RecordCodecBuilder: a record codec from named fields and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Functions.*;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record {@code O}: how to read it from the record and how to code it. */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    private <T> DataResult<Map<String, T>> encodeField(O record, DynamicOps<T> ops, Map<String, T> out) {
        return codec.encode(getter.apply(record), ops, out);
    }

    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> make) {
        return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> one = fields.get(i).codec.decode(ops, input);
                    // Decoding stops at the first field that fails and returns only that field's
                    // message. DFU's builder tries every field and joins their error messages.
                    if (one.isError()) return DataResult.error(() -> one.errorMessage().orElse(""));
                    values[i] = one.getOrThrow();
                }
                return DataResult.success(make.apply(values));
            }

            public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                DataResult<Map<String, T>> result = DataResult.success(out);
                // Once one field fails to encode, flatMap skips every later field and the first
                // error is returned. DFU encodes the remaining fields and combines the errors.
                for (RecordCodecBuilder<O, ?> field : fields) result = result.flatMap(map -> field.encodeField(value, ops, map));
                return result;
            }
        });
    }

    /**
     * Only groups of 1, 2, 3, 5, 6, 8, 9 and 10 fields exist here. DFU's Instance offers every
     * size from 1 to 16.
     */
    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) { return new P1<>(List.of(a)); }

        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) { return new P2<>(List.of(a, b)); }

        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P3<>(List.of(a, b, c));
        }

        public <A, B, C, D, E> P5<O, A, B, C, D, E> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
            return new P5<>(List.of(a, b, c, d, e));
        }

        public <A, B, C, D, E, F> P6<O, A, B, C, D, E, F> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f) {
            return new P6<>(List.of(a, b, c, d, e, f));
        }

        public <A, B, C, D, E, F, G, H> P8<O, A, B, C, D, E, F, G, H> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h) {
            return new P8<>(List.of(a, b, c, d, e, f, g, h));
        }

        public <A, B, C, D, E, F, G, H, I> P9<O, A, B, C, D, E, F, G, H, I> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i) {
            return new P9<>(List.of(a, b, c, d, e, f, g, h, i));
        }

        public <A, B, C, D, E, F, G, H, I, J> P10<O, A, B, C, D, E, F, G, H, I, J> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i, RecordCodecBuilder<O, J> j) {
            return new P10<>(List.of(a, b, c, d, e, f, g, h, i, j));
        }
    }

    public record P1<O, A>(List<RecordCodecBuilder<O, ?>> f) {
        /**
         * The Instance argument is ignored in every P type. The order of the builders in f alone
         * decides which decoded value goes to which constructor parameter, so v[0] is the first
         * field passed to group.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function<A, O> fn) { return build(f, v -> fn.apply((A) v[0])); }
    }

    public record P2<O, A, B>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<A, B, O> fn) { return build(f, v -> fn.apply((A) v[0], (B) v[1])); }
    }

    public record P3<O, A, B, C>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F3<A, B, C, O> fn) { return build(f, v -> fn.apply((A) v[0], (B) v[1], (C) v[2])); }
    }

    public record P5<O, A, B, C, D, E>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F5<A, B, C, D, E, O> fn) {
            return build(f, v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4]));
        }
    }

    public record P6<O, A, B, C, D, E, F>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F6<A, B, C, D, E, F, O> fn) {
            return build(f, v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5]));
        }
    }

    public record P8<O, A, B, C, D, E, F, G, H>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F8<A, B, C, D, E, F, G, H, O> fn) {
            return build(f, v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7]));
        }
    }

    public record P9<O, A, B, C, D, E, F, G, H, I>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F9<A, B, C, D, E, F, G, H, I, O> fn) {
            return build(f, v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8]));
        }
    }

    public record P10<O, A, B, C, D, E, F, G, H, I, J>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F10<A, B, C, D, E, F, G, H, I, J, O> fn) {
            return build(f, v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9]));
        }
    }
}
