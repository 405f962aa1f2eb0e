/*
 * Mutable holder shared by the camera integration tasks; the load task fills in bitmap.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

class CameraIntegrationImageInfo
{
    public Bitmap bitmap;
    public String label;
    public String path;
    public Uri avatarUri;
    public long fileLength;

    CameraIntegrationImageInfo()
    {
    }
}
