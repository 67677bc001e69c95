package com.norvitix.stubserver;

/** The stub server's part for the Snap app's endpoints (SnapApiClient, NorviTixApiClient, SnapUserApi: ServerConfig.ApiEndpoint). */
final class SnapApi {
    private SnapApi() {
    }

    static void register(StubServer server) {
    }
}
