/*
 * Enumerates the two binary kinds, ELF and LIB, for generated projects.
 */
package com.elnerix.s32ds.cross.wizard.backend;

public enum ProjectBinaryType {
    ELF, LIB;
}
