/*
 * Named environment entry that may be system-level, whose value can be read, set or removed.
 */
package com.elnerix.s32ds.cross.sdk.internal;

public interface IEnvironment {

    public String getName();

    public boolean isSystem();

    public boolean exists();

    public String getValue();

    public void setValue(String name, String value, boolean overwrite);

    public void removeValue();

}
