/*
 * Receives the outcome of a single-permission check: already granted, rationale advised, no
 * rationale advised, or check impossible with a reason.
 */
package com.galvofen.galrovel.unitypermissionplugin;

public interface PermissionCheckListener {

    public void onAlready(final int requestCode, final String permission);
    public void onExplain(final int requestCode, final String permission);
    public void onNonExplain(final int requestCode, final String permission);
    public void onFailed(final int requestCode, final String permission, final String desc);

}
