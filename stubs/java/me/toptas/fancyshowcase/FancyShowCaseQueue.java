// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase): shows its showcases one after another, each
// when the one before it closes.
package me.toptas.fancyshowcase;

import java.util.ArrayDeque;
import java.util.Queue;

public class FancyShowCaseQueue {
    private final Queue<FancyShowCaseView> queue = new ArrayDeque<>();

    public FancyShowCaseQueue add(FancyShowCaseView showCaseView) {
        queue.add(showCaseView);
        return this;
    }

    public void show() {
        FancyShowCaseView next = queue.poll();
        if (next != null) {
            next.onClosed = this::show;
            next.show();
        }
    }
}
