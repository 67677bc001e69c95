package com.norvitix.snap.network;

import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher;

/**
 * The image pipeline's network fetcher for NetworkImageView (Fresco): downloads images over
 * HttpURLConnection with the pipeline's default timeout and redirect handling.
 */
public class ElnImageDownloaderFetcher extends HttpUrlConnectionNetworkFetcher {
    public ElnImageDownloaderFetcher() {
        super();
    }
}
