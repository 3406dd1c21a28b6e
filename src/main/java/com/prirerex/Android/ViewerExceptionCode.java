package com.prirerex.Android;

/*
 * Groups viewer exceptions by type and gives each type a numeric code.
 */
public enum ViewerExceptionCode {
    // Network errors - 1000-1099
    NETWORK_UNAVAILABLE(1000),

    // Service exceptions - 1200-1299
    UNKNOWN_ERROR(1200),
    INVALID_TICKET(1210),

    // Resource errors
    INVALID_ARGUMENTS(1400),
    NOT_FOUND(1410),
    SERVICE_UNAVAILABLE(1420),
    UNAUTHORIZED(1430),
    INVALID_PURCHASE(1440),
    INVALID_BROKER(1450),
    STORE_DOWN(1460),
    PROJECT_CONFIGURATION(1470),
    VERIFICATION_FAILED(1480),
    INVALID_CREDENTIALS(1490),
    PAYMENT_CANCELLED(1500),
    PRODUCT_NOT_AVAILABLE(1510),
    STORE_ERROR(1520),

    // Response errors - 1600-1799
    BAD_RESPONSE(1600),
    UNEXPECTED_CONTENT_TYPE(1610),

    // Server error codes - 1800-1999
    INTERNAL_SERVER_ERROR(1800),
    PARSE_ERROR(1810),

    // Callback exceptions
    DOUBLE_COMPLETION(2000),
    INVALID_OPERATION_STATE(2010),

    // Global Download Manager error codes: 2200-2299
    APP_VERSION_NOT_SUPPORTED(2200),
    DOWNLOAD_COMPLETE_NOT_ACCEPTED(2210),
    DOWNLOAD_VERIFICATION_FAILED(2220),
    ENTITLEMENT_VERIFICATION_FAILED(2230),
    NOT_ENOUGH_SPACE_TO_DOWNLOAD(2240),
    SD_FILESYSTEM_ERROR(2250),
    EXTERNAL_STORAGE_ERROR(2260),
    FOLIO_FORMAT_VERSION_NOT_SUPPORTED(2270),
    DOWNLOAD_ARTICLE_ASSETS_FAILED(2280),

    // Storage Exceptions - 2400-2599
    NO_FREE_DISK_SPACE(2400),
    FULFILLMENT_ERROR(2410),
    ENTITLEMENT_ERROR(2420),

    // Library exceptions - 2600-2799
    INTERNAL_FILESYSTEM_EXCEPTION(2600),
    EXTRACTION_EXCEPTION(2610),
    INVALID_MD5(2620),

    // In-app purchase errors - 2800-2999
    PURCHASING_EXCEPTION(2800),
    // Search error codes - 3000-3099
    SEARCH_COLLECTION_NO_RESULTS(3000);

    /**
     * Within a group, codes step by 10 from the group's base, for example INVALID_ARGUMENTS 1400,
     * then NOT_FOUND 1410. toString is not overridden, so ViewerException messages show the
     * constant name rather than this value.
     */
    private final int _code;

    /**
     * Values are not checked for uniqueness, so a new constant must pick an unused code inside its
     * group's range.
     */
    private ViewerExceptionCode(int code) {
        _code = code;
    }
}
