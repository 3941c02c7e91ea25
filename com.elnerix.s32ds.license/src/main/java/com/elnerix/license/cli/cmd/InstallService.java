/*
 * Command install: passes the -prod value to the CLL's service installation. A null CLLReason
 * becomes EXIT_OK; any other reason is printed and becomes EXIT_ERROR. It implements ICommand
 * directly rather than extending AbstractCommand, so it has no -proxy or -testFNO parameters and
 * no proxy parsing.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.ISettings;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

import java.util.HashMap;
import java.util.Map;

public class InstallService implements ICommand {
	private final ISettings settings;
	private final ICLL cll;

	private static final String PARAM_PROD = "prod";
	private final Map<String, String> paramsDesc = new HashMap<String, String>();
	
	public InstallService(final ISettings settings, final ICLL cll){
		this.settings = settings;
		this.cll = cll;
		
		getParamsDesc().put(PARAM_PROD, "Product name");
	}
	
	@Override
	public String getOneLineDesc() {
		return "Install CLL service (Windows only)";
	}

	@Override
	public boolean canExecute() {
		if(getProblemDescription() == null) {
			return true;
		}
		
		return false;
	}

	@Override
	public String getProblemDescription() {
		// Two tokens after the command means exactly one -key value pair, such as -prod X. Only
		// the count is checked, not the key name.
		if(settings.getArgs().length != 2){
			return "Wrong argument count";
		}
		
		return null;
	}

	@Override
	public int execute() {
		CLLReason result = cll.installService(settings.getParam(PARAM_PROD));
		if (result == null)
			return ICommand.EXIT_OK;
		else {
			System.err.print(result);
			return ICommand.EXIT_ERROR;
		}
	}

	@Override
	public String getName() {
		return "install";
	}

	public Map<String, String> getParamsDesc() {
		return paramsDesc;
	}

	@Override
	public Map<String, String> getOneLineParamsDesc() {
		return getParamsDesc();
	}

}
