// Stand-in for AnyChart-Android (com.anychart): keeps every setting the code gives a chart element; it draws nothing.
package com.anychart.core;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Base<T extends Base<T>> {
    protected final Map<String, Object> settings = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    protected T set(String name, Object value) {
        settings.put(name, value);
        return (T) this;
    }
}
