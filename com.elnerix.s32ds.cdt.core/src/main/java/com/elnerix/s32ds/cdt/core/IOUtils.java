/*
 * Static file helpers that read a whole file as UTF-8 text and delete a file or a whole directory
 * tree, children first.
 */
package com.elnerix.s32ds.cdt.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.Stream;

public class IOUtils {
    private IOUtils() {
    }

    public static String toString(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8"); //$NON-NLS-1$
    }

    public static boolean rm(File f) {
        // Returns false for null. A directory is deleted only after all its children are deleted.
        return f != null && (!f.isDirectory() || rmChildren(f)) && f.delete();
    }

    private static boolean rmChildren(File dir) {
        File[] children = dir.listFiles();
        // A null listing gives false; allMatch stops at the first child that fails, so the
        // remaining children are not deleted.
        return children != null && Stream.of(children).map(IOUtils::rm).allMatch(b -> b);
    }

}
