/*
 * Picks and configures a floating-point option checker from a managed project's type ID.
 * getToolchainFPChecker matches the type against eight known IDs and hands off to one builder per
 * family. Each builder creates a checker and registers option-ID/expected-value-ID pairs in the
 * order they will be tested. The GHS_ family gets the tool-by-tool checker and a list that varies
 * with library versus executable type and with the C++ nature. The other families use the
 * tool-chain checker with a fixed list, and any other type ID raises
 * UnsupportedProjectTypeException.
 */
package com.elnerix.s32ds.cross.sdk.checkers.cproject.toolchain.fpchecker;

import com.elnerix.s32ds.cross.sdk.checkers.cproject.UnsupportedProjectTypeException;

import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ToolChainFPCheckerFactory
{
	/**
	 * Project type IDs recognised by the switch in getToolchainFPChecker. Each family has an
	 * executable and a library ID, and for every family except GHS_ both IDs map to the same
	 * checker.
	 */
	private static final String GCC_PROJECT_TYPE = "com.elnerix.s32ds.cross.gnu.arm.cortexm.exe";
	private static final String GCC_PROJECT_TYPE_LIB = "com.elnerix.s32ds.cross.gnu.arm.cortexm.lib";
	private static final String GHS_PROJECT_TYPE = "ghs.managedmake.arm.executable";
	private static final String GHS_PROJECT_TYPE_LIB = "ghs.managedmake.arm.static_library";
	private static final String IAR_PROJECT_TYPE = "iar.arm.toolchain.project.exe.v5.4.0";
	private static final String IAR_PROJECT_TYPE_LIB = "iar.arm.toolchain.project.library.v5.4.0";
	private static final String ARM32_PROJECT_TYPE = "com.ralvelor.s32ds.cle.arm.mbs.arm32.bare.exe";
	private static final String ARM32_PROJECT_TYPE_LIB = "com.ralvelor.s32ds.cle.arm.mbs.arm32.bare.lib";

	/**
	 * Option superclass IDs paired with the value IDs a checker expects them to hold. Each
	 * *_OPTION_ID becomes a map key, and the matching *_VALUE_*_ID is the value passed with it to
	 * addCheckOption.
	 */
	private static final String GCC_FLOAT_ABI_OPTION_ID			= "com.elnerix.s32ds.cross.gnu.arm.cortexm.option.target.fpu.abi";
	private static final String GCC_FLOAT_ABI_VALUE_HARD_ID		= "com.elnerix.s32ds.cross.gnu.arm.cortexm.option.target.fpu.abi.hard";
	private static final String GCC_FPU_TYPE_VALUE_FPV4SPD16_ID	= "com.elnerix.s32ds.cross.gnu.arm.cortexm.option.target.fpu.unit.fpv4spd16";
	private static final String GCC_FPU_TYPE_OPTION_ID			= "com.elnerix.s32ds.cross.gnu.arm.cortexm.option.target.fpu.unit";

	private static final String ARM32_FLOAT_ABI_OPTION_ID		= "com.ralvelor.s32ds.cle.arm.mbs.arm32.bare.option.target.fpu.abi";
	private static final String ARM32_FLOAT_ABI_VALUE_HARD_ID	= "com.ralvelor.s32ds.cle.arm.mbs.arm32.bare.option.target.fpu.abi.hard";
	private static final String ARM32_FPU_TYPE_OPTION_ID		= "com.ralvelor.s32ds.cle.arm.mbs.arm32.bare.option.target.fpu.unit";
	private static final String ARM32_FPU_TYPE_VALUE_FP5D16_ID	= "com.ralvelor.s32ds.cle.arm.mbs.arm32.bare.option.target.fpu.unit.fpv5d16";

	private static final String IAR_FPU_OPTION_ID				= "iar.arm.toolchain.option.fpu.v5.4.0";
	private static final String IAR_FPU_VALUE_VFP_V_4_ID		= "iar.arm.toolchain.common.option.fpu.VFPv4.v5.5.0";
	
	/**
	 * GHS_ pairs come per tool (cc/cx compiler and linker) and per project kind. The executable
	 * and static_library sets differ only in their prefix, so a library project is checked against
	 * the static_library IDs and never the executable ones.
	 */
	private static final String GHS_CC_COMPILER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.executable.toolchain.cc_compiler.target_floating_point.floating_point_mode";
	private static final String GHS_CC_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.executable.toolchain.cc_compiler.target_floating_point.floating_point_mode.hardware_single_software_double";

	private static final String GHS_CC_LINKER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.executable.toolchain.cc_linker.target_floating_point.floating_point_mode";
	private static final String GHS_CC_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.executable.toolchain.cc_linker.target_floating_point.floating_point_mode.hardware_single_software_double";

	private static final String GHS_CX_COMPILER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.executable.toolchain.cx_compiler.target_floating_point.floating_point_mode";
	private static final String GHS_CX_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.executable.toolchain.cx_compiler.target_floating_point.floating_point_mode.hardware_single_software_double";

	private static final String GHS_CX_LINKER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.executable.toolchain.cx_linker.target_floating_point.floating_point_mode";
	private static final String GHS_CX_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.executable.toolchain.cx_linker.target_floating_point.floating_point_mode.hardware_single_software_double";
	
	private static final String GHS_LIB_CC_COMPILER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.static_library.toolchain.cc_compiler.target_floating_point.floating_point_mode";
	private static final String GHS_LIB_CC_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.static_library.toolchain.cc_compiler.target_floating_point.floating_point_mode.hardware_single_software_double";
	
	private static final String GHS_LIB_CX_COMPILER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.static_library.toolchain.cx_compiler.target_floating_point.floating_point_mode";
	private static final String GHS_LIB_CX_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.static_library.toolchain.cx_compiler.target_floating_point.floating_point_mode.hardware_single_software_double";
	
	private static final String GHS_LIB_CC_LINKER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.static_library.toolchain.cc_linker.target_floating_point.floating_point_mode";
	private static final String GHS_LIB_CC_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.static_library.toolchain.cc_linker.target_floating_point.floating_point_mode.hardware_single_software_double";
	
	private static final String GHS_LIB_CX_LINKER_FP_COPROCESSOR_OPTION_ID = "ghs.managedmake.arm.static_library.toolchain.cx_linker.target_floating_point.floating_point_mode";
	private static final String GHS_LIB_CX_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID = "ghs.managedmake.arm.static_library.toolchain.cx_linker.target_floating_point.floating_point_mode.hardware_single_software_double";

	/**
	 * Returns a freshly built checker for the project's type; nothing is cached, so each call
	 * creates a new checker with its own option list. Throws UnsupportedProjectTypeException for a
	 * null project or an unknown type ID, and passes on CoreException from the nature lookup.
	 */
	public static IToolChainFPChecker getToolchainFPChecker(IManagedProject project) throws UnsupportedProjectTypeException, CoreException
	{
		// Placeholder used when there is no project, giving the message "Unknown project type: -
		// unknown -".
		String projectTypeId = "- unknown -";
		if ( project == null ) {
			throw new UnsupportedProjectTypeException(projectTypeId);
		}

		// Computed for every project type before the switch, though only the GHS_ cases use it. A
		// CoreException here aborts the call even for GCC_, IAR_ or ARM32_ projects.
		boolean isCppNatureProject = isCppProject( project );
		
		IProjectType projectType = project.getProjectType();
		
		projectTypeId = projectType.getId();
		
		// The String switch compares with equals. Paired case labels let one family's executable
		// and library IDs share a return, while GHS_ splits them into separate calls with
		// isLibraryProject false or true.
		switch (projectTypeId)
		{
			case GCC_PROJECT_TYPE:
			case GCC_PROJECT_TYPE_LIB:
				return getGCCToolChainFPChecker();
				
	
			case GHS_PROJECT_TYPE:
				return getGHSToolChainFPChecker(isCppNatureProject, false);

			case GHS_PROJECT_TYPE_LIB:
				return getGHSToolChainFPChecker(isCppNatureProject, true);


			case IAR_PROJECT_TYPE:
			case IAR_PROJECT_TYPE_LIB:
				return getIARToolChainFPChecker();

			case ARM32_PROJECT_TYPE:
			case ARM32_PROJECT_TYPE_LIB:
				return getARM32ToolChainFPChecker();
			
		}
	
		// Reached only when no case returned, so the message names the actual unmatched type ID.
		throw new UnsupportedProjectTypeException(projectTypeId);
	}

	
	/**
	 * Two checks, tested in this order: the float ABI option must hold the hard value, then the
	 * FPU unit option must hold GCC_FPU_TYPE_VALUE_FPV4SPD16_ID.
	 */
	private static IToolChainFPChecker getGCCToolChainFPChecker()
	{
		ToolChainFPChecker checker = new ToolChainFPChecker();
		checker.addCheckOption(GCC_FLOAT_ABI_OPTION_ID, GCC_FLOAT_ABI_VALUE_HARD_ID);
		checker.addCheckOption(GCC_FPU_TYPE_OPTION_ID, GCC_FPU_TYPE_VALUE_FPV4SPD16_ID);
		return checker;
	}


	/**
	 * Builds a list of two or three pairs: the cc compiler option always comes first. A C++-nature
	 * project then gets the cx compiler and cx linker options, and any other project gets the cc
	 * linker option. For example, a C++ static library is checked for GHS_LIB_CC_COMPILER,
	 * GHS_LIB_CX_COMPILER and GHS_LIB_CX_LINKER in that order, while a C-only executable gets
	 * GHS_CC_COMPILER then GHS_CC_LINKER.
	 */
	private static IToolChainFPChecker getGHSToolChainFPChecker(boolean isCppNatureProject, boolean isLibraryProject)
	{
		// The tool-by-tool subclass looks each pair up on every tool of the tool chain rather than
		// only on the tool chain itself.
		ToolChainFPChecker checker = new ToolChainToolsFPChecker();
		
		if (isLibraryProject)
		{
			checker.addCheckOption(GHS_LIB_CC_COMPILER_FP_COPROCESSOR_OPTION_ID, GHS_LIB_CC_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
			if (isCppNatureProject)
			{
				checker.addCheckOption(GHS_LIB_CX_COMPILER_FP_COPROCESSOR_OPTION_ID, GHS_LIB_CX_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
				checker.addCheckOption(GHS_LIB_CX_LINKER_FP_COPROCESSOR_OPTION_ID, GHS_LIB_CX_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
			}
			else
			{
				checker.addCheckOption(GHS_LIB_CC_LINKER_FP_COPROCESSOR_OPTION_ID, GHS_LIB_CC_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
			}
		}
		else
		{
			checker.addCheckOption(GHS_CC_COMPILER_FP_COPROCESSOR_OPTION_ID, GHS_CC_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
			if (isCppNatureProject)
			{
				checker.addCheckOption(GHS_CX_COMPILER_FP_COPROCESSOR_OPTION_ID, GHS_CX_COMPILER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
				checker.addCheckOption(GHS_CX_LINKER_FP_COPROCESSOR_OPTION_ID, GHS_CX_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
			}
			else
			{
				checker.addCheckOption(GHS_CC_LINKER_FP_COPROCESSOR_OPTION_ID, GHS_CC_LINKER_FP_COPROCESSOR_VALUE_HW_COPROCESSOR_ID);
			}
		}
		
		return checker;
	}
	


	/**
	 * A single check: the FPU option must hold IAR_FPU_VALUE_VFP_V_4_ID.
	 */
	private static IToolChainFPChecker getIARToolChainFPChecker()
	{
		ToolChainFPChecker checker = new ToolChainFPChecker();
		checker.addCheckOption(IAR_FPU_OPTION_ID, IAR_FPU_VALUE_VFP_V_4_ID);
		return checker;
	}
	
	
	/**
	 * Same shape as the GCC_ builder: the float ABI option must hold the hard value, then the FPU
	 * unit option must hold ARM32_FPU_TYPE_VALUE_FP5D16_ID.
	 */
	private static IToolChainFPChecker getARM32ToolChainFPChecker()
	{
		ToolChainFPChecker checker = new ToolChainFPChecker();
		checker.addCheckOption(ARM32_FLOAT_ABI_OPTION_ID, ARM32_FLOAT_ABI_VALUE_HARD_ID);
		checker.addCheckOption(ARM32_FPU_TYPE_OPTION_ID, ARM32_FPU_TYPE_VALUE_FP5D16_ID);
		return checker;
	}

	
	/**
	 * True only when the managed project has an owning resource whose project carries the C++
	 * nature. A null at any step of that chain (managed project, owner, project) gives false
	 * rather than an exception.
	 */
	private static boolean isCppProject(IManagedProject mProject) throws CoreException
	{
		if ( mProject == null )
			return false;
		final IResource owner = mProject.getOwner();
		if ( owner == null )
			return false;
		final IProject project = owner.getProject();
		if ( project == null )
			return false;
		final String cppNatureId = "org.eclipse.cdt.core.ccnature";
		// getNature returns null when the nature is absent and throws CoreException when the
		// project cannot be queried, e.g. when it is closed; that exception is passed up to the
		// caller.
		return project.getNature(cppNatureId) != null;
	}
}
