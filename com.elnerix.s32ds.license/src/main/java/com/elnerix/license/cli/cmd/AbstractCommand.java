/*
 * Shared base for commands that talk to the ICLL. It keeps the CLL and settings, starts a
 * parameter-description map with the proxy and test-FNO entries that subclasses extend, and offers
 * helpers that apply the license location and proxy before a command runs. Proxy values travel in
 * two steps: getProblemDescription parses -proxy into the settings, and setupProxy later hands
 * them to the CLL. So the check must run before execute, as CLI does through canExecute.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.ISettings;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractCommand implements ICommand {
	private static final String PARAM_TS_PATH = "tspath";
	private static final String PARAM_PROXY = "proxy";
	private static final String PARAM_TEST_FNO = "testFNO";
	
	/**
	 * Maps parameter name to help text; CLI's help reads it through getOneLineParamsDesc.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private final ICLL cll;
	private final ISettings settings;
	
	public AbstractCommand(final ICLL cll, final ISettings settings){
		this.cll = cll;
		this.settings = settings;
		
		getParams().put(PARAM_PROXY, "Setup proxy username:password@host:port format");
		getParams().put(PARAM_TEST_FNO, "Use test FNO. false by default, use: -testFNO true");
	}
	
	public Map<String, String> getParams() {
		return this.params;
	}
	
	
	@Override
	public String getProblemDescription() {
		if (settings.getParam("proxy") != null) {
			Matcher m = REGEXP_PROXY.matcher(settings.getParam("proxy"));
			// find() accepts a match anywhere in the value, and the port group may match zero
			// digits, hence the empty check.
			if (!m.find() || m.group("port").isEmpty())
				System.err.println("proxy format error, skip.");
			else {
				getSettings().setProxyUser(m.group("user"));
				getSettings().setProxyPassword(m.group("pass"));
				getSettings().setProxyHost(m.group("server"));
				// A digit run too large for an int throws NumberFormatException out of this
				// method.
				getSettings().setProxyPort(Integer.parseInt(m.group("port")));
			}
		}
		
		return null;
	}

	@Override
	public Map<String, String> getOneLineParamsDesc() {
		return getParams();
	}

	/**
	 * Does nothing unless -tspath is given. A non-null CLLReason becomes an Exception carrying
	 * its text.
	 */
	public void initLicenseLocation() throws Exception {
		String tsPath = settings.getLicenseDirectory();
		if (tsPath == null)
			return;
		
		CLLReason reason = getCll().setLicenseLocation(tsPath, null, 0);
		if (reason != null) {
			throw new Exception(reason.toString());
		}
	}

	public ICLL getCll() {
		return cll;
	}

	public ISettings getSettings() {
		return settings;
	}

	public boolean isTestFNO() {
		// Exact, case-sensitive match; any other value, or no value at all, means false.
		return "true".equals(getSettings().getParam(PARAM_TEST_FNO));
	}

	public void setupProxy() {
		// In the shown code only getProblemDescription sets the host, so without a valid -proxy
		// nothing is configured.
		if (getSettings().getProxyHost() != null) {
	        if (getSettings().isDebugModeOn()) {
	        	System.out.println("Using proxy "
	        			+ getSettings().getProxyUser() + ":" + "****" + "@"
	        			+ getSettings().getProxyHost() + ":" + getSettings().getProxyPort());
	        }
	        getCll().configureProxy(getSettings().getProxyHost(),
	                getSettings().getProxyPort(), getSettings().getProxyUser(),
	                getSettings().getProxyPassword());
	    }
	}
	
	private static final Pattern REGEXP_PROXY = Pattern.compile("(?<user>\\w*):(?<pass>\\w*)@(?<server>[\\w.-]*):(?<port>\\d*)");
}
