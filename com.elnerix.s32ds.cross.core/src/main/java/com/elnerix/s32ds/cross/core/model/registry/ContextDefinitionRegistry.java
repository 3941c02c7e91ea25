/*
 * Declares a public class with no fields or methods.
 */
package com.elnerix.s32ds.cross.core.model.registry;

public class ContextDefinitionRegistry {
	
}
