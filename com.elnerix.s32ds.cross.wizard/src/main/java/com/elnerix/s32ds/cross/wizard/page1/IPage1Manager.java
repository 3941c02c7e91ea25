package com.elnerix.s32ds.cross.wizard.page1;

import com.elnerix.s32ds.cross.core.model.data.ProcessorData;
import com.elnerix.s32ds.cross.wizard.WizardArtifactType;

public interface IPage1Manager {

	int HHINTL = 300;
	int HHINTR = 125;
	int WHINT = 350; // page width hint
	int OFFSET = 50;
	int INDENT = 5;
	int SIZING_TEXT_FIELD_WIDTH = 250;


	/**
	 * Returns base the project name
	 * Warning, it does not check the size of base name
	 * i.e. +(cross|library) may make the resulting path too long.
	 * @return base name of the project
	 */
	public String getProjectBaseName();

	/**
	 * Returns processor
	 */
	public ProcessorData getSelectedProcessor();

	/**
	 * Implementations build the page widgets here; call it before setFocus or getLocationArea,
	 * which depend on the widgets it creates.
	 */
	public void createContents(WizardArtifactType wizardType);

	public void setFocus();

	public LocationArea getLocationArea();
}
