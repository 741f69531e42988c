// Replacement of DFU's DynamicOps: how codecs read and write one data format (maps have string keys).
package com.mojang.serialization;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createBoolean(boolean value);

    DataResult<Boolean> getBooleanValue(T input);

    T createList(List<T> values);

    DataResult<List<T>> getList(T input);

    /**
     * String keys here; DFU's createMap takes T keys and getMap returns a MapLike.
     */
    T createMap(Map<String, T> values);

    DataResult<Map<String, T>> getMap(T input);

    default T createByteList(ByteBuffer bytes) {
        List<T> list = new ArrayList<>();
        // Bytes go through createNumeric here, not DFU's createByte.
        for (int i = bytes.position(); i < bytes.limit(); i++) list.add(createNumeric(bytes.get(i)));
        return createList(list);
    }

    default DataResult<ByteBuffer> getByteBuffer(T input) {
        return getList(input).flatMap(list -> {
            byte[] bytes = new byte[list.size()];
            for (int i = 0; i < bytes.length; i++) {
                DataResult<Number> n = getNumberValue(list.get(i));
                if (n.isError()) return DataResult.error(() -> "Not a byte list: " + input);
                bytes[i] = n.getOrThrow().byteValue();
            }
            return DataResult.success(ByteBuffer.wrap(bytes));
        });
    }
}
