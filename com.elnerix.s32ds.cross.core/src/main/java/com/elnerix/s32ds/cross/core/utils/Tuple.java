/*
 * Holds a named group of four string arrays (header, source, library path and library name lists)
 * that the library dialog fills and reads back. The arrays are stored by plain reference
 * assignment, so later changes to a caller's array show through here.
 */
package com.elnerix.s32ds.cross.core.utils;

public class Tuple {
	private String name;
	private String[] hdrlist;
	private String[] srcslist;
	private String[] libpathlist;
	private String[] libnamelist;

	/**
	 * Delegates to the setters, so construction stores each value the same way later updates do.
	 */
	public Tuple(String packname, String[] hdr, String[] srcs, String[] libpaths, String[] libnames) {
		this.setName(packname);
		this.setHdrlist(hdr);
		this.setSrcslist(srcs);
		this.setLibpathlist(libpaths);
		this.setLibnamelist(libnames);
	}

	public String[] getHdrlist() {
		return hdrlist;
	}

	public void setHdrlist(String[] hdrlist) {
		this.hdrlist = hdrlist;
	}

	public String[] getSrcslist() {
		return srcslist;
	}

	public void setSrcslist(String[] srcslist) {
		this.srcslist = srcslist;
	}

	public String[] getLibpathlist() {
		return libpathlist;
	}

	public void setLibpathlist(String[] libpathlist) {
		this.libpathlist = libpathlist;
	}

	public String[] getLibnamelist() {
		return libnamelist;
	}

	public void setLibnamelist(String[] libnamelist) {
		this.libnamelist = libnamelist;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
