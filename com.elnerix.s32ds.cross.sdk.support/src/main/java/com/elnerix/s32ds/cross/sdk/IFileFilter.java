/*
 * A callback that decides whether a single java.io.File is accepted.
 */
package com.elnerix.s32ds.cross.sdk;

import java.io.File;

public interface IFileFilter  {
		
	abstract public boolean accept(File file);
}
