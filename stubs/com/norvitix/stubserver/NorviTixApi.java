package com.norvitix.stubserver;

/** The stub server's part for the NorviTix app's endpoints (its managers and Retrofit services). */
final class NorviTixApi {
    private NorviTixApi() {
    }

    static void register(StubServer server) {
    }
}
