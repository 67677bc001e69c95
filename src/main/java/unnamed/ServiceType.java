package unnamed;

/**
 * Which server family an endpoint (ServerConfig.ApiEndpoint) belongs to; ApiClient.buildUrl picks
 * the host from it, and the legacy and CDN families get the endpoint name as "method" parameter.
 */
public enum ServiceType {
    OR_LEGACY, OR_CDN, OS_LEGACY, OS_LEGACY_CDN, OS_V2, OS_V3
}
