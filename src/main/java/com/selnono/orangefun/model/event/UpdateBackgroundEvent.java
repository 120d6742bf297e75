/*
 * Holds only the download URL, which is final and set at construction.
 */
package com.selnono.orangefun.model.event;

/**
 * Asks HomeActivity to download the update at url in the background.
 */
public class UpdateBackgroundEvent {
    public final String url;

    public UpdateBackgroundEvent(String url) {
        this.url = url;
    }
}
