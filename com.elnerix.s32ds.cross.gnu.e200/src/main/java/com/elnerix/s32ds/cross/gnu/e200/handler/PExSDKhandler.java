/*
 * Parameter handler that keeps a project's language choices consistent with its SDKs. When any
 * selected SDK reports PEx, it narrows the available languages to the "c" data set and warns if
 * C++ is chosen or already in use. Otherwise it restores the "c_cpp" set when "c++" is missing.
 * Initialisation and edits run the same logic, and each result holds one context change plus an
 * optional warning.
 */
package com.elnerix.s32ds.cross.gnu.e200.handler;

import com.elnerix.s32ds.cross.core.model.IModelSDK;
import com.elnerix.s32ds.cross.core.model.IParameterHandler;
import com.elnerix.s32ds.cross.core.model.context.AbstractContext;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.CProjectMasterContext;
import com.elnerix.s32ds.cross.core.model.context.ChangeResult;
import com.elnerix.s32ds.cross.core.model.context.ContextChange;
import com.elnerix.s32ds.cross.core.model.data.DataSet;
import com.elnerix.s32ds.cross.core.model.registry.ModelRegistry;
import com.elnerix.s32ds.cross.sdk.ISDK;

import java.util.Arrays;
import java.util.List;

/**
 * Parameter handler provider for PEx SDK. Reacts on languageSet change and 
 * enables/disables C++ if PEx SDK is selected.
 *
 */
public class PExSDKhandler implements IParameterHandler {

	private static final String MESSAGE_TEXT = "C++ Project is not compatible with PEx SDK";
	
	private static final String C_LANGUAGE	 = "c";
	private static final String CPP_LANGUAGE = "c++";
	private static final String C_CPP_LANGUAGE_SET = "c_cpp";
	
	@Override
	public boolean isEnabled(String paramName, AbstractContext ctx) {
		// Reports the handled parameter as disabled in every context.
		return false;
	}

	@Override
	public ChangeResult onInit(String paramName, Object value, AbstractContext ctx) {
		return onEdit(paramName, value, ctx);
	}

	@Override
	public ChangeResult onEdit(String paramName, Object value, AbstractContext ctx) {
		
		// A null value, or any context other than the master project context, yields no change at
		// all.
		if (value == null) {
			return null;
		}
		
		if (!(ctx instanceof CProjectMasterContext)) {
			return null;
		}
		
		CProjectMasterContext context = (CProjectMasterContext) ctx;
		
		String message = "";
		ModelRegistry reg = ctx.getRegistry();
		ContextChange change = new ContextChange(ctx, paramName);
		
		String currLanguage = context.getStringValue("language");
		if (isPex(context)) {
			// Because && binds tighter than ||, the warning fires when the language is being set
			// to "c++", or when the SDKs change while the current language is already "c++".
			if (paramName.equals("language") && CPP_LANGUAGE.equals(value) ||
				paramName.equals("sdks") && CPP_LANGUAGE.equals(currLanguage)) {
				message = MESSAGE_TEXT;
			}
			DataSet set = reg.getDataSet("languageSet", C_LANGUAGE);
			change.addDataSet(set);
		}
		else {
			DataSet languageSet = context.getDataSet("language");
			// The full set is added only when a language data set exists and lacks "c++", so a set
			// that already offers C++ is left as it is.
			if (languageSet != null && !languageSet.getValues().contains(CPP_LANGUAGE)) {
				DataSet set = reg.getDataSet("languageSet", C_CPP_LANGUAGE_SET);
				change.addDataSet(set);
			}
		}
		
		ChangeResult res = new ChangeResult(Arrays.asList(new ContextChange[]{change}));
		if (!message.isEmpty()) {
			res.setWarningMessage(message);
		}
		return res;
	}

	@Override
	public Object parseValue(String tag, String value, AbstractContext context) {
		return null;
	}

	public boolean isPex(CProjectContext context) {
		List<? extends IModelSDK> sdkList = context.getSdkList();
		for (IModelSDK sdk : sdkList) {
			if (sdk instanceof ISDK) {
				if (((ISDK) sdk).isPex()) {
					return true;
				}
			}
		}
		return false;
	}

}
