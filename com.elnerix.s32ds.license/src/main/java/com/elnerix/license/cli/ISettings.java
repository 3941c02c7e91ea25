/*
 * Read access to the parsed command line: command name, remaining arguments, named parameters,
 * debug flag and license directory. It also holds proxy fields that commands fill in from the
 * -proxy parameter.
 */
package com.elnerix.license.cli;

public interface ISettings {
	String getCommandName();
	String[] getArgs();
	
	String getLicenseDirectory();
	String getLicenseServerNameOrIP();
	int getServerPort();
	
	String getProxyHost();
	void setProxyHost(String host);
	int getProxyPort();
	void setProxyPort(int port);
	String getProxyUser();
	void setProxyUser(String user);
	String getProxyPassword();
	void setProxyPassword(String pass);
	
	boolean isDebugModeOn();
	
	String getParam(String key);
}
