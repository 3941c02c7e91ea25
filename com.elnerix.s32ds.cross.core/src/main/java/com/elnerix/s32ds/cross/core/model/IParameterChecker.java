/*
 * Empty marker interface that declares no methods.
 */
package com.elnerix.s32ds.cross.core.model;

public abstract interface IParameterChecker
{
}
