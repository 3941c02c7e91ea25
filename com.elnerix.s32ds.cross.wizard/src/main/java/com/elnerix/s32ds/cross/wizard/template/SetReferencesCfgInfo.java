/*
 * Records, on one configuration of a CDT project, which configuration of a referenced project it
 * depends on, then removes the project from its own Eclipse project references. Params reads "id",
 * "name" and "projectName". Both the configuration being edited and the referenced configuration
 * are looked up in the same project, the one named by "projectName". The configuration named by
 * "name" supplies the referenced configuration ID, and if none matches the run ends silently.
 * CoreExceptions are logged rather than thrown.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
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
 *      <process id="com.elnerix.s32ds.cross.wizard.template.SetReferencesCfgInfo">
 *          <simple name="id" value="$(cfg)" />
 *          <simple name="name" value="$(referencedCfg)" />
 *          <simple name="projectName" value="$(referencedProject)" />
 *      </process>
 * </settings>
 * </code>
 */
public class SetReferencesCfgInfo extends ProcessRunner {

	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String pid, IProgressMonitor monitor)
			throws ProcessFailureException {

		if (args == null || args.length < 2) {
			S32DSWizardPlugin.logWarning("Data for SetReferencesCfgInfo should contain more input parameters !"); //$NON-NLS-1$
			return;
		}

		final Params params = new Params(args);

		ICProjectDescription projectDesc = params.getProjectDescription();

		String refCfgId = null;

		IProject refProject = params.getProject(); // this is a referenced project
		// The lookup reads this separately fetched description, while the edits go to the writable
		// description held by Params.
		ICProjectDescription refPrjDesc = CProjectDescriptionManager.getInstance().getProjectDescription(refProject);

		for (ICConfigurationDescription cfg : refPrjDesc.getConfigurations()) {
			if (cfg.getName().equals(params.getName())) {
				// Stores the configuration's ID, not its name, because the reference map below
				// pairs a project name with a configuration ID.
				refCfgId = cfg.getId();
				break;
			}
		}

		if (refCfgId == null) {
			return;
		}

		try {
			ICConfigurationDescription cfgDesc = params.getConfigurationDescription();
			Map<String, String> refs = new LinkedHashMap<>();
			// A single-entry map, keyed by the referenced project's name and holding the matched
			// configuration ID.
			refs.put(params.projectName, refCfgId);
			cfgDesc.setReferenceInfo(refs);
			CoreModel.getDefault().setProjectDescription(refProject, projectDesc);

			// The Eclipse project description is separate from the CDT one just saved, and it
			// holds the project-to-project references.
			IProjectDescription description = refProject.getDescription();
			// drop the project's reference to itself
			if (Stream.of(description.getReferencedProjects()).anyMatch(refProject::equals)) {

				IProject[] referencedProjects = description.getReferencedProjects();
				// The copy is one slot shorter; for example, references [A, self, B] become [A,
				// B].
				IProject[] references = new IProject[referencedProjects.length - 1];
				int j = 0;
				for (int i = 0; i < referencedProjects.length; i++) {
					if (!referencedProjects[i].equals(refProject)) {
						references[j] = referencedProjects[i];
						j++;
					}
				}
				description.setReferencedProjects(references);

				// setReferencedProjects only changes the in-memory description, which takes effect
				// once it is set back on the project here.
				refProject.setDescription(description, monitor);
			}

		} catch (CoreException e) {
			S32DSWizardPlugin.log(e);

		}

	}

	/**
	 * The same argument reader as in SetProjectBinaryParser: it resolves the project named by
	 * "projectName" and a writable CDT description of it once, at construction.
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
				// This is an exact, case-sensitive name match; no match, or a null id, ends in the
				// CoreException below, which process logs.
				if (cfg.getName().equals(getId())) {
					return cfg;
				}
			}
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
