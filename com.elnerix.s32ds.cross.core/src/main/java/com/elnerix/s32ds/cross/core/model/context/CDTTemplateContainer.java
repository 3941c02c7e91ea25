/*
 * Declares an empty class that has no fields or methods at all.
 */
package com.elnerix.s32ds.cross.core.model.context;

public class CDTTemplateContainer {
}
