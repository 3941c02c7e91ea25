/*
 * Works out flash and RAM sizes, start addresses and unused amounts for the cores of a processor.
 * Sizes come from the core's own attribute map and fall back to the processor's default. A start
 * address is laid out by adding up the sizes of the cores ahead of the given one, in the
 * processor's core order. Unused amounts subtract each core's or each active project's size from
 * the processor total and report whole kilobytes as a decimal string.
 */
package com.elnerix.s32ds.cross.core.model;

import static com.elnerix.s32ds.cross.core.model.IWTag.FLASH_SIZE;
import static com.elnerix.s32ds.cross.core.model.IWTag.FLASH_SIZE_DEFAULT;
import static com.elnerix.s32ds.cross.core.model.IWTag.FLASH_START;
import static com.elnerix.s32ds.cross.core.model.IWTag.RAM_SIZE;
import static com.elnerix.s32ds.cross.core.model.IWTag.RAM_SIZE_DEFAULT;
import static com.elnerix.s32ds.cross.core.model.IWTag.RAM_START;

import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.core.model.data.ConfigurationData;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.core.model.data.SimpleData;

public class MemoryUtil {
	
	public static ConfigurationData getFlashSize(CoreNatureData core) {
		return getMemorySizeElement(FLASH_SIZE, FLASH_SIZE_DEFAULT, core);
	}
	
	public static ConfigurationData getRamSize(CoreNatureData core) {
		return getMemorySizeElement(RAM_SIZE, RAM_SIZE_DEFAULT, core);
	}
	
	public static ConfigurationData getFlashStart(CoreNatureData core) {
		return getMemoryStartElement(FLASH_START, FLASH_SIZE, core);
	}
	
	public static ConfigurationData getRamStart(CoreNatureData core) {
		return getMemoryStartElement(RAM_START, RAM_SIZE, core);
	}
	
	/**
	 * Returns the core's own size entry when one exists. Otherwise it wraps the processor default
	 * under sizeTag, or 0 when that default is missing or is not SimpleData. It returns null only
	 * when there is no own entry and no processor.
	 */
	private static ConfigurationData getMemorySizeElement(String sizeTag, String sizeDefaultTag, CoreNatureData core) {
		ConfigurationData fsd = (ConfigurationData) core.getAttributesDataMap().get(sizeTag);
		if(fsd != null) {
			return fsd;
		} else {
			ProcessorData processor = core.getProcessor();
			if(processor == null) {
				return null;
			}
			fsd = processor.getElement(sizeDefaultTag);
			// A null result from getElement fails instanceof, so a missing default ends up as a
			// size of 0.
			if(fsd instanceof SimpleData) {
				String v = ((SimpleData)fsd).getStringValue();
				return ConfigurationData.getData(sizeTag, v, core);
			} else {
				return ConfigurationData.getData(sizeTag, Long.valueOf(0), core);
			}
		}
	}
	
	/**
	 * start = processor base + the sizes of all cores listed before this one. Example: base
	 * 0x1000, core A of size 0x400, then core B gives B a start of 0x1400. If the core is not
	 * among the processor's cores, the start is 0.
	 */
	private static ConfigurationData getMemoryStartElement(String startTag, String sizeTag, CoreNatureData core) {
		ProcessorData processor = core.getProcessor();
		if(processor == null) {
			return null;
		}
		long memoryOffset = processor.getLongValue(startTag);
		for(CoreData c : processor.getCores()) {
			// Matching uses equals, and the order returned by getCores decides the layout;
			// reordering the cores moves every later start address.
			if(c.equals(core)) {
				ConfigurationData start = ConfigurationData.getData(startTag, Long.valueOf(memoryOffset), core);
				return start;
			}
			memoryOffset += c.getLongValue(sizeTag);
		}
		return ConfigurationData.getData(startTag, Long.valueOf(0), core);
	}
	
	/**
	 * For a non-executable project this returns the literal "0x00" rather than a kilobyte count.
	 * Example: a total of 1048576 with two executable cores of 262144 each leaves 524288, giving
	 * "512".
	 */
	public static String calculateUnused(String sizeTag, ProcessorData processor, boolean executable) {
		if(!executable) {
			return "0x00";
		}
		long all = processor.getLongValue(sizeTag);
		for(CoreNatureData c : processor.getCoreNatures(executable) ) {
			long coreMemSize = c.getLongValue(sizeTag);
			all -= coreMemSize;
		}
		// Integer division truncates toward zero, and the result is negative when the cores
		// together exceed the total.
		return Integer.toString((int)(all/1024));
	}
	
	/**
	 * Same calculation, but it subtracts the sizes of the processor context's active project
	 * contexts.
	 */
	public static String calculateUnused(String sizeTag, ProcessorContext processorContext) {
		long all = processorContext.getLongValue(sizeTag);
		for(CProjectContext c : processorContext.getActiveProjectContexts() ) {
			long coreMemSize = c.getLongValue(sizeTag);
			all -= coreMemSize;
		}
		return Integer.toString((int)(all/1024));
	}
	
	/**
	 * Counts replaceCoreSizeValue in place of the stored size of the project whose core nature
	 * equals replaceCore; all other projects use their stored size.
	 */
	public static String calculateUnused(String sizeTag, ProcessorContext processorContext, CoreNatureData replaceCore, long replaceCoreSizeValue) {
		long all = processorContext.getLongValue(sizeTag);
		for(CProjectContext c : processorContext.getActiveProjectContexts() ) {
			long coreMemSize = c.getCoreNature().equals(replaceCore)? replaceCoreSizeValue : c.getLongValue(sizeTag);
			all -= coreMemSize;
		}
		return Integer.toString((int)(all/1024));
	}
}
