/*
 * Shows which projects and build configurations a chosen SDK is attached to. The constructor loads
 * a sorted list of SDKs, leaving out internal ones and project-local ones whose project is not
 * accessible. createDialogArea builds a read-only combo over that list and a two-column table
 * below it. Choosing an SDK in the combo sets selectedSdk, updates the header message and rebuilds
 * the table through update(). update walks the projects in name order and lists each project's
 * configurations attached to that SDK. Only an OK button is shown.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.internal.ProjectLocalSDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKAttach;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class SDKShowDialog extends TitleAreaDialog
{
  private static final int       NAME_WIDTH = 150;
  private static final int       CFGS_WIDTH = 350;
  private static final int       DEFAULT_TABLE_HEIGHT = 150;
  /**
   * Separates configuration names in the second column; update trims its length off the end of the
   * text.
   */
  private static final String    CONFIGS_DELIMITER       = " | ";          //$NON-NLS-1$
  private static final String    CONTEXT_HELP_ID = "com.elnerix.s32ds.cross.sdk.support.SDK_SHOW_ATTACHED_context"; //$NON-NLS-1$
  
  private List<ISDK>             sdkList;
  private ISDK                   selectedSdk;
  private ComboViewer            comboViewer;
  private Table                  table;
  private Shell                  shell;

  /**
   * selectedSdk may be null, and the table then stays empty until a combo choice. loadSDKList runs
   * here so that sdkList exists before createDialogArea builds the combo.
   */
  public SDKShowDialog(Shell parentShell, ISDK selectedSdk)
  {
    super(parentShell);
    this.selectedSdk = selectedSdk;   
    loadSDKList();
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite content = (Composite) super.createDialogArea(parent);
    setTitle(Messages.SDKShowDialog_title);
    setMessage(Messages.SDKShowDialog_message_default);
    Composite body = new Composite(content, SWT.NONE);
    body.setLayout(new GridLayout(2, false));
    GridDataFactory.fillDefaults().applyTo(body);
    setupCombo(body);
    setupTable(body);
    // Setting the combo selection fires the listener below, which sets the message and refills the
    // table for this SDK.
    if (selectedSdk != null)
    {
      comboViewer.setSelection(new StructuredSelection(selectedSdk)
      {
      });
    }
    PlatformUI.getWorkbench().getHelpSystem().setHelp(content, CONTEXT_HELP_ID);
    return parent;
  }
  @Override
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    this.shell = shell;
    this.shell.setText(Messages.SDKShowDialog_title);
  }
  /**
   * Returning null without calling super means no Cancel button is created, so the dialog offers
   * OK only.
   */
  @Override
  protected Button createButton(Composite parent, int id, String label, boolean defaultButton)
  {
    if (id == IDialogConstants.CANCEL_ID)
    { // hide Cancel button
      return null;
    }
    else
    {
      return super.createButton(parent, id, label, defaultButton);
    }
  }
  private void setupCombo(Composite body)
  {
    Label label = new Label(body, SWT.NONE);
    label.setText(Messages.SDKShowDialog_SDK);
    
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
    Combo combo = new Combo(body, SWT.READ_ONLY | SWT.DROP_DOWN);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(combo);
    comboViewer = new ComboViewer(combo);
    comboViewer.setContentProvider(new IStructuredContentProvider()
    {
      @Override
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
      {
        // Not needed
      }
      @Override
      public void dispose()
      {
        // Not needed
      }
      @Override
      public Object[] getElements(Object inputElement)
      {
        // Ignores the input element and returns the list loaded in the constructor.
        return sdkList.toArray();
      }
    });
    comboViewer.setLabelProvider(new LabelProvider() {
      /* We do not need to display icons */
      @Override
      public Image getImage(Object element) {
          return null;
      }

      @Override
      public String getText(Object element) {
          String text = "";
          if (element instanceof ISDK) {
              ISDK sdk = (ISDK) element;
              text = getSdkBriefInfo(sdk);
          }
          return text;
      }
    });
    comboViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(SelectionChangedEvent event)
      {
        IStructuredSelection sel = (IStructuredSelection) event.getSelection();
        // An empty selection keeps the previous selectedSdk, and the message and table are still
        // refreshed for it.
        if (!sel.isEmpty())
        {
          selectedSdk = (ISDK) sel.getFirstElement();
        }
        setMessage(NLS.bind(Messages.SDKShowDialog_attached, getSdkBriefInfo(selectedSdk)));
        update();
      }
    });
    comboViewer.setInput(sdkList);
    comboViewer.refresh();
  }
  /**
   * Formats name, version and status text. For example, an SDK named Foo, version 1.2, status
   * Attached gives "Foo v 1.2 (Attached)".
   */
  private String getSdkBriefInfo(ISDK sdk) 
  {
    return NLS.bind("{0} v {1} ({2})", new String[] {sdk.getName(), sdk.getVersion(), sdk.getStatusText()});
  }
  /**
   * Orders by the type enum's name, then by name ignoring case, then by version as
   * case-insensitive text. Within one name, versions "2.0" and "10.0" sort as "10.0" first because
   * the comparison is by characters, not numbers. Names are matched with a case-sensitive equals,
   * so "a" and "A" are ordered by name, not by version.
   */
  private void loadSDKList()
  {
    sdkList = SDKUtils.filter(SDKUtils.NO_FILTER).stream()
        .filter(s -> ISDK.TYPE.INTERNAL != s.getType())
        .filter(s -> (s instanceof ProjectLocalSDK) ? ((ProjectLocalSDK) s).getProject().isAccessible() : true)
        .sorted((sdk1, sdk2) -> 
        {
          if (sdk1.getType() == sdk2.getType())
          {
            if (sdk1.getName().equals(sdk2.getName()))
              return sdk1.getVersion().compareToIgnoreCase(sdk2.getVersion());
            else
              return sdk1.getName().compareToIgnoreCase(sdk2.getName());
          }
          else
            return sdk1.getType().name().compareTo(sdk2.getType().name());
        })
        .collect(Collectors.toList());
  }
  /**
   * Appends a left-aligned column; the order of calls fixes the indexes 0 and 1 that update writes
   * to.
   */
  private void setColumn(String title, int width)
  {
    TableColumn tc = new TableColumn(table, SWT.LEFT | SWT.SINGLE);
    tc.setText(title);
    tc.setWidth(width); 
  }
  /**
   * The table spans both grid columns below the combo and is at least DEFAULT_TABLE_HEIGHT tall.
   * The update() call fills rows at once when an SDK was passed to the constructor.
   */
  private void setupTable(Composite body)
  {
    table = new Table(body, SWT.SINGLE | SWT.BORDER);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).span(2, 1).hint(SWT.DEFAULT, DEFAULT_TABLE_HEIGHT).minSize(SWT.DEFAULT, DEFAULT_TABLE_HEIGHT)
        .grab(true, true).applyTo(table);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    
    setColumn(Messages.SDKShowDialog_project, NAME_WIDTH);
    setColumn(Messages.SDKShowDialog_config, CFGS_WIDTH);
    
    update();
  }
  /**
   * Rebuilds all rows. The TreeSet orders projects case-insensitively by name, so two projects
   * whose names differ only in case count as one and only the first added is kept. Projects
   * without managed build info are skipped, and projects with no attached configuration get no
   * row. For example, attached configurations Debug and Release give "Debug | Release".
   */
  private void update()
  {
    table.removeAll();
    if (selectedSdk == null)
      return;
    Set<IProject> projects = new TreeSet<IProject>(NAME_SORTER);
    projects.addAll(SDKUtils.listProjects());
    
    for (IProject p : projects)
    {
      String name = p.getName();
      boolean isProjectAttachedToSdk = false; 
      StringBuilder sb = new StringBuilder();
      IManagedBuildInfo projectBuildInfo = ManagedBuildManager.getBuildInfo(p);
      if(projectBuildInfo == null)
      {     
        continue;
      }
      for (IConfiguration cfg : projectBuildInfo.getManagedProject().getConfigurations())
      {
        if (SDKAttach.isAttached(name, cfg.getName(), selectedSdk.getId()))
        {
          isProjectAttachedToSdk = true;
          sb.append(cfg.getName()).append(CONFIGS_DELIMITER);
        }
      }
      // Removes the trailing delimiter; an empty builder is left as is.
      if (sb.length() > 0)
        sb.setLength(sb.length() - CONFIGS_DELIMITER.length());
      if (isProjectAttachedToSdk)
      {
        TableItem ti = new TableItem(table, SWT.NONE);
        ti.setText(0, name);
        ti.setText(1, sb.toString());
      }
    }
  }
  /**
   * Sorts nulls first, then by name ignoring case. As a static field it is set when the class
   * loads, before any update runs, even though it is declared last.
   */
  private static final Comparator<IProject> NAME_SORTER = new Comparator<IProject>()
  {
    @Override
    public int compare(IProject o1, IProject o2)
    {
      if (o1 == null && o2 == null)
        return 0;
      else if (o1 == null)
        return -1;
      else if (o2 == null)
        return 1;
      return o1.getName().compareToIgnoreCase(o2.getName());
    }
  };
}
