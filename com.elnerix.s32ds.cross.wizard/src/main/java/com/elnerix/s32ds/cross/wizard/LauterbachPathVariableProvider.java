/*
 * Resolves the S32DS_T32_PATH value for a template variable, but only when the context's
 * "debugger" value equals "t32". A CDT workspace build variable of that name takes precedence.
 * Otherwise Eclipse string substitution of ${S32DS_T32_PATH} is tried, and null is returned when
 * neither resolves.
 */
package com.elnerix.s32ds.cross.wizard;

import com.elnerix.s32ds.cross.core.model.ITemplateVariableProvider;
import com.elnerix.s32ds.cross.core.model.context.AbstractContext;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;

public class LauterbachPathVariableProvider implements ITemplateVariableProvider {

    public static final String S32DS_T32_PATH_VARIABLE = "S32DS_T32_PATH";

    @Override
    public String createValue(String templateVariableId, String tag, AbstractContext context) {
        String debugger = context.getStringValue("debugger");
        if (!debugger.equals("t32"))
            return null;
        IUserVarSupplier uvs = CCorePlugin.getUserVarSupplier();
        // Looks the name up in a copy of the workspace build variables.
        ICdtVariable macro = uvs.getWorkspaceVariablesCopy().getMacro(S32DS_T32_PATH_VARIABLE);
        if (macro != null) {
            try {
                String stringValue = macro.getStringValue();
                return stringValue;
            } catch (CdtVariableException e) {
                return null;
            }
        }
        try {
            // Substitution throws CoreException when the variable is not defined, and that case
            // falls through to return null.
            String returnedVal = VariablesPlugin.getDefault().getStringVariableManager()
                    .performStringSubstitution("${" + S32DS_T32_PATH_VARIABLE + "}");
            return returnedVal;
        } catch (CoreException e) {
        }
        return null;
    }

}
