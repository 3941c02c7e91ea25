/*
 * Builds the JFace tables that list SDKs: three factory methods create a checkbox viewer, a
 * virtual selection viewer or a virtual plain viewer, and hand each to one shared setup routine
 * that adds the columns, sorting and layout. Columns are Name, Version and Status, then one column
 * per build configuration when a project is given, then Description. Clicking a header re-sorts
 * the viewer's input list in place. The sorter sits in a static field, so the chosen column and
 * direction are shared by every table these methods create.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class SDKTableViewerHolder
{
	/**
	 * Orders SDKs by the column number stored on the clicked header (1 name, 2 version, 3 status,
	 * 4 description); any other number makes every pair compare equal.
	 */
	private static class SDKSorter implements Comparator<ISDK>
	{	        
        private int column;
        /**
         * 0 means ascending and 1 descending; both fields start at 0.
         */
        private int direction;
        
		/**
		 * Clicking the same header again flips direction between 0 and 1 via 1 - direction, while
		 * a new header resets it to ascending. Example: clicking name, name, then version gives
		 * direction 0, then 1, then 0 on column 2.
		 */
		private void setSortParams(int col) 
		{
			if (column == col) 
			{
				direction = 1 - direction;
			} 
			else {
				column = col;
				direction = 0;
			}
		}
		
		@Override
		public int compare(ISDK x, ISDK y) {
			int result = 0;

			switch (column) {
			case 1:
				// Name and description compare case-insensitively by lowering both sides; status
				// compares by its string form.
				result = x.getName().toLowerCase().compareTo(y.getName().toLowerCase());
				break;
			case 2:
				result = x.getHeader().getVersion().compareTo(y.getHeader().getVersion());
				break;
			case 3:
				result = x.getStatus().toString().compareTo(y.getStatus().toString());
				break;
			case 4:
				result = x.getDescription().toLowerCase().compareTo(y.getDescription().toLowerCase());
				break;
			default:
				break;
			}

			// Descending order simply negates the comparison.
			return (direction == 0) ? result : -result;
		}
    }
	
	/**
	 * Index 0 is the width of each configuration column, and indices 1 to 4 are those of name,
	 * version, status and description; the same numbers later serve as layout weights.
	 */
	public static final int[] COLUMN_SIZES = {50, 150, 70, 150, 300};
	public static final int STATIC_COLUMNS = 3; // Name, Version, Status
    
	private static final int TABLE_VIEWER_STYLE = SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION;
    private static final SDKSorter SDK_SORTER = new SDKSorter();

	public static CheckboxTableViewer newCheckList(Composite composite)
    {
		CheckboxTableViewer v = CheckboxTableViewer.newCheckList(composite, TABLE_VIEWER_STYLE);
	    
	    v.setContentProvider(SDKPageContentProvider.getStructuredContentProvider());
	    setup(composite, v, null/*project*/, null/*data*/);
	    
	    return v;
    }
    
	public static TableViewer newSelList(Composite composite, IProject prj, Map<String, List<IStatus>> data)
    {
		// SWT.VIRTUAL goes with the lazy content provider set next, which supplies rows on demand.
		TableViewer v = new TableViewer(composite, TABLE_VIEWER_STYLE | SWT.VIRTUAL);

    	v.setContentProvider(SDKPageContentProvider.getLazyContentProvider(v));
    	v.setUseHashlookup(true);
    	
    	setup(composite, v, prj, data);
	    
	    return v;
    }
    
	public static TableViewer newList(Composite composite)
    {
		TableViewer v = new TableViewer(composite, TABLE_VIEWER_STYLE | SWT.VIRTUAL);
	    
    	v.setContentProvider(SDKPageContentProvider.getLazyContentProvider(v));
    	v.setUseHashlookup(true);
    	
    	setup(composite, v, null/*project*/, null/*data*/);
	    
	    return v;
    }
    
	private static void setup(Composite tableComposite, final TableViewer viewer, IProject prj, Map<String, List<IStatus>> data)
    {
    	setupTable(viewer);

	    TableViewerColumn name = new TableViewerColumn(viewer, SWT.NONE);
	    name.getColumn().setText(Messages.SDKTableViewerHolder_name_column_text);
	    name.getColumn().setWidth(COLUMN_SIZES[1]);
	    name.setLabelProvider(SDKPageLabelProvider.getNameLabelProvider());
	    
	    TableViewerColumn version = new TableViewerColumn(viewer, SWT.NONE);
	    version.getColumn().setText(Messages.SDKTableViewerHolder_version_column_text);
	    version.getColumn().setWidth(COLUMN_SIZES[2]);
	    version.setLabelProvider(SDKPageLabelProvider.getVersionLabelProvider());
	     
	    TableViewerColumn status = new TableViewerColumn(viewer, SWT.NONE);
	    status.getColumn().setText(Messages.SDKTableViewerHolder_status_column_text);
	    status.getColumn().setWidth(COLUMN_SIZES[3]);
	    status.setLabelProvider(SDKPageLabelProvider.getStatusLabelProvider());
	    
	    // Stays null for the check list and the plain list, so those get no configuration columns.
	    TableViewerColumn[] cols = null;
	    if (prj != null)
	    {
		    IConfiguration[] cfgs = ManagedBuildManager.getBuildInfo(prj).getManagedProject().getConfigurations();
		    cols = new TableViewerColumn[cfgs.length];
		    for (int i = 0; i<cfgs.length; i++)
		    {
		    	String cname = cfgs[i].getName();
		    	cols[i] = new TableViewerColumn(viewer, SWT.NONE);
		    	ColumnViewerToolTipSupport.enableFor(cols[i].getViewer());
		    	cols[i].getColumn().setText(cname);
		    	cols[i].getColumn().setToolTipText(cname);
		    	cols[i].getColumn().setWidth(COLUMN_SIZES[0]);
		    	// Each configuration cell is labelled through its index i and the status map
		    	// passed in.
		    	cols[i].setLabelProvider(SDKPageLabelProvider.getCfgCellLabelProvider(i, data));
		    }
	    }

	    final TableViewerColumn desc = new TableViewerColumn(viewer, SWT.NONE);
	    desc.getColumn().setText(Messages.SDKTableViewerHolder_description_column_text);
	    desc.getColumn().setWidth(COLUMN_SIZES[4]);
	    desc.setLabelProvider(SDKPageLabelProvider.getDescriptionLabelProvider());
	    
	    SelectionListener selListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) 
            {
            	// Holds the 1-based sort key set on each header below, unboxed from its Integer
            	// data.
            	int n = (int)event.widget.getData();
            	
    			// After the post-decrement n is 0-based. Name, version and status sit at indices 0
    			// to 2, but description comes after any configuration columns: with two
    			// configurations, clicking Description gives n = 3, so the sort column is
    			// getColumnCount() - 1 = 5.
    			SDK_SORTER.setSortParams(n--);
    			// the first three columns are static; description is always the last column
    			viewer.getTable().setSortColumn(viewer.getTable().getColumn(n<3 ? n : viewer.getTable().getColumnCount()-1));
            	viewer.getTable().setSortDirection(SDK_SORTER.direction == 1 ? SWT.DOWN : SWT.UP);

            	// Sorts the input list in place, so the input must be a mutable List of ISDK;
            	// setting it again and refreshing redraws the rows in the new order.
            	@SuppressWarnings("unchecked")
				List<ISDK> sdks = (List<ISDK>)viewer.getInput();
    			sdks.sort(SDK_SORTER);
    			
    			viewer.setInput(sdks);
    			viewer.refresh();
            }
        };
        name.getColumn().addSelectionListener(selListener);
        name.getColumn().setData(Integer.valueOf(1));
        version.getColumn().addSelectionListener(selListener);
        version.getColumn().setData(Integer.valueOf(2));
        status.getColumn().addSelectionListener(selListener);
        status.getColumn().setData(Integer.valueOf(3));
    	desc.getColumn().addSelectionListener(selListener);      
    	desc.getColumn().setData(Integer.valueOf(4));      
        
	    // TableColumnLayout takes over the composite, so column widths follow these weights
	    // proportionally as it resizes, rather than the fixed widths set above.
	    TableColumnLayout tableLayout = new TableColumnLayout();
	    tableComposite.setLayout(tableLayout);
	    tableLayout.setColumnData(name.getColumn(), new ColumnWeightData(COLUMN_SIZES[1]));
	    tableLayout.setColumnData(version.getColumn(), new ColumnWeightData(COLUMN_SIZES[2]));
	    tableLayout.setColumnData(status.getColumn(), new ColumnWeightData(COLUMN_SIZES[3]));
	    if (cols != null)
	    	for (TableViewerColumn col : cols)
	    		tableLayout.setColumnData(col.getColumn(), new ColumnWeightData(COLUMN_SIZES[0]));
	    tableLayout.setColumnData(desc.getColumn(), new ColumnWeightData(COLUMN_SIZES[4]));
    }
	
	private static void setupTable(TableViewer viewer)
    {
		Table table = viewer.getTable();
	    table.setHeaderVisible(true);
	    table.setLinesVisible(true);
    }
}
