// Stand-in for an app-update library: its HTTP service settings (form or JSON body for POST)
// and the sorting of request parameters.
package service;

import java.util.Map;
import java.util.TreeMap;

public final class UpdateHttpService {
    public boolean postJson = false;

    public static TreeMap<String, Object> toSortedParams(Map<String, Object> params) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (params != null) sorted.putAll(params);
        return sorted;
    }
}
