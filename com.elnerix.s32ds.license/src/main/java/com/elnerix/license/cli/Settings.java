/*
 * Holds the parsed command line. The first argument is the command name, and the rest must
 * alternate as -key value pairs that land in a map read by the getters. The proxy fields are plain
 * properties set later by commands.
 */
package com.elnerix.license.cli;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Settings implements ISettings {
	private String cmdName;
	private String[] cmdArgs;
	private Map<String, String> paramVals = new HashMap<String, String>();
	
	private String proxyHost;
	private int proxyPort;
	private String proxyUser;
	private String proxyPassword;	

	/**
	 * Example: [activate, -actid, A1, -debug, on] gives cmdName activate, a cmdArgs array of four
	 * items and params {actid=A1, debug=on}. A value starting with '-' is rejected, a repeated key
	 * keeps its last value, and a trailing key with no value is dropped without error. Empty args
	 * throw with a null message.
	 */
	public void parseArgs(String[] args) throws IllegalArgumentException {
		if(args.length < 1){
			throw new IllegalArgumentException();
		}
		
		// first argument is the command name
		cmdName = args[0];
		cmdArgs = Arrays.copyOfRange(args, 1, args.length);
		
		// True while a key is expected next, false while waiting for that key's value.
		boolean keyState = true;
		String key = null;
		for (String term : cmdArgs){
			if (term.startsWith("-")){
				if(!keyState) {
					throw new IllegalArgumentException(term + " is not argument name");
				} else {
					key = term.substring(1);
					keyState = false;
				}
			} else {
				if(keyState == true){
					throw new IllegalArgumentException(term + " is unexpected");
				} else {
					paramVals.put(key, term);
					keyState = true;
				}
			}
		}
	}

	@Override
	public String getCommandName() {
		return cmdName;
	}

	@Override
	public String[] getArgs() {
		return cmdArgs;
	}

	@Override
	public String getLicenseDirectory() {
		return paramVals.get("tspath");
	}

	@Override
	public String getProxyHost() {
		return proxyHost;
	}
	
	@Override
	public int getProxyPort() {
		return proxyPort;
	}
	
	@Override
	public String getProxyUser() {
		return proxyUser;
	}
	
	@Override
	public String getProxyPassword() {
		return proxyPassword;
	}

	@Override
	public boolean isDebugModeOn() {
		// Only the exact, case-sensitive value on enables debug mode.
		if(paramVals.containsKey("debug") && paramVals.get("debug").equals("on")){
			return true;
		}
		
		return false;
	}

	@Override
	public String getParam(String key) {
		return paramVals.get(key);
	}

	@Override
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	@Override
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	@Override
	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	@Override
	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	@Override
	public String getLicenseServerNameOrIP() {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public int getServerPort() {
		throw new RuntimeException("Unimplemented");
	}

}
