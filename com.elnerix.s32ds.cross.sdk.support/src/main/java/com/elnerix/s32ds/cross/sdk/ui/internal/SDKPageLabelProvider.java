/*
 * Supplies the cell label providers and editing support for the columns of an SDK table. Static
 * factories return anonymous subclasses that write an ISDK's name, version, description or status
 * text into a cell. Each configuration column uses two objects: a CfgCellLabelProvider and a
 * CfgEditingSupport. The pair shares one map from SDK id to a list of statuses, owned by the
 * caller and indexed by the column's number. The label provider turns a status into an image and
 * tooltip. The editing support flips an attached or not-attached status in that list and refreshes
 * the viewer so the new image is drawn.
 */
package com.elnerix.s32ds.cross.sdk.ui.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.internal.attach.ISDKAttachStatuses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 * Only update is left for subclasses; the configuration classes extend CellLabelProvider directly
 * instead.
 */
public abstract class SDKPageLabelProvider extends CellLabelProvider
{
  /**
   * Edits one configuration column with a checkbox by writing straight into the shared map, so the
   * label provider for the same column shows the change after the refresh.
   */
  private static class CfgEditingSupport extends EditingSupport
  {
    private final CheckboxCellEditor editor = new CheckboxCellEditor();
    /**
     * Position read and written in each SDK's status list; it must match the idx given to the
     * label provider of the same column.
     */
    final int number;
    final Map<String, List<IStatus>> data;

    public CfgEditingSupport(ColumnViewer viewer, int num, Map<String, List<IStatus>> map)
    {
      super(viewer);
      number = num;
      data = map;      
    }
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }
    /**
     * Only cells whose status is OK can be edited, so error statuses stay read-only.
     */
    protected boolean canEdit(Object element)  {
      return getValue(element);
    }
    /**
     * Returns false for a non-ISDK element, an SDK with no list, a list too short for number, or a
     * null entry. For example, a list of 2 statuses with number 3 gives false instead of an
     * IndexOutOfBoundsException.
     */
    @Override
    protected Boolean getValue(Object element) 
    {
        if (!(element instanceof ISDK))
          return false;
        
        String sdkId = ((ISDK)element).getId();
        List<IStatus> statuses = data.get(sdkId);
        if (statuses == null || number >= statuses.size())
          return false;
        IStatus status = statuses.get(number);
        return (status != null) ? status.isOK() : false;
    }
    /**
     * The incoming value is ignored, so each edit toggles the stored status whatever the checkbox
     * reports. The getValue guard has already ruled out a non-ISDK element, a missing list and a
     * bad index, so the cast and get below cannot fail.
     */
    protected void setValue(Object element, Object value) 
    {
      if (getValue(element))
      {
        String sdkId = ((ISDK)element).getId();
        List<IStatus> statuses = data.get(sdkId);
        
        IStatus currentStatus = statuses.get(number);
        if (currentStatus == null)
          return;
        
        statuses.set(number, getChangedAttachStatus(currentStatus));
        // The set above already changed the list in place; this stores the same list again under
        // its id.
        data.put(sdkId, statuses);
     
        // The refresh redraws the cells, so the label provider picks up the new image.
        getViewer().refresh();
      }
    }
    /**
     * Swaps OK_SDK_ATTACHED and OK_SDK_NOT_ATTACHED. Any other status, including null, is returned
     * unchanged.
     */
    private IStatus getChangedAttachStatus(IStatus status)
    {
      if (status != null)
      {
        if (status.equals(ISDKAttachStatuses.OK_SDK_ATTACHED))
          return ISDKAttachStatuses.OK_SDK_NOT_ATTACHED;
        else if (status.equals(ISDKAttachStatuses.OK_SDK_NOT_ATTACHED))
          return ISDKAttachStatuses.OK_SDK_ATTACHED;
      }
      return status;
    }
  }

  /**
   * The four text factories differ only in which ISDK getter fills the cell; elements that are not
   * ISDK leave the cell untouched.
   */
  public static CellLabelProvider getNameLabelProvider() 
  {
      return new SDKPageLabelProvider() 
      {
          @Override
          public void update(ViewerCell cell) 
          {
              Object element = cell.getElement();
              if (element instanceof ISDK)
                  cell.setText(((ISDK) element).getName());
          }
      };
  }
  
  public static CellLabelProvider getVersionLabelProvider() 
  {
      return new SDKPageLabelProvider() 
      {
          @Override
          public void update(ViewerCell cell) 
          {
              Object element = cell.getElement();
              if (element instanceof ISDK)
                  cell.setText(((ISDK) element).getVersion());
          }
      };
  }
  
  public static CellLabelProvider getDescriptionLabelProvider() 
  {
      return new SDKPageLabelProvider() 
      {
          @Override
          public void update(ViewerCell cell) 
          {
              Object element = cell.getElement();
              if (element instanceof ISDK)
                  cell.setText(((ISDK) element).getDescription());
          }
      };
  }
  
  public static CellLabelProvider getStatusLabelProvider() 
  {
      return new SDKPageLabelProvider() 
      {
          @Override
          public void update(ViewerCell cell) 
          {
              Object element = cell.getElement();
              if (element instanceof ISDK)
                  cell.setText(((ISDK) element).getStatusText());
          }
      };
  }
  
  /**
   * The map is passed on as is, so edits made through getCfgEditingSupport with the same map and
   * index show up in this column.
   */
  public static CellLabelProvider getCfgCellLabelProvider(int idx, Map<String, List<IStatus>> data)
  {
    return new CfgCellLabelProvider(idx, data);
  }
  
  private static class CfgCellLabelProvider extends CellLabelProvider
  { 
    /**
     * The map is static and shared by all instances, and each constructor puts the same entries
     * again, which leaves its contents unchanged. Its values are keys into the plugin's image
     * registry, and a status missing from it yields null from the lookup.
     */
    private static final Map<IStatus, String> IMAGES_MAP = new HashMap<IStatus, String>();
    private final Map<String, List<IStatus>> data;
    private final int idx;
  
    private CfgCellLabelProvider(int idx, Map<String, List<IStatus>> data)
    {
      IMAGES_MAP.put(ISDKAttachStatuses.OK_SDK_NOT_ATTACHED,          "BLANK_ICON");
      IMAGES_MAP.put(ISDKAttachStatuses.OK_SDK_ATTACHED,              "PLUS_ICON");
      IMAGES_MAP.put(ISDKAttachStatuses.ERROR_SDK_PROCESSOR_CORE,     "CHIP_ICON");
      IMAGES_MAP.put(ISDKAttachStatuses.ERROR_PROJECT_FOLDER_EXIST,   "DUPL_ICON");
      IMAGES_MAP.put(ISDKAttachStatuses.ERROR_PROJECT_ROOT_FILE_CONFLICT, "FILE_ICON");
      IMAGES_MAP.put(ISDKAttachStatuses.ERROR_SDK_LANGUAGE,           "FONT_ICON");
      IMAGES_MAP.put(ISDKAttachStatuses.ERROR_SDK_TOOLCHAIN,          "TOOL_ICON");
      IMAGES_MAP.put(ISDKAttachStatuses.ERROR_SDK_LOCATION,           "NONE_ICON");
      IMAGES_MAP.put(ISDKAttachStatuses.ERROR_SDK_PLATFORM,           "ERROR_PLATFORM_ICON");
      IMAGES_MAP.put(ISDKAttachStatuses.ERROR_NO_MODULES_TO_ATTACH,   "CROSS_ICON");
      IMAGES_MAP.put(ISDKAttachStatuses.ERROR_UNKNOWN,                "ERROR_ICON");
      this.idx = idx;
      this.data = data;
    }
    /**
     * An SDK with no status list is drawn as not attached; otherwise the status at idx picks the
     * image.
     */
    public void update(ViewerCell cell)
    {
      Object element = cell.getElement();
      if (element instanceof ISDK)
      {
        ISDK sdk = (ISDK)element;
        List<IStatus> statuses = data.get(sdk.getId());
        if (statuses == null)
          cell.setImage(getImage(ISDKAttachStatuses.OK_SDK_NOT_ATTACHED));
        else
          cell.setImage(getImage(statuses.get(idx)));
      }
    }
    /**
     * Uses the same not-attached fallback as update; an element that is not an ISDK gets its
     * toString text.
     */
    @Override
    public String getToolTipText(Object element)
    {
      if (element instanceof ISDK)
      {
        ISDK sdk = (ISDK)element;
        List<IStatus> statuses = data.get(sdk.getId());
        // SDKs without statuses are shown as not attached
        IStatus status = (statuses == null) ? ISDKAttachStatuses.OK_SDK_NOT_ATTACHED : statuses.get(idx);
        return status.getMessage();
      }
      return element.toString();
    }
    @Override
    public boolean useNativeToolTip(Object element)
    {
      return true;
    }
    /**
     * Maps the status to a registry key, then fetches that image from the plugin's image registry.
     */
    private Image getImage(IStatus status) 
    {
      return SDKSupportPlugin.getDefault().getImageRegistry().get(IMAGES_MAP.get(status));
    }
  }
  
  /**
   * Pair this with getCfgCellLabelProvider, using the same num and map, so that edits and images
   * refer to the same list position.
   */
  public static EditingSupport getCfgEditingSupport(ColumnViewer viewer, int num, Map<String, List<IStatus>> data)
  {
    return new CfgEditingSupport(viewer, num, data);
  }
}
