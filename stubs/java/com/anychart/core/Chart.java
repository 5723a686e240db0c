// Stand-in for AnyChart-Android (com.anychart): the chart base class; it keeps its settings and titles.
package com.anychart.core;

import com.anychart.core.ui.Element;

public abstract class Chart<T extends Chart<T>> extends Base<T> {
    private final Element title = new Element();

    public T title(String text) {
        title.text(text);
        return set("title", text);
    }

    public Element title() {
        return title;
    }
}
