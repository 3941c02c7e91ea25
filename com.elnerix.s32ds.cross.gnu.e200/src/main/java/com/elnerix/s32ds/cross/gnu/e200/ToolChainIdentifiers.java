package com.elnerix.s32ds.cross.gnu.e200;

/**
 *	Constants for accessing tools, options, and option values
 */
@SuppressWarnings("nls")
public class ToolChainIdentifiers
{
	/*
	 * Base id
	 */
	public static final String E200 = "com.elnerix.s32ds.cross.gnu.e200";

    // Tool IDs
    public static final String C_COMPILER_TOOL = E200 + ".tool.c.compiler";
    /**
     * Handlers match tools with startsWith on these ids. None of them is a prefix of another, and
     * changing one breaks every derived option id.
     */
    public static final String CPP_COMPILER_TOOL = E200 + ".tool.cpp.compiler";
    public static final String ASSEMBLER_TOOL = E200 + ".tool.assembler";
    public static final String C_LINKER_TOOL = E200 + ".tool.c.linker";
    public static final String CPP_LINKER_TOOL = E200 + ".tool.cpp.linker";
}
