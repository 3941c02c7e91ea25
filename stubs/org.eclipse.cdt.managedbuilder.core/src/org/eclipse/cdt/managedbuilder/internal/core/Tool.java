/* Stand-in for CDT's managed build (not served anywhere): a tool, contributed or of a project's configuration. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;

/**
 * Represents a build tool that is either read from a contributed element, where it registers in
 * Definitions with its own input and output types, or derived by id from another tool. A command,
 * attribute, command-line generator or input and output types unset or empty on a tool are looked
 * up along its super-class chain. getToolCommandFlags turns each option its applicability
 * calculator allows into trimmed, non-blank flags, using the option's command generator first and
 * otherwise a form chosen by the option's basic value type. buildsFileType and
 * getPrimaryOutputType work on these inherited types.
 */
public class Tool extends HoldsOptions implements ITool {
	private static final IManagedCommandLineGenerator DEFAULT_GENERATOR = new ManagedCommandLineGenerator();

	private final IBuildObject parent;
	private final List<InputType> inputTypes = new ArrayList<>();
	private final List<OutputType> outputTypes = new ArrayList<>();
	private String command;
	private Object commandLineGenerator;

	/** A contributed tool, at the top level (parent null) or in a contributed tool-chain. */
	Tool(IBuildObject parent, IConfigurationElement element) {
		super(element);
		this.parent = parent;
		Definitions.get().add(this);
		command = element.getAttribute("command"); //$NON-NLS-1$
		for (IConfigurationElement e : element.getChildren("inputType")) { //$NON-NLS-1$
			inputTypes.add(new InputType(e));
		}
		for (IConfigurationElement e : element.getChildren("outputType")) { //$NON-NLS-1$
			outputTypes.add(new OutputType(e));
		}
	}

	/** A tool of a project's configuration, or of a file in it, deriving from another tool. */
	public Tool(IBuildObject parent, Tool superClass, String id) {
		super(superClass, id, null);
		this.parent = parent;
	}

	@Override
	protected BuildObject superObject() {
		return getSuperClass();
	}

	@Override
	public Tool getSuperClass() {
		return superClassId == null ? null : Definitions.get().tool(superClassId);
	}

	@Override
	public IBuildObject getParent() {
		return parent;
	}

	@Override
	public IConfiguration getConfiguration() {
		if (parent instanceof ToolChain) {
			return ((ToolChain) parent).getConfiguration();
		}
		return parent instanceof ResourceInfo ? ((ResourceInfo) parent).getParent() : null;
	}

	@Override
	public String getToolCommand() {
		if (command == null && getSuperClass() != null) {
			return getSuperClass().getToolCommand();
		}
		return command;
	}

	/** The command set on this tool itself, or null when it uses the one it inherits. */
	String getOwnToolCommand() {
		return command;
	}

	@Override
	public void setToolCommand(String newCommand) {
		command = newCommand;
	}

	private String inheritedAttribute(String attributeName) {
		String value = attribute(attributeName);
		return value == null && getSuperClass() != null ? getSuperClass().inheritedAttribute(attributeName) : value;
	}

	@Override
	public String getCommandLinePattern() {
		return inheritedAttribute("commandLinePattern"); //$NON-NLS-1$
	}

	@Override
	public IManagedCommandLineGenerator getCommandLineGenerator() {
		if (commandLineGenerator == null && attribute("commandLineGenerator") != null) { //$NON-NLS-1$
			commandLineGenerator = Definitions.create(element, "commandLineGenerator"); //$NON-NLS-1$
		}
		if (commandLineGenerator != null) {
			return (IManagedCommandLineGenerator) commandLineGenerator;
		}
		return getSuperClass() != null ? getSuperClass().getCommandLineGenerator() : DEFAULT_GENERATOR;
	}

	@Override
	public String getOutputFlag() {
		String flag = inheritedAttribute("outputFlag"); //$NON-NLS-1$
		return flag == null ? "" : flag; //$NON-NLS-1$
	}

	@Override
	public String getOutputPrefix() {
		IOutputType output = getPrimaryOutputType();
		return output == null || output.getOutputPrefix() == null ? "" : output.getOutputPrefix(); //$NON-NLS-1$
	}

	@Override
	public String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) throws BuildException {
		IConfiguration configuration = getConfiguration();
		List<String> flags = new ArrayList<>();
		for (IOption option : getOptions()) {
			IOptionApplicability applicability = option.getApplicabilityCalculator();
			if (applicability != null && !applicability.isOptionUsedInCommandLine(configuration, this, option)) {
				continue;
			}
			IOptionCommandGenerator generator = option.getCommandGenerator();
			if (generator != null) {
				String generated = generator.generateCommand(option,
						BuildMacroProvider.substitutor(configuration, "", " ")); //$NON-NLS-1$ //$NON-NLS-2$
				if (generated != null) {
					add(flags, generated);
					continue;
				}
			}
			String command = option.getCommand();
			switch (option.getBasicValueType()) {
			case IOption.BOOLEAN:
				add(flags, option.getBooleanValue() ? command : option.getCommandFalse());
				break;
			case IOption.ENUMERATED:
				add(flags, option.getEnumCommand(option.getStringValue()));
				break;
			case IOption.STRING:
				if (!option.getStringValue().isEmpty()) {
					add(flags, command + option.getStringValue());
				}
				break;
			default:
				for (String value : option.getBasicStringListValue()) {
					if (!value.isEmpty()) {
						add(flags, command + value);
					}
				}
				break;
			}
		}
		return flags.toArray(new String[0]);
	}

	private static void add(List<String> flags, String flag) {
		if (flag != null && !flag.isBlank()) {
			flags.add(flag.trim());
		}
	}

	@Override
	public IInputType[] getInputTypes() {
		if (inputTypes.isEmpty() && getSuperClass() != null) {
			return getSuperClass().getInputTypes();
		}
		return inputTypes.toArray(new IInputType[0]);
	}

	@Override
	public IOutputType[] getOutputTypes() {
		if (outputTypes.isEmpty() && getSuperClass() != null) {
			return getSuperClass().getOutputTypes();
		}
		return outputTypes.toArray(new IOutputType[0]);
	}

	@Override
	public IOutputType getPrimaryOutputType() {
		IOutputType[] outputs = getOutputTypes();
		return Arrays.stream(outputs).filter(IOutputType::isPrimaryOutput).findFirst()
				.orElse(outputs.length > 0 ? outputs[0] : null);
	}

	@Override
	public String[] getAllOutputExtensions() {
		return Arrays.stream(getOutputTypes()).flatMap(o -> Arrays.stream(o.getOutputExtensions(this)))
				.toArray(String[]::new);
	}

	@Override
	public boolean buildsFileType(String extension) {
		return Arrays.stream(getInputTypes()).anyMatch(i -> i.isSourceExtension(this, extension));
	}
}
