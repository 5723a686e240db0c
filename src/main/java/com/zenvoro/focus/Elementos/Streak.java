package com.zenvoro.focus.Elementos;

/**
 * A run of completed days of a habit: first and last check key (millis as text) and its length.
 */
public class Streak {
    private final String startDate;
    private final String endDate;
    private final int length;

    public Streak(String startDate, String endDate, int length) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.length = length;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getLength() {
        return length;
    }
}
