/*
 * Serializable holder of a package-to-count map.
 */
package com.fentedex.netmaster.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** The apps stopped in the last lock period and how often each was stopped. */
public class BlockAppBean implements Serializable {
    private final HashMap<String, Integer> map = new HashMap<String, Integer>();

    public BlockAppBean(Map<String, Integer> map) {
        if (map != null) {
            // Entries are copied, so later changes to the passed map don't reach this bean; a null
            // map leaves it empty.
            this.map.putAll(map);
        }
    }

    /**
     * Returns the bean's own map, not a copy, so changes made through it stick.
     */
    public Map<String, Integer> getMap() {
        return map;
    }
}
