package com.elnerix.s32ds.license;

/**
 * The elnerix product feature ID
 * 
 * Implementation is not required to be unique
 */
public interface IFeatureId
{
	/**
	 * @return version of the product feature
	 */
	String getVersion();
}
