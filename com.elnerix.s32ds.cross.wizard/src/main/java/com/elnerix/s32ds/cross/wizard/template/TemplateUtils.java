/*
 * Runs a CDT project template against the configurations of a new project and decorates the
 * template's wizard pages. processTemplate fills the template's value store, first from wizard
 * pages when a wizard exists and then from project data, and sets the configurations. It then runs
 * the template's process elements in two passes. The early pass runs only processes whose type
 * ends with an EARLIES suffix and then sets the EARLY marker. The normal pass runs every process,
 * early ones included, inside a workspace operation and then clears the marker. getTemplatePages
 * adds a read-only box to each template page that shows the description of the focused field.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;
import com.elnerix.s32ds.cross.wizard.backend.IWizardWithData;
import com.elnerix.s32ds.cross.wizard.backend.WizardBackend;
import com.elnerix.s32ds.cross.wizard.backend.WizardUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.ui.wizards.CfgHolder;
import org.eclipse.cdt.ui.templateengine.IWizardDataPage;
import org.eclipse.cdt.ui.templateengine.Template;
import org.eclipse.cdt.ui.templateengine.TemplateEngineUIUtil;
import org.eclipse.cdt.ui.templateengine.pages.UIWizardPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemplateUtils {
	/**
	 * Marker stored as both key and value in the value store; it is present only from the end of
	 * the early pass until the normal pass finishes.
	 */
	public static final String EARLY = "EARLY_DONE";
	/**
	 * Matched with endsWith against a process's type attribute, so a type such as "x.y.AppendVar"
	 * counts as early.
	 */
	public static final String EARLIES[] = new String[] { ".SetLaunchConfigDebugId", ".AppendVar", ".ReplaceVariable", ".AddConfig", ".AddConfigTC", ".AddConfigID",
			".DelConfig", ".SetLaunchConfigAttrId", ".SetPathMapping", ".SetConfigurationName", ".SetContentTypeMapping", ".DisabledBuild" };

	/**
	 * When wizard is null, wizardBackend must be non-null and supplies the project data; no pages
	 * are read and UI-only processes are skipped. Returns without doing anything if the context
	 * has no target template.
	 */
	@SuppressWarnings("unchecked")
	public static void processTemplate(CfgHolder[] cfgs, IWizardWithData wizard, CProjectContext projectContext, IProject project, WizardBackend wizardBackend) {
		Map<String, String> datas = wizard != null? wizard.getProjectData(projectContext) : wizardBackend.getProjectData(projectContext);
		Template projectTemplate = projectContext.getTargetTemplate();
		if( projectTemplate == null) return;
		Map<String, String> valueStore = projectTemplate.getValueStore();
		
		if(wizard != null) {
			IWizardPage firstPage = wizard.getStartingPage();
			IWizardPage pages[] = projectTemplate.getTemplateWizardPages(firstPage, null, wizard);
			// 1 create and populate the value store for the template
			for (IWizardPage nextPage : pages) {
				if (nextPage instanceof UIWizardPage) {
					UIWizardPage currentPage = (UIWizardPage) nextPage;
					valueStore.putAll(currentPage.getPageData());
				}
				if (nextPage instanceof IWizardDataPage) {
					IWizardDataPage currentPage = (IWizardDataPage) nextPage;
					valueStore.putAll(currentPage.getPageData());
				}
			}
		}
		
		
		// Added after page data so project data wins on duplicate keys.
		valueStore.putAll(datas);
		List<IConfiguration> configs = new ArrayList<IConfiguration>();
		for (CfgHolder cfg : cfgs) {
			configs.add(cfg.getConfiguration());
		}
		
		try {
			// Providers are taken off the project for the whole template run and put back in the
			// finally block even if a process throws; a CoreException here is only logged.
			Map<String, List<ILanguageSettingsProvider>> langSettingsProviders = WizardUtils.removeLanguageSettingsProviders(project);
			try {
			projectTemplate.getTemplateInfo().setConfigurations(configs);
			
			earlyProcesses(projectTemplate, wizard != null);
			normalProcesses(projectTemplate, wizard != null);
			} finally {
			WizardUtils.addLanguageSettingsProviders(langSettingsProviders, project);
			}
		} catch (CoreException e) {
			S32DSWizardPlugin.log(e);
		}
	}

	/**
	 * Runs outside any workspace operation and sets the marker even if a process failed, because
	 * runTasks catches ProcessFailureException itself.
	 */
	private static void earlyProcesses(Template projectTemplate, final boolean isUIEnabled) {
		runTasks(projectTemplate, true, new NullProgressMonitor(), isUIEnabled);
		projectTemplate.getValueStore().put(EARLY, EARLY);
	}

	/**
	 * Wraps the run in a WorkspaceModifyOperation so resource changes happen as one workspace
	 * operation. Checked exceptions are rethrown as RuntimeException, with
	 * InvocationTargetException unwrapped to its cause, and the marker is removed in every case.
	 */
	private static void normalProcesses(final Template projectTemplate, final boolean isUIEnabled) {
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
				runTasks(projectTemplate, false, monitor, isUIEnabled);
			}
		};
		try {
			op.run(new NullProgressMonitor());
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getTargetException());
		} finally {
			projectTemplate.getValueStore().remove(EARLY);
		}
	}
	

	/**
	 * Collects the direct element children named process or if (node type 1 is ELEMENT_NODE) and
	 * then walks them in document order. An if whose condition holds is descended recursively;
	 * each accepted process is appended to runBook. Nothing runs here.
	 */
	private static void handleProcesses(TemplateCore data, boolean earliestOnly, NodeList nl, List<Condition> runBook, boolean isUIEnabled) {
		if (nl == null) return;

		List<Element> roots = new ArrayList<Element>();
		for(int index = 0; index < nl.getLength(); ++index) {
			Node n = (Node)nl.item(index);
			String name = n.getNodeName();

			if (n.getNodeType() == 1 && 
					("process".equals(name) || "if".equals(name))) {
				roots.add((Element)n);
			}
		}

		for (Element el : roots) {
			String name = el.getNodeName();

			if (name.equals("if")) {
				Condition condition = new Condition(data, el);

				if (condition.isConditionValueTrue()) {
					handleProcesses(data, earliestOnly, el.getChildNodes(), runBook, isUIEnabled);
				}
			} else if (name.equals("process")) {
				boolean isFore = isForeRunner(el);

				// Without UI, any type containing "openfiles" in any letter case, such as
				// "a.OpenFiles", is dropped. A missing type attribute reads as "" and is kept.
				if ((!earliestOnly || isFore) && (isUIEnabled || !el.getAttribute("type").toLowerCase().contains("openfiles"))) {
					runBook.add(new Condition(data, new Element[] { el }));
				}
			}
		}
	}


	/**
	 * Builds the run book from the root element's children and runs it in order. Each status of
	 * ERROR severity or higher opens an error dialog, whether or not UI is enabled. A
	 * ProcessFailureException stops the remaining processes and is shown with UI or logged without
	 * it.
	 */
	private static void runTasks(TemplateCore data, boolean earliest, IProgressMonitor monitor, boolean isUIEnabled) {
		NodeList nl = data.getTemplateDescriptor().getRootElement().getChildNodes();
		List<Condition> runBook = new ArrayList<Condition>();
		handleProcesses(data, earliest, nl, runBook, isUIEnabled);
		try {
			for (Condition condition : runBook) {
				List<IStatus> statuses = condition.process(monitor);
				for (IStatus status : statuses) {
					if (status.getSeverity() >= IStatus.ERROR) {
						TemplateEngineUIUtil.showError("TEMPLATE err: " + status.getMessage(), status.getException());
					}
				}
			}
		} catch (ProcessFailureException e) {
			if(isUIEnabled) TemplateEngineUIUtil.showError(e.getMessage(), e.getCause());
			else S32DSWizardPlugin.log(e);
		}
	}
	

	/**
	 * A process with no type attribute is never early.
	 */
	private static boolean isForeRunner(Element el) {
		if (el.hasAttribute("type")) {
			String type = el.getAttribute("type");

			for (String k : EARLIES) {
				if (type.endsWith(k)) {
					return true;
				}
			}

			return false;
		}
		return false;
	}
	
	private static final String PROPERTY = "property";
	
	/**
	 * First builds names[group][i], the description of the i-th property element of each property
	 * group. Then the n-th template page is matched to the n-th group. Pages are cast to
	 * UIWizardPage, so every template page must be one. Returns the first page, or null when there
	 * are none.
	 */
	public static IWizardPage getTemplatePages(Template projectTemplate, IWizardPage firstPage, final Composite compp) {

		List<Element> propertyGroups = projectTemplate.getTemplateDescriptor().getPropertyGroupList();
		int nbrOfGroups = 0;
		final String[][] names = new String[propertyGroups.size()][];
		
		for (Element pr : propertyGroups) {
			nbrOfGroups++;
			NodeList children = pr.getChildNodes();
			if(children == null) continue;
			int nbrOfPropertyChildren = children.getLength();
			// The array is sized by all child nodes, but propIdx counts only property elements.
			// With children [text, property, text, property] the row is [d1, d2, null, null].
			names[nbrOfGroups-1] = new String[nbrOfPropertyChildren];
			
			int propIdx = 0;
			for (int ii = 0; ii < nbrOfPropertyChildren; ++ii) {
				Node n = children.item(ii);
				if (n != null && n.hasAttributes()) {
					if (PROPERTY.equals(n.getNodeName())) {
						NamedNodeMap atts = n.getAttributes();

						Node att = atts.getNamedItem("description");
						String description = att != null ? att.getNodeValue() : "";
						try {
							// Expands Eclipse string variables in the description; on failure the
							// unexpanded text is kept.
							description = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(description);
						} catch (CoreException e) {
							S32DSWizardPlugin.log(e);
						}
						names[nbrOfGroups-1][propIdx++] = description;
					}
				}
			}
		}
		
		int nbrOfUiPage = -1;
		int pageCount = -1;
		IWizardPage[] pages = projectTemplate.getTemplateWizardPages(firstPage, null, firstPage.getWizard());
		for(IWizardPage page : pages) {
			nbrOfUiPage++;
			UIWizardPage inPage = (UIWizardPage) page;
			Composite pc = (Composite)inPage.getControl();
			if (pc == null) continue;
			
			Control[] children = pc.getChildren();
			// the description text is tagged with Boolean.FALSE, so a page is decorated only once
			if (children == null || children.length == 0 || children[children.length-1].getData() ==  Boolean.FALSE) continue;
			
			Composite composite = new Composite(pc, SWT.NONE);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			gridData.minimumHeight = 1;
			// The spacer is as wide as compp's parent minus 50, so 600 pixels gives 550.
			gridData.minimumWidth = compp.getParent().getBounds().width - 50;
			composite.setLayoutData(gridData);
			
			
			final Text text = new Text(pc, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
			text.setData(Boolean.FALSE);
			// The box starts with the group's first property description.
			text.setText(names[nbrOfUiPage][0]);
			
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			gridData.verticalIndent = 30;
			gridData.minimumHeight = 100;
			gridData.heightHint = 100;
			
			text.setLayoutData(gridData);
			// This GridData object is already the text's layout data, so these width hints still
			// take effect at the next layout.
			gridData.minimumWidth = 500;
			gridData.widthHint = 500;
			
			for (Control c : children) {
				if (c instanceof Composite) {
					Composite cc = (Composite)c;
					Control cChildren[] = cc.getChildren();
					if (cChildren == null || cChildren.length == 0) continue;
					for (Control textCmp : cChildren) {
						// Counts every grandchild control across all child composites, so the n-th
						// one gets the n-th property description. It is reset to -1 only at the
						// end of each decorated page.
						pageCount++;
						if (names[nbrOfUiPage][pageCount] != null) {
							textCmp.setData(names[nbrOfUiPage][pageCount]);
							textCmp.setToolTipText(names[nbrOfUiPage][pageCount]);
							Point pt = textCmp.getSize();
							pt.x = compp.getParent().getSize().x - 20;
							textCmp.setSize(pt);
						}
						// Every grandchild gets the listener. Focusing one whose data is not a
						// String clears the box.
						textCmp.addFocusListener(new FocusAdapter() {

							@Override
							public void focusGained(FocusEvent e) {
								Object o = e.widget.getData();
								if (o instanceof String) {
									text.setText((String)o);
								}else {
									text.setText("");
								}
								
							}

							
						});
					}
				}
			}
			
			Composite parent = pc.getParent();
			// Widens the page's parent to the shell width minus 10, then pack(true) recomputes the
			// layout from there.
			parent.setSize(pc.getShell().getSize().x - 10, parent.getSize().y);
			parent.pack(true);
			pageCount = -1;
		}
		
		return (pages.length > 0)? pages[0] : null;
	}

}
