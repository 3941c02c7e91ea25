/*
 * Two symbol kinds, each with the name used in the XML type attribute.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.symbols;

public enum SdkSymbolTypes
{
	DEFINED("Defined"),
	UNDEFINED("Undefined");
	
	private String name;
	
	private SdkSymbolTypes(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Any name other than Defined maps to UNDEFINED; a null name throws.
	 */
	public static SdkSymbolTypes byName(String name)
	{
		if (name.equals(DEFINED.name))
			return DEFINED;
		return UNDEFINED;
	}
}
