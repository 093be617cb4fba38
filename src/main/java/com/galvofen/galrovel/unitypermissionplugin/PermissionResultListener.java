/*
 * Receives request results; the request activity calls only the ResultData overload.
 */
package com.galvofen.galrovel.unitypermissionplugin;

public interface PermissionResultListener {
    public void onResult(final int requestCode, final String[] denined, final String[] granted);
    public void onResult(final ResultData data);
}
