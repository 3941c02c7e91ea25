/*
 * The five states a license model reports for a feature.
 */
package com.elnerix.s32ds.license;

public enum LicenseStatus
{
	ACTIVATED, EVALUATION, EXPIRED, MISSED, INITIALIZATION_ERROR
}
