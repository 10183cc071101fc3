package com.android.client;

/**
 * Result hook for the screen-recording calls of SdkFacade, which this channel does not support.
 */
public interface TaskFeedback {
}
