package com.htc.rosiewidgets.todayinhistory;

/**
 * Convenience class for accessing static embedded resources.
 *
 */
public final class Manifest 
{
	/** Package Permissions Specific to this Package. */
	public static final class permission {
		/** Permission required to use the provider */
		public static final String useprovider = "com.htc.rosiewidgets.todayinhistory.permission.useprovider";
	}
	
}
