package com.elnerix.s32ds.cross.sdk.ui;

import com.elnerix.s32ds.cross.core.model.IModelSDK;
import com.elnerix.s32ds.cross.core.model.ISDKFilterInfo;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.internal.SDKVersion;
import com.elnerix.s32ds.cross.sdk.ui.internal.SDKSelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class implements the dialog cell editor.
 *
 */
public class SDKDialogCellEditor extends DialogCellEditor {
	
	private final ISDKFilterInfo filterInfo;

	public interface SDKDialogEditorListener {
		public void applyValue(List<? extends IModelSDK> sdks);
	}
	
	/**
	 * Gets the SWT control for this cell editor.
	 *
	 * @param parent
	 * @param projectContext
	 * @param filterInfo
	 * @param listener
	 * @return the SWT control for this cell editor.
	 */
	public static Control getControl(Composite parent, CProjectContext projectContext, ISDKFilterInfo filterInfo, final SDKDialogEditorListener listener) {
		
		final DialogCellEditor editor = new SDKDialogCellEditor(parent, SWT.BORDER, filterInfo);
		
		// Preselection keeps the SDKs whose tags include the processor's SDK tag. From those it
		// keeps only the ones with the highest version. If nothing is left, the editor starts with
		// no value.
		List<? extends IModelSDK> sdks = getSdkListFilteredByTags(projectContext); // filtered by tags
		List<? extends IModelSDK> choosenSdks = getSdkListFilteredByVersion(sdks); // filtered by versions
		if (choosenSdks != null && !choosenSdks.isEmpty()) {
			// The value is always an Object[]; updateContents and applyEditorValue cast it back to
			// that type.
			editor.setValue(choosenSdks.stream().toArray());
		}
		
		editor.addListener(new ICellEditorListener() {
			// This is the last value passed to the listener. For arrays, equals is reference
			// identity, so only the very same array object is skipped, not an equal selection.
			private Object previousValue = null;
			
			@Override
			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
				// nothing to do here
			}
			
			@Override
			public void cancelEditor() {
				// nothing to do here
			}
			
			@Override
			public void applyEditorValue() {
				Object value = editor.getValue();
				if (listener != null && value != null) {
					if (value.equals(previousValue)) {
						return;
					} else {
						previousValue = value;						
						// Elements that are not ISDK are dropped, so the listener may receive an
						// empty list.
						Object[] ary = (Object[])value;
						List<ISDK> sdks = new ArrayList<>();
						for (Object o : ary) {
							if (o instanceof ISDK) {
								sdks.add((ISDK)o);
							}
						}
						listener.applyValue(sdks);
					}
				}
			}
		});
		
		Control ctrl = editor.getControl();
		return ctrl;
	}

	/**
	 * Constructor
	 *
	 * @param parent
	 * @param style
	 * @param filterInfo
	 */
	public SDKDialogCellEditor(Composite parent, int style, ISDKFilterInfo filterInfo) {
		super(parent, style);
		this.filterInfo = filterInfo;
	}

	/**
	 * Gets SDK list considering its corresponding tags
	 *
	 * @param pc
	 * @return sdk list
	 */
	private static List<? extends IModelSDK> getSdkListFilteredByTags(CProjectContext pc) {
		if (pc == null) {
			return Collections.emptyList();
		}
		ProcessorData pd = pc.getProcessor();
		if (pd == null) {
			return Collections.emptyList();
		}
		String tag = pd.getSdkTag();
		if (tag == null || tag.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<? extends IModelSDK> sdkList = pc.getSdkList();
		if (sdkList == null || sdkList.isEmpty()) {
			return Collections.emptyList();
		}
		
		return sdkList
				.stream()
				.filter(sdk -> containsTag(sdk, tag))
				.collect(Collectors.toList());
	}

	/**
	 * under specific tag, recommend the newest SDK to user
	 *
	 * @param sdkList
	 * @return sdk list which has the max version
	 */
	private static List<? extends IModelSDK> getSdkListFilteredByVersion(List<? extends IModelSDK> sdkList) {
		if (sdkList == null || sdkList.isEmpty()) {
			return Collections.emptyList();
		}
		
		// Versions compare by their numbers, so "10.0" ranks above "9.0".
		IModelSDK sdkWithMaxVersion = sdkList.stream().max(Comparator.comparing(sdk -> SDKVersion.createVersion(sdk.getVersion()))).orElse(null);
		if (sdkWithMaxVersion == null) {
			return Collections.emptyList();
		}
		String maxVersion = sdkWithMaxVersion.getVersion();
		if (maxVersion == null) {
			return Arrays.asList(sdkWithMaxVersion);
		}
		// Every SDK sharing the top version is kept, so several can be preselected.
		return sdkList
				.stream()
				.filter(sdk -> sdk.getVersion().equals(maxVersion))
				.collect(Collectors.toList());
	}

	/**
	 * Check whether the modelSdk's tag set contains the given sdkTag
	 *
	 * @param modelSdk
	 * @param sdkTag
	 * @return true: modelSdk tag set contains sdkTag; false: modelSdk tag set doesn't contain sdkTag.
	 */
	private static boolean containsTag(IModelSDK modelSdk, String sdkTag) {
		// Only ISDK carries tags; any other IModelSDK never matches.
		if (modelSdk instanceof ISDK) {
			ISDK sdk = ((ISDK) modelSdk);
			Set<String> tags = sdk.getTags();
			if (tags != null && tags.contains(sdkTag)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		// The current value is handed in as the dialog's starting selection.
		SDKSelectDialog dialog = new SDKSelectDialog(cellEditorWindow.getShell(), filterInfo, getValue());
		int res = dialog.open();
		if (res == IDialogConstants.OK_ID) {
			return dialog.get();
		}
		// Returning null on cancel makes DialogCellEditor keep the current value and fire no
		// apply.
		return null;
	}

	/**
	 * Does nothing, so the editor is not deactivated when it loses focus.
	 */
	@Override
	public void deactivate() {
	}

	@Override
	protected void updateContents(Object value) {		
		Object[] selection = checkNullAndCastToArray(value);
		
		StringBuilder sb = new StringBuilder();
		for (Object o : selection) {
			if (o instanceof ISDK) {
				sb.append(((ISDK)o).getName()).append(", ");
			}
		}
		// Each name was followed by ", ", so dropping the last two characters turns "A, B, " into
		// "A, B". With no ISDK in the value, the label is empty.
		int length = sb.length();
		if (length > 0) {
			sb.delete(length - 2, length);
		}
		
		value = sb.toString();
		super.updateContents(value);
	}
	
	/**
	 * A null value shows as an empty label instead of failing the cast.
	 */
	private Object[] checkNullAndCastToArray(Object value) {
		return (value != null) ? (Object[])value : new Object[0];
	}
}
