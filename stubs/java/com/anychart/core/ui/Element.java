// Stand-in for AnyChart-Android (com.anychart): a title, label, legend or tick set; it keeps what it is given.
package com.anychart.core.ui;

import com.anychart.core.Base;
import com.anychart.enums.Align;
import com.anychart.enums.Anchor;
import com.anychart.enums.LegendLayout;
import com.anychart.graphics.vector.text.HAlign;
import com.anychart.graphics.vector.text.VAlign;

/**
 * This single stub class stands in for titles, labels, legends and tick sets, which only record
 * their settings here and draw nothing.
 */
public class Element extends Base<Element> {
    public Element text(String text) { return set("text", text); }
    public Element enabled(Boolean enabled) { return set("enabled", enabled); }
    public Element hAlign(HAlign hAlign) { return set("hAlign", hAlign); }
    public Element vAlign(VAlign vAlign) { return set("vAlign", vAlign); }
    public Element anchor(Anchor anchor) { return set("anchor", anchor); }
    public Element align(Align align) { return set("align", align); }
    public Element itemsLayout(LegendLayout layout) { return set("itemsLayout", layout); }
    public Element position(String position) { return set("position", position); }
    public Element format(String format) { return set("format", format); }
    public Element height(String height) { return set("height", height); }
    public Element offsetX(Number offsetX) { return set("offsetX", offsetX); }
    public Element offsetY(String offsetY) { return set("offsetY", offsetY); }
    public Element padding(Number top, Number right, Number bottom, Number left) { return set("padding", new Number[]{top, right, bottom, left}); }
    public Element margin(Number top, Number right, Number bottom, Number left) { return set("margin", new Number[]{top, right, bottom, left}); }
}
