/*
 * Detects the running operating system from the os.name property and exposes it as current,
 * falling back to OTHER when no prefix matches.
 */
package com.elnerix.s32ds.cdt.core;

import java.util.stream.Stream;

/**
 * Type safe enum representing the operating systems.
 */
public enum OSFamily {

    WINDOWS("windows", osStartsWith("win")), //$NON-NLS-1$ //$NON-NLS-2$
    LINUX("linux", osStartsWith("linux")), //$NON-NLS-1$ //$NON-NLS-2$
    OSX("osx", osStartsWith("mac")), //$NON-NLS-1$ //$NON-NLS-2$
    OTHER("other", false); //$NON-NLS-1$

    /**
     * Picks any constant whose flag was set at construction; OTHER's flag is always false, so it
     * is chosen only as the fallback.
     */
    public static final OSFamily current = Stream.of( //
            values() //
    ).filter(f -> f.isCurrent) //
    .findAny() //
    .orElse(OTHER);

    public final String family;
    private final boolean isCurrent;

    private OSFamily(String family, boolean isCurrent) {
        this.family = family;

        this.isCurrent = isCurrent;
    }

    /**
     * Compares against current instead of the stored flag, so exactly one constant reports true.
     */
    public boolean isCurrent() {
        return this.equals(current);
    }

    private static boolean osStartsWith(String start) {
        return System.getProperty("os.name").toLowerCase().startsWith(start); //$NON-NLS-1$
    }
}
