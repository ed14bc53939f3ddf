/** Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags. */
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() { return EndTag.INSTANCE; }

    @Override
    public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public Tag createNumeric(Number value) {
        // Booleans, bytes and shorts all arrive here through the DynamicOps defaults and become
        // IntTag, where the game's NbtOps makes ByteTag and ShortTag.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return IntTag.valueOf(value.intValue());
        }
        // Floats fall through to DoubleTag; the game's NbtOps makes FloatTag for them.
        return value instanceof Long ? LongTag.valueOf(value.longValue()) : DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag map = new CompoundTag();
        entries.forEach(e -> map.put(((StringTag) e.getFirst()).getAsString(), e.getSecond()));
        return map;
    }

    @Override
    public Tag createList(Stream<Tag> elements) {
        ListTag list = new ListTag();
        elements.forEach(list::add);
        return list;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        return input instanceof CompoundTag c
                ? DataResult.success(c.getAllKeys().stream().map(k -> Pair.of(createString(k), c.get(k))))
                : DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag l ? DataResult.success(l.stream())
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(key instanceof StringTag k)) { return DataResult.error(() -> "Key is not a string: " + key); }
        CompoundTag out = map instanceof CompoundTag c ? c.copy() : map == EndTag.INSTANCE ? new CompoundTag() : null;
        if (out == null) { return DataResult.error(() -> "Not a map: " + map); }
        out.put(k.getAsString(), value);
        return DataResult.success(out);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        ListTag out = list instanceof ListTag l ? l.copy() : list == EndTag.INSTANCE ? new ListTag() : null;
        if (out == null) { return DataResult.error(() -> "Not a list: " + list); }
        out.add(value);
        return DataResult.success(out);
    }

    @Override
    public String toString() { return "NBT"; }
}
