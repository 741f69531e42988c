// Replacement of DFU's Codec: encodes a value to, and parses it from, any DynamicOps format.
package com.mojang.serialization;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) { return DataResult.success(ops.createBoolean(value)); }

        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
    };
    Codec<Integer> INT = number(Number::intValue);
    Codec<Long> LONG = number(Number::longValue);
    Codec<Float> FLOAT = number(Number::floatValue);
    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) { return DataResult.success(ops.createString(value)); }

        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
    };
    Codec<ByteBuffer> BYTE_BUFFER = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ByteBuffer value) { return DataResult.success(ops.createByteList(value)); }

        public <T> DataResult<ByteBuffer> parse(DynamicOps<T> ops, T input) { return ops.getByteBuffer(input); }
    };

    private static <N extends Number> Codec<N> number(Function<Number, N> cast) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) { return DataResult.success(ops.createNumeric(value)); }

            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(cast); }
        };
    }

    default <B> Codec<B> flatXmap(Function<? super A, ? extends DataResult<? extends B>> to, Function<? super B, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B value) { return from.apply(value).flatMap(a -> self.encodeStart(ops, a)); }

            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) { return self.parse(ops, input).flatMap(a -> to.apply(a).map(b -> b)); }
        };
    }

    /** A mapping function that throws turns into an error result, as a bad name given to valueOf would. */
    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        // DFU's xmap lets an exception from either function escape. Here only an exception thrown
        // by 'to' while parsing becomes an error result. One thrown by 'from' while encoding still
        // escapes.
        return flatXmap(a -> guard(() -> to.apply(a)), b -> DataResult.success(from.apply(b)));
    }

    default <B> Codec<B> comapFlatMap(Function<? super A, ? extends DataResult<? extends B>> to, Function<? super B, ? extends A> from) {
        return flatXmap(to, b -> DataResult.success(from.apply(b)));
    }

    private static <B> DataResult<B> guard(java.util.function.Supplier<B> f) {
        try {
            return DataResult.success(f.get());
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> values) {
                List<T> out = new ArrayList<>();
                for (A value : values) {
                    DataResult<T> one = self.encodeStart(ops, value);
                    // Encoding stops at the first element that fails and returns that element's
                    // error. DFU's list codec goes on through the rest, joins the errors and keeps
                    // a partial result.
                    if (one.isError()) return one;
                    out.add(one.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(list -> {
                    List<A> out = new ArrayList<>();
                    for (T element : list) {
                        DataResult<A> one = self.parse(ops, element);
                        // Parsing also stops at the first bad element and drops the elements
                        // already read. DFU keeps the good elements as a partial result.
                        if (one.isError()) return DataResult.error(() -> one.errorMessage().orElse(""));
                        out.add(one.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        };
    }

    /** Keys must encode as strings in the target format. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> values) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : values.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> value = valueCodec.encodeStart(ops, e.getValue());
                    // A bad key or value ends the whole map with a message that names only the key
                    // and drops the codec's own error. DFU's map codec reports each entry's error
                    // and keeps the good entries as a partial result.
                    if (key.isError() || value.isError()) return DataResult.error(() -> "Cannot encode map entry " + e.getKey());
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : map.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> value = valueCodec.parse(ops, e.getValue());
                        if (key.isError() || value.isError()) return DataResult.error(() -> "Bad map entry " + e.getKey());
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    /** Encodes with the first; parses with the first, else the second. */
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return primary.encodeStart(ops, value); }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                DataResult<A> first = primary.parse(ops, input);
                return first.isSuccess() ? first : alternative.parse(ops, input).map(a -> (A) a);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return optionalFieldOf(name).flatXmap(o -> o.map(DataResult::success).orElseGet(() -> DataResult.error(() -> "No key " + name)),
                a -> DataResult.success(Optional.of(a)));
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    /** The default value is left out when writing. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
