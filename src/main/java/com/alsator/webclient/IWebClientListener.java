package com.alsator.webclient;

/**
 * Receives a WebClient's progress on the main thread.
 */
public interface IWebClientListener {
    /**
     * Start, progress and completion all arrive on the main thread, so views may be touched
     * directly.
     */
    void onWebClientStarted(WebClient webClient);

    void onWebClientProgressChanged(WebClient webClient, Integer percent);

    void onWebClientCompleted(WebClient webClient, String result);
}
