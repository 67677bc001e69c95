package com.norvitix.stubserver;

/** The stub server's part for the mini-program SDK's endpoints (its ApiService, OAuth token, the JS module's request and upload). */
final class SdkApi {
    private SdkApi() {
    }

    static void register(StubServer server) {
    }
}
