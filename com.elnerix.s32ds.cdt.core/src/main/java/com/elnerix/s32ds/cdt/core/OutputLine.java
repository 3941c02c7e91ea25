/*
 * Holds one console line with its output-queue state: whether it is ready to write, the marker to
 * write it with, an alias text, and whether it repeats the previous line.
 */
package com.elnerix.s32ds.cdt.core;

import org.eclipse.cdt.core.ProblemMarkerInfo;

public class OutputLine {

    private final String line;
    private String alias;
    private boolean done;
    private ProblemMarkerInfo info;
    /**
     * Set for a line that repeats the previous line; the manager queues such lines without parsing
     * them.
     */
    private boolean duplicated;

    public OutputLine(String line) {
        this.line = line;
    }

    public OutputLine(String line, boolean duplicated) {
        this(line);
        this.duplicated = duplicated;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public ProblemMarkerInfo getInfo() {
        return info;
    }

    public void setInfo(ProblemMarkerInfo info) {
        this.info = info;
    }

    public String getLine() {
        return line;
    }

    @Override
    public String toString() {
        return line;
    }

    public boolean isDuplicated() {
        return duplicated;
    }

    public void setDuplicated(boolean duplicated) {
        this.duplicated = duplicated;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
