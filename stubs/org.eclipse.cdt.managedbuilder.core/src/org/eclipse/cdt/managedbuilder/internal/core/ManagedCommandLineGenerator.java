/* Stand-in for CDT's managed build (not served anywhere): fills a tool's command-line pattern with the command,
 * flags, output and inputs. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class ManagedCommandLineGenerator implements IManagedCommandLineGenerator {
	public static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG} ${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}"; //$NON-NLS-1$

	@Override
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
			String outputFlag, String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern) {
		String pattern = commandLinePattern == null || commandLinePattern.isEmpty() ? DEFAULT_PATTERN
				: commandLinePattern;
		String flagText = String.join(" ", flags == null ? new String[0] : flags).trim(); //$NON-NLS-1$
		String inputText = String.join(" ", inputResources == null ? new String[0] : inputResources).trim(); //$NON-NLS-1$
		String line = pattern.replace("${COMMAND}", text(commandName)).replace("${FLAGS}", flagText) //$NON-NLS-1$ //$NON-NLS-2$
				.replace("${OUTPUT_FLAG}", text(outputFlag)).replace("${OUTPUT_PREFIX}", text(outputPrefix)) //$NON-NLS-1$ //$NON-NLS-2$
				.replace("${OUTPUT}", text(outputName)).replace("${INPUTS}", inputText) //$NON-NLS-1$ //$NON-NLS-2$
				.replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		return () -> line;
	}

	private static String text(String s) {
		return s == null ? "" : s.trim(); //$NON-NLS-1$
	}
}
