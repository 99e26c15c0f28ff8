package dfp.com.criteomediation.utils;

/**
 * Only BAD_REQUEST and NETWORK_ERROR are ever reported by the ad views in this package.
 */
public enum CriteoDfpErrorCode {
    UNKNOWN,
    BAD_REQUEST,
    /**
     * The SDK attempted to send the request, however there was a network problem.
     */
    NETWORK_ERROR,
    /**
     * There is no Ad at the moment in the server.
     */
    NO_INVENTORY
}
