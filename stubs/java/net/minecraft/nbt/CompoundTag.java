// Stand-in for Minecraft's CompoundTag: named values, with the game's type ids and defaults for what is missing.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Tag value) { values.put(key, value); }
    public void putByte(String key, byte value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public void putUUID(String key, UUID value) { values.put(key, value); }

    public byte getByte(String key) { return values.get(key) instanceof Byte b ? b : 0; }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public int getInt(String key) { return values.get(key) instanceof Integer i ? i : 0; }
    public double getDouble(String key) { return values.get(key) instanceof Double d ? d : 0; }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    /**
     * A missing key gives null here; Minecraft's getUUID throws.
     */
    public UUID getUUID(String key) { return (UUID) values.get(key); }
    public boolean hasUUID(String key) { return values.get(key) instanceof UUID; }
    /**
     * The element type is ignored; Minecraft's gives an empty list when the elements are of
     * another type.
     */
    public ListTag getList(String key, int type) { return values.get(key) instanceof ListTag l ? l : new ListTag(); }

    public boolean contains(String key) { return values.containsKey(key); }

    /** Type ids as in the game: 1 byte, 3 int, 6 double, 8 string, 9 list, 10 compound, 11 int array (a UUID). */
    public boolean contains(String key, int type) {
        Object v = values.get(key);
        int id = v instanceof Byte ? 1 : v instanceof Integer ? 3 : v instanceof Double ? 6 : v instanceof String ? 8
                : v instanceof ListTag ? 9 : v instanceof CompoundTag ? 10 : v instanceof UUID ? 11 : 0;
        // No 99 wildcard matching any number, unlike Minecraft.
        return id == type;
    }
}
