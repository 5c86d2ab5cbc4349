// Stand-in for authlib's PropertyMap: properties by name, several per name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertyMap {
    private final Map<String, List<Property>> map = new ConcurrentHashMap<>();

    /**
     * Keeps duplicate properties, where authlib's multimap-backed map ignores them.
     */
    public boolean put(String name, Property property) { return map.computeIfAbsent(name, k -> new ArrayList<>()).add(property); }
    public Collection<Property> get(String name) { return map.getOrDefault(name, List.of()); }
}
