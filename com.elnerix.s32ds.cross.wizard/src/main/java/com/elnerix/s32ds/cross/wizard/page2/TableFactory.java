package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cdt.core.OSFamily;
import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Factory related to SWT Table object creation
 */
public class TableFactory {
	
	
	/**
     * Utility method to setup the table. The table is created with SWT.BORDER and SWT.SINGLE styles.
     * @param parent - parent Composite
     * @param columnKeys - texts of the columns which should be displayed
     * @param rowsNumber - number of row which should be displayed
     * @param fullWidth - table width in pixels
     * @param rowHeight - Table row height
     * @return the created table
     */
    public static Table createTable(final Composite parent, List<String> columnKeys, int rowsNumber, int fullWidth, int rowHeight) {
        // Columns must exist before they are sized. The resize listener recomputes the widths
        // whenever the client area changes.
        final Table table = new Table(parent, SWT.BORDER | SWT.SINGLE);

        GridData gd = getGridTableData(rowsNumber, fullWidth, rowHeight);
        
        settupTable(table, gd);
        setCollumns(columnKeys, table);
        setColumnsSize(table, columnKeys);
        table.addListener(SWT.Resize, e -> {
            setColumnsSize(table, columnKeys);
        });
        table.pack();
        // Disposes controls placed on the table, e.g. cell editors, together with it.
        table.addDisposeListener(e -> {
            for (Control c : table.getChildren()) {
                if (!c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        // Set after pack so the packed size does not use the custom height.
        setTableItemHeight(table, rowHeight);
        return table;
    }

    private static void setCollumns(List<String> columnKeys, final Table table) {
        for (String c : columnKeys) {
            final TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(c);
        }
    }

    private static void settupTable(final Table table, GridData gd) {

        table.setLayoutData(gd);
        table.setSortDirection(SWT.UP);
        table.setLinesVisible(true);
        table.getHorizontalBar().setEnabled(true);
    }

    private static GridData getGridTableData(int rowsNumber, int fullWidth, int rowHeight) {
        final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.minimumWidth = fullWidth;
        // Room for the requested rows, e.g. 5 rows of 20 px give a minimum of 100 px.
        gd.minimumHeight = rowsNumber * rowHeight;
        gd.heightHint = SWT.DEFAULT;
        return gd;
    }
    
    /**
     * With client width 900 and two columns, the first gets 300 and the second 600. With four
     * columns, each gets 225. Data columns never get less than 150.
     */
    private static void setColumnsSize(final Table table, List<String> columnKeys) {
        // Determining data columns number, "-1" stands for the first column,
        // which is sized separately.
        int dataColumns = columnKeys.size() - 1;

        int actualTableClientWidth = table.getClientArea().width;

        int processorColumnWidth = columnKeys.size() == 2 ? (actualTableClientWidth / 3)
                : (actualTableClientWidth / columnKeys.size());

        // With one column the else branch is not reached, so the zero divisor is never used,
        // provided only the columns from columnKeys exist.
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn c = table.getColumn(i);
            if (i == 0) {
                c.setWidth(processorColumnWidth);
            } else {
                int columnWidth = (actualTableClientWidth - processorColumnWidth) / dataColumns;
                if (columnWidth < 150) {
                    columnWidth = 150;
                }
                c.setWidth(columnWidth);
            }
        }
    }
    /**
     * Method to set user defined height of SWT Table elements. Has effect on Windows only.
     * @param table - Table object, which should have TableItem of modified hight
     * @param height - desired height in pixels
     */
	public static void setTableItemHeight(Table table, int height) {
		if (OSFamily.WINDOWS.isCurrent()) {
			try {
				// Calls the non-public SWT setItemHeight on Windows only. Any failure is logged
				// and the default row height is kept.
				Method setItemHeightMethod = table.getClass().getDeclaredMethod("setItemHeight", int.class);
				setItemHeightMethod.setAccessible(true);
				setItemHeightMethod.invoke(table, height);
			} catch (Exception e) {
				S32DSWizardPlugin.log(e);
			}
		}
	}

}
