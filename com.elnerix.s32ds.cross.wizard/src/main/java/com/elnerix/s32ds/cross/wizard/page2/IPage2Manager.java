/*
 * Contract for page-two managers: building contents, refreshing, enabling, and checked-state
 * queries.
 */
package com.elnerix.s32ds.cross.wizard.page2;

public interface IPage2Manager {
    boolean isAnyChecked();

    void update();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void createContents();

    void createContents(int top, int bottom);
}
