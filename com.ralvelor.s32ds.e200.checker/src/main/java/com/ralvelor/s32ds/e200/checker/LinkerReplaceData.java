package com.ralvelor.s32ds.e200.checker;

import java.util.List;

/**
 * Where a section template goes in a linker script: the script's lines, the index to insert at,
 * and the memory region that replaces the template's placeholder.
 */
public class LinkerReplaceData {
	private String region;
	private int lineIndex;
	private List<String> lines;

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	public List<String> getLines() {
		return lines;
	}

	public void setLines(List<String> lines) {
		this.lines = lines;
	}
}
