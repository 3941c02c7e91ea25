package com.elnerix.s32ds.cross.sdk.internal;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IIncludeReference;
import org.eclipse.core.runtime.IPath;

/**
 * Extension of the IIncludeReference which allows an inclusion
 * relative to the location of a higher level element like a project
 *
 */
public interface IExtendedIncludeReference extends IIncludeReference {

    /**
     * Get the IncludeReference which is extended
     * @return include reference
     */
    public IIncludeReference get();
    
    /**
     * Get the include relative path
     * @return include relative path
     */
    public IPath getRelativePath();

    /**
     * Add a new child element
     * @param celement
     */
    public void add(ICElement celement);

    /**
     * Add new child elements
     * @param celements
     */
    public void addAll(ICElement[] celements);

}
