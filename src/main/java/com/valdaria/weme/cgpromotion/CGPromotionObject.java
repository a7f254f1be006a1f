/*
 * Read-only wrapper around a map of promotion fields in which a null map behaves as empty; getMap
 * and keys return fresh shallow copies, so callers who edit them leave the stored map untouched.
 */
package com.valdaria.weme.cgpromotion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CGPromotionObject {
    private final Map<String, Object> objectMap;

    protected CGPromotionObject(Map<String, Object> object) {
        this.objectMap = object;
    }

    public Map<String, Object> getMap() {
        return objectMap == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(this.objectMap);
    }

    public Object getObject(String key) {
        return objectMap == null ? null : this.objectMap.get(key);
    }

    public List<String> keys() {
        return objectMap == null ? new ArrayList<String>() : new ArrayList<String>(this.objectMap.keySet());
    }
}
