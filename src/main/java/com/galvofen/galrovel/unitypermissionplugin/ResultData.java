/*
 * Carries one request's outcome to the result listener; the constructor stores the given arrays
 * directly, so the holder shares them with the caller rather than copying them.
 */
package com.galvofen.galrovel.unitypermissionplugin;

public class ResultData
{
    public int requestCode;
    public String[] denined;
    public String[] granted;

    public String[] notshouldShowPermissions;


    public ResultData( final int code, final String[] deninedPermissions, final String[] grantedPermissions, final String[] notshouldPermissions ) {
        requestCode = code;
        denined = deninedPermissions;
        granted = grantedPermissions;
        notshouldShowPermissions = notshouldPermissions;
    }
}
