package com.ralvelor.s32ds.cross.sdk.S32PA_1_8_0.pexconf;

/**
 * The S32PA 1.8.0 hooks find their project as the 1.9.0 ones do.
 */
public abstract class PExConfig extends com.ralvelor.s32ds.cross.sdk.S32PA_1_9_0.pexconf.PExConfig {
}
