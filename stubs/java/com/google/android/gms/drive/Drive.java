package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google Drive: only the API and scope that a client asks for.
 */
public class Drive {
	public static final Api API = new Api("Drive.API");
	public static final Scope SCOPE_APPFOLDER = new Scope("drive.appfolder");
}
