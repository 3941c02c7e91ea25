package com.elnerix.s32ds.cross.core.model.data;

import com.elnerix.s32ds.cross.core.model.IDataInitilyzer;
import com.elnerix.s32ds.cross.core.model.MemoryUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * The memory initialyzer implementation for flash start and size, ram start and size data
 */
public class MemoryInitialyzer implements IDataInitilyzer {

	/***
	 * @return the child ConfigurationData list for the memory data
	 */
	@Override
	public List<ConfigurationData> createData(ObjectData coreData) {
		// Anonymous list filled in an instance initializer. Data that is not a CoreNatureData
		// gives an empty list. ObjectData.init skips null entries and keeps only the first entry
		// per tag.
		return new ArrayList<ConfigurationData>() {

			{
				if (coreData instanceof CoreNatureData) {
					CoreNatureData core = (CoreNatureData) coreData;
					add(MemoryUtil.getFlashSize(core));
					add(MemoryUtil.getFlashStart(core));

					add(MemoryUtil.getRamSize(core));
					add(MemoryUtil.getRamStart(core));
				}
			}
		};
	}

}
