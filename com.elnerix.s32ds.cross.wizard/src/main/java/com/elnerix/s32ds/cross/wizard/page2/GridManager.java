/*
 * Lays out page-two parameter controls in a grid inside a bordered, scrollable area, with one grid
 * column per column key. The constructor derives the row counts and the cell span once from the
 * number of column keys. The overrides of createMainComposite and customizeRow use those values:
 * the first builds the scrolled container and its inner grid composite, and the second gives each
 * row's controls layout data chosen by context key and parameter tag.
 */
package com.elnerix.s32ds.cross.wizard.page2;

import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.wizard.ParameterControl;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class GridManager extends Page2AbstractManager {
    
    private final int mainRowCount;
    private final int dataRowCount;
    private final int dataSpan;
    private static final int singleSpan = 2;
    private final boolean grabExcessVertical;
    
    /**
     * Width hints for the grid cells.
     */
    private static final int CELL_WIDTH = 150;
    private static final int FIRST_COLUMN_CELL_WIDTH = 190;

    public GridManager(ProcessorContext processorContext, S32DSMultiPageTwo wizardPage, Composite parent) {
        this(processorContext, wizardPage, parent, false);
    }
    
    public GridManager(ProcessorContext processorContext, S32DSMultiPageTwo wizardPage, Composite parent, boolean grabExcessVertical) {
        super(processorContext, wizardPage, parent);

        this.grabExcessVertical = grabExcessVertical;
        
        int columnsCount = getColumnKeys().size();
        
        // With more than two columns, the main row count equals the column count, so 4 columns
        // give mainRowCount 4, dataRowCount 3 and dataSpan 1. With two columns or fewer, it is
        // fixed at 3, so 2 columns give mainRowCount 3, dataRowCount 2 and dataSpan 2.
        mainRowCount = columnsCount > singleSpan ? columnsCount : singleSpan + 1;
        dataRowCount = mainRowCount - 1;
        // with two columns or fewer, cells span differently
        dataSpan = columnsCount > singleSpan ? 1: singleSpan;
    }

    @Override
    protected
    Composite createMainComposite(Composite parent, List<String> columnKeys, List<ParameterType> parameterTypes) {
        ScrolledComposite sc = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        // With fewer than five columns, the content is stretched to the scroller's width. With
        // five or more, it keeps its natural width and scrolls horizontally.
        if (columnKeys.size() < 5) {
            sc.setExpandHorizontal(true);
        }
        sc.setLayout(new GridLayout());
        sc.setLayoutData(createCompositeGridData(getFullWidth(), SWT.FILL, SWT.FILL, true, isGrabExcessVertical()));

        Composite rootComposite = new Composite(sc, SWT.BORDER);
        GridData createCompositeGridData = new GridData();
        rootComposite.setLayoutData(createCompositeGridData);
        // The grid has one column per column key, and the columns are not forced to equal width.
        rootComposite.setLayout(new GridLayout(getColumnKeys().size(), false));

        // The root composite must be set as the scroller's content, or it is neither shown nor
        // scrolled.
        sc.setContent(rootComposite);

        return rootComposite;
    }
    
    @Override
    protected void customizeRow(List<ParameterControl> rowControls, ParameterType parameterType, Composite parentComposite) {

        for (ParameterControl parameterControl : rowControls) {
            Control control = parameterControl.getControl();
            if (control != null) {
                // Each cell spans dataSpan columns, so with two columns or fewer one control fills
                // both.
                GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, dataSpan, 1);
                // SoC cells get a fixed 150 width hint and the row height, and do not take extra
                // horizontal space.
                if ("SoC".equals(parameterControl.getContextKey())) {
                    gd.heightHint = getRowHeight();
                    gd.grabExcessHorizontalSpace = false;
                    gd.widthHint = CELL_WIDTH;
                } else {
                    // Every other control is hinted at 190 wide. An sdks control is also held at 4
                    // pixels below the row height.
                    gd.widthHint = FIRST_COLUMN_CELL_WIDTH;

                    if ("sdks".equals(parameterControl.getParameterType().getTag())) {
                        gd.heightHint = getRowHeight() - 4;
                    }
                }

                control.setLayoutData(gd);
            } else {
                // A row entry without a control still gets an empty label of the same span, which
                // keeps later cells in their grid positions.
                GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, dataSpan, 1);
                Label l = Page2Utils.createLabel("", parentComposite);
                l.setLayoutData(gd);
            }
        }
    }

    protected int getMainRowCount() {
        return mainRowCount;
    }

    protected int getDataRowCount() {
        return dataRowCount;
    }

    public boolean isGrabExcessVertical() {
        return grabExcessVertical;
    }
    
    /**
     * Setting both the minimum and the hint to width keeps the scroller from shrinking below it.
     */
    private GridData createCompositeGridData(int width, int hStyle, int vStyle, boolean hGrab, boolean vGrab) {
        GridData gd = new GridData(hStyle, vStyle, hGrab, vGrab);
        gd.minimumWidth = width;
        gd.widthHint = width;
        return gd;
    }
}
