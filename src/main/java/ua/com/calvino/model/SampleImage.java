/*
 * Pairs an image URI with a flag telling whether the image came from the server or is local.
 */
package ua.com.calvino.model;

import android.net.Uri;

public class SampleImage {
    public Uri imgUri;
    public boolean fromServer;

    public SampleImage(final Uri imgUri, final boolean fromServer) {
        this.imgUri = imgUri;
        this.fromServer = fromServer;
    }
}
