/*
 * The same two-callback shape as the import listener, but the end carries a single message.
 */
package com.zalneren.callsautoresponder.service;

/**
 * Progress of a background job in percent, then its end: error code 0 when it succeeded, with a
 * message (an exported file's path, an error's text) or null.
 */
public interface ProgressListener {
    void onProgress(int percent);

    void onFinish(int errorCode, String message);
}
