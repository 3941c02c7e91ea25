/*
 * Command activate: licenses a product online with an activation ID, or offline in two runs. The
 * first run writes a request XML for -req, and the second loads a response XML for -res.
 * getProblemDescription validates the parameters. execute then applies the license location, the
 * proxy and the test-FNO setting before calling the CLL. A null CLLReason means success; anything
 * else is printed and mapped to EXIT_ERROR.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.ISettings;
import com.elnerix.license.cll.CLLActivationType;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

import java.io.File;

public class Activate extends AbstractCommand {

	public static final String PARAM_ACT_ID = "actid";
	public static final String PARAM_REQ = "req";
	public static final String PARAM_RES = "res";

	public Activate(ISettings settings, ICLL cll) {
		super(cll, settings);
		
		getParams().put(PARAM_ACT_ID, "Activation key for product");
		getParams().put(PARAM_REQ, "Specify request xml file name for offline strategy");
		getParams().put(PARAM_RES, "Specify response xml file name for offline strategy");
	}

	@Override
	public String getName() {
		return "activate";
	}
	
	@Override
	public String getOneLineDesc() {
		return "Activate license. If req or res is set, use offline strategy.";
	}

	@Override
	public boolean canExecute() {
		if (getProblemDescription() == null) {
			return true;
		}
		return false;
	}

	@Override
	public String getProblemDescription() {
		// Runs the base proxy parsing first; the base returns null, so the checks below decide.
		String rootProblems = super.getProblemDescription();
		if (rootProblems != null) {
			return rootProblems;
		}
		
		String resFilename = getSettings().getParam(PARAM_RES);
		
		// actid may be omitted only when -res is given; -req alone still needs it.
		if (getSettings().getParam(PARAM_ACT_ID) == null && resFilename == null)
			return  PARAM_ACT_ID + " is not set";
		
		// A relative name is checked against the working directory.
		if (resFilename != null && !(new File(resFilename)).exists())
			return "File '" + resFilename + "' missing";
		
		return null;
	}

	@Override
	public int execute() {
		try {
			super.initLicenseLocation();
			super.setupProxy();
			
			// The test FNO flag is only switched on here, never explicitly off.
			if (isTestFNO()) {
				if (getSettings().isDebugModeOn())
					System.out.println("use test FNO");
				getCll().setFNOUrlForTesting(true);
			}
			
			String requestXml = getSettings().getParam(PARAM_REQ);
			String responseXml = getSettings().getParam(PARAM_RES);
			String actID = getSettings().getParam(PARAM_ACT_ID);

			// When both -req and -res are given, req wins and only the request is generated.
			if (getActivationType() == CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO) {
				if (requestXml != null) {
					return generateXmlRequest(requestXml, actID);
				} else if (responseXml != null) {
					return processXmlResponse(responseXml);
				} else {
					System.err.println("requestXml and responseXml are null");
					return ICommand.EXIT_ERROR;
				}
			} else {
				// Online activation passes no request file and zero for both numeric arguments.
				CLLReason result = getCll().activateLicense(actID, getActivationType(), null, 0L, 0L);
				if (result == null)
					return ICommand.EXIT_OK;
				else {
					System.err.println(result);
					return ICommand.EXIT_ERROR;
				}
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return ICommand.EXIT_ERROR;
		}
	}

	private int processXmlResponse(String responseXml) {
		// The absolute path resolves the name against the working directory before it reaches the
		// CLL.
		String resFileName = (new File(responseXml)).getAbsolutePath();
		CLLReason result = getCll().processOfflineResponse(resFileName);
		if (result == null)
			return ICommand.EXIT_OK;
		else {
			System.err.println(result);
			return ICommand.EXIT_ERROR;
		}
	}

	private int generateXmlRequest(String requestXml, String actID) {
		String reqFileName = (new File(requestXml)).getAbsolutePath();
		CLLReason result = getCll().activateLicense(actID, getActivationType(), reqFileName, 0L, 0L);
		if (result == null)
			return ICommand.EXIT_OK;
		else {
			System.err.println(result);
			return ICommand.EXIT_ERROR;
		}
	}
	
	/**
	 * Either -req or -res selects offline; neither selects online.
	 */
	private CLLActivationType getActivationType() {
		if (getSettings().getParam(PARAM_REQ) == null && getSettings().getParam(PARAM_RES) == null)
			return CLLActivationType.CLL_ACTIVATION_TYPE_FNO;
		else
			return CLLActivationType.CLL_ACTIVATION_TYPE_OFFLINE_FNO;
	}

}
