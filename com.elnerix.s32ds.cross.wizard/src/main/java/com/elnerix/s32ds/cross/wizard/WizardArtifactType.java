package com.elnerix.s32ds.cross.wizard;

 /**
  * Kind of artifact a wizard creates. Its name is part of help context ids.
  */
 public enum WizardArtifactType {
    /**
     * Application/Executable wizard.
     */
    APPLICATION,
    /**
     * Library wizard.
     */
    LIBRARY;
}
