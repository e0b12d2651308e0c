package com.seltatra.gaia;

/** Marks the time taken by the steps of a task, for the logs. */
public class PerformanceTimer {

    private final String name;
    private final StringBuilder marks = new StringBuilder();
    private long startTime;
    private long lastTime;

    public PerformanceTimer(String name) {
        this.name = name;
    }

    public PerformanceTimer start() {
        startTime = lastTime = System.currentTimeMillis();
        marks.setLength(0);
        return this;
    }

    /** Records the time since the previous mark (or start) under the label. */
    public PerformanceTimer mark(String label) {
        long now = System.currentTimeMillis();
        marks.append(label).append(' ').append(now - lastTime).append("ms; ");
        lastTime = now;
        return this;
    }

    public String summary() {
        return name + ": " + marks + "total " + (lastTime - startTime) + "ms";
    }
}
