/*
 * Adds a binary parser to one configuration of a CDT project and saves the project description.
 * Params reads the "id", "name" and "projectName" arguments and fetches a writable description of
 * the project. process then finds the configuration named by "id", collects the IDs of the parsers
 * it already has, appends "name", applies the list with CoreModelUtil and writes the description
 * back. A configuration that cannot be found raises a CoreException inside Params, which process
 * logs, and the project is left unchanged.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.CoreModelUtil;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Template Engine Extension. Usage:
 * 
 * <code>
 *  <settings>...
 *      <process id="com.elnerix.s32ds.cross.wizard.template.SetProjectBinaryParser">
 *          <simple name="id" value="$(cfg)" />
 *          <simple name="name" value="org.eclipse.cdt.core.ELF" />
 *          <simple name="projectName" value="$(projectName)" />
 *      </process>
 * </settings>
 * </code>
 */
public class SetProjectBinaryParser extends ProcessRunner {

	/**
	 * Extension point ID under which configurations list their binary parser references.
	 */
	private static final String OLD_BINARY_PARSER_ID = "org.eclipse.cdt.core.BinaryParser"; //$NON-NLS-1$
	
	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String pid, IProgressMonitor monitor)
			throws ProcessFailureException {

		if (args == null || args.length < 2) {
			S32DSWizardPlugin.logWarning("Data for SetProjectBinaryParser should contain more input parameters !"); //$NON-NLS-1$
			return;
		}

		final Params params = new Params(args);

		String[] ids = null;
		ICProjectDescription desc = params.getProjectDescription();
		try {
			ICConfigurationDescription cfgDesc = params.getConfigurationDescription();
			ICConfigExtensionReference[] bps = cfgDesc.get(OLD_BINARY_PARSER_ID);
			
			// Existing parsers are kept and the requested one is appended last. For example,
			// existing [A, B] gives [A, B, name], length 3; with none, [name].
			ids = new String[bps.length + 1]; // one extra for our active one
			for (int i = 0; i < bps.length; i++) {
				ids[i] = bps[i].getID();
			}
			ids[bps.length] = params.getName();
			
			// Applying the list alone is not enough; the description must also be set on the
			// project below for the change to be stored.
			CoreModelUtil.setBinaryParserIds(new ICConfigurationDescription[] { cfgDesc }, ids);
			CoreModel.getDefault().setProjectDescription(params.getProject(), desc);

		} catch (CoreException e) {
			S32DSWizardPlugin.log(e);

		}

	}

	/**
	 * Gathers the template arguments, and resolves the project and its writable CDT description
	 * once, at construction.
	 */
	private static class Params {

		private String id = null;
		private String name = null;
		private String projectName = null;

		private final ICProjectDescription projectDesc;
		private final IProject project;

		public Params(ProcessArgument[] args) {
			for (ProcessArgument arg : args) {
				arg.resolve();

				// 1 = simple parameter
				if (arg.getParameterType() == 1) {
					String argName = arg.getName();
					// These are separate ifs rather than else-ifs, but the names differ, so at
					// most one matches; a repeated name keeps its last value.
					if ("id".equals(argName)) { //$NON-NLS-1$
						id = arg.getSimpleValue();
					}
					if ("name".equals(argName)) { //$NON-NLS-1$
						name = arg.getSimpleValue();
					}
					if ("projectName".equals(argName)) { //$NON-NLS-1$
						projectName = arg.getSimpleValue();
					}

				}
			}

			project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			// The true flag asks for a writable description, which process later modifies and
			// saves.
			projectDesc = CoreModel.getDefault().getProjectDescription(getProject(), true);

		}

		public String getId() {
			return id;
		}

		public ICProjectDescription getProjectDescription() {
			return projectDesc;
		}

		public ICConfigurationDescription getConfigurationDescription() throws CoreException {
			for (ICConfigurationDescription cfg : getProjectDescription().getConfigurations()) {
				// Names are compared with case, unlike the build-step runners, so id "debug" does
				// not match "Debug".
				if (cfg.getName().equals(getId())) {
					return cfg;
				}
			}
			// Reaching here means no configuration name equalled the id, and that includes a null
			// id.
			throw new CoreException(new Status(IStatus.ERROR, "com.elnerix.s32ds.cross.wizard", //$NON-NLS-1$
					"Can't find Configuration Description: " + getId())); //$NON-NLS-1$

		}

		public String getName() {
			return name;
		}

		public IProject getProject() {
			return project;
		}
	}
}
