/*
 * Registers and unregisters ActivityCallbacks targets and supplies a string tag.
 */
package com.meldevo.portal.android;

public interface ActivityRegistry
{
	public void register(ActivityCallbacks aActivity);
	public void unregister(ActivityCallbacks aActivity);
	public String getTag();
}
