/*
 * Shows hardware families and their processors as a two-level SWT tree and keeps the selection in
 * step with the wizard's configuration data. initContent builds the items from the context model,
 * records each item by family or processor id, selects a default processor and reports it through
 * updateProcessorConfiguration. select later finds items in that record by id. The static
 * createTree and createTreePopupMenu build the widget with its layout, column and expand or
 * collapse menu, and createHardwareTree adds the selection listener.
 */
package com.elnerix.s32ds.cross.wizard.page1;

import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.wizard.WizardImages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

@Deprecated
public class TreeContentComposite extends  ContentComposite
{

  /**
   * Height hint in pixels for the tree's layout data.
   */
  final static private int HHINTL  = 300;
  /**
   * map family,processor data to tree item
   */
  private Map<String, TreeItem> dataTreeItemMap;


  public TreeContentComposite(S32DSMultiPageOne page, boolean executable, Composite parent, int style) {
	super(page, executable, parent, style);
  }

  /**
   * Select the family, processor passed as parameter
   * @param data family,processor to be selected in the tree
   */
  @Override
  public void select(ConfigurationData data) {

    // Null data, or an id never added to the tree, leaves the selection unchanged.
    if (data == null) {
      return;
    }

    TreeItem treeItem = getDataTreeItemMap().get(data.getId());
    if (treeItem != null) {
      selectTreeItem(treeItem);
    }
  }

  @Override
  protected org.eclipse.swt.widgets.Tree  createHardwareTree(Composite parent, int style) {
	  Tree tree = createTree(parent, style);
	 tree.addSelectionListener(new TreeSelectionAdapter(this));
	  return tree;
  }

  /**
   * Add family and processors to the tree
   */
  @Override
  protected void initContent() {
    // A processor selected before a rebuild is kept; otherwise the first processor of the first
    // family that has processors becomes the default.
    ProcessorData defaultProcesor = null;
    {

      // keep the processor selected before
      TreeItem[] selected = getHardwareTree().getSelection();
      if (selected.length > 0 && selected[0].getData() instanceof ProcessorData) {
        defaultProcesor = (ProcessorData) selected[0].getData();
      }
    }

    getHardwareTree().setHeaderVisible(true);
    List<FamilyData> families = getContext().getModel().getFamilies();
    for (ConfigurationData family : families) {
      TreeItem t = new TreeItem(getHardwareTree(), SWT.NONE);
      t.setText(displayTitle("family") + " " + family.getName());
      t.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
      t.setImage(WizardImages.getInstance().getImage("folder"));
      t.setData(family);
      // Families and processors share one map keyed by id, so a processor whose id equals a family
      // id replaces that family's entry.
      getDataTreeItemMap().put(family.getId(), t);
      List<ProcessorData> ps = getContext().getModel().getProcessors(family.getId());
      for (ProcessorData processor : ps) {
        if (defaultProcesor == null) {
          defaultProcesor = processor;
        }
        TreeItem tt = new TreeItem(t, SWT.NONE);
        tt.setImage(WizardImages.getInstance().getImage("chip"));
        tt.setText(processor.getName());
        tt.setData(processor);
        // Equality with the remembered processor selects its new item, so a rebuild keeps the
        // user's choice when the model returns an equal object.
        if (processor.equals(defaultProcesor)) {

          getHardwareTree().select(tt);
        }
        getDataTreeItemMap().put(processor.getId(), tt);
      }
      t.setExpanded(true);

    }

    for (int i = 0; i < getHardwareTree().getColumnCount(); i++) {
      getHardwareTree().getColumn(i).pack();
    }

    // show the configuration of the selected processor
    if (defaultProcesor != null) {
      updateProcessorConfiguration(defaultProcesor);
    }
  }

  /**
   * Created on first use, so callers never see null.
   */
  private final Map<String, TreeItem> getDataTreeItemMap() {
    if (dataTreeItemMap == null) {

      dataTreeItemMap = new HashMap<String, TreeItem>();
    }

    return dataTreeItemMap;
  }

  /**
   * Expand all and Collapse all act only on the top-level items returned by getItems, that is, the
   * family rows.
   */
  static Menu createTreePopupMenu(final Tree tree) {
    Menu popupMenu = new Menu(tree);
    MenuItem item = new MenuItem(popupMenu, SWT.NONE);
    item.setText("Expand all");
    item.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        for (TreeItem ti : tree.getItems()) {
          ti.setExpanded(true);
        }
      }
    });
    item = new MenuItem(popupMenu, SWT.SEPARATOR);
    item = new MenuItem(popupMenu, SWT.NONE);
    item.setText("Collapse all");
    item.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        for (TreeItem ti : tree.getItems()) {
          ti.setExpanded(false);
        }
      }
    });
    return popupMenu;

  }

  /**
   * The tree fills its cell and grabs extra vertical space but not horizontal, with hints of 300
   * by 235 pixels. Its font comes from the parent's parent, so the parent must itself have a
   * parent. The header starts hidden; initContent makes it visible.
   */
  public static Tree createTree(final Composite parent, int style) {

    Tree t = new Tree(parent, style);

    GridData treeGD = new GridData(SWT.FILL, SWT.FILL, false, true);
    treeGD.heightHint = HHINTL;
    treeGD.widthHint = 235;
    t.setLayoutData(treeGD);
    t.setFont(parent.getParent().getFont());
    t.setSortDirection(SWT.UP);
    t.setHeaderVisible(false);
    t.setLinesVisible(true);
    
    t.getVerticalBar().setEnabled(true);
    t.getHorizontalBar().setEnabled(true);

    t.setMenu(createTreePopupMenu(t));

    TreeColumn treeColumn = new TreeColumn(t, 0);
    treeColumn.setText("Processor");
    treeColumn.setWidth(220);

    return t;
  }
}
