/*
 * Holds one journal entry: an id, its text and a long timestamp. Entries are built empty and
 * filled by setters, or built whole by the three-argument constructor.
 */
package com.zenvoro.focus.Elementos;

public class Diario {
    private String diarioId;
    private String diarioText;
    private long timestamp;

    public String getDiarioId() {
        return diarioId;
    }

    public void setDiarioId(String diarioId) {
        this.diarioId = diarioId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDiarioText() {
        return diarioText;
    }

    public void setDiarioText(String diarioText) {
        this.diarioText = diarioText;
    }

    /**
     * Leaves diarioId and diarioText null and timestamp 0 until the setters run.
     */
    public Diario() {
    }

    public Diario(String diarioId, String diarioText, long timestamp) {
        this.diarioId = diarioId;
        this.diarioText = diarioText;
        this.timestamp = timestamp;
    }
}
