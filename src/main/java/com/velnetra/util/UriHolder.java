/*
 * Wraps one Uri, fixed at construction and returned unchanged by getUri.
 */
package com.velnetra.util;

import android.net.Uri;

public class UriHolder {

    private Uri uri;

    public UriHolder(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return this.uri;
    }
}
