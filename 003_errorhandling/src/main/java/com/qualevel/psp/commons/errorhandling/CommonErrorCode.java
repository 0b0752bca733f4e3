/*
 * Holds the fixed catalogue of error identifiers used by the exceptions in this package, each
 * constant pairing a string code with a short title and a fuller explanatory sentence. Exception
 * builders select a constant through named shortcut methods, and each exception passes it to its
 * base class together with its own HTTP status, so the status comes from the exception type and
 * not from the constant. Because the exception constructors take the ErrorCode interface, other
 * implementations can be used wherever these constants are.
 */
package com.qualevel.psp.commons.errorhandling;

public enum CommonErrorCode implements ErrorCode {

    /**
     * Codes are text rather than numbers, so comparisons must use equals. The constants are not
     * declared in numeric order, and nothing here checks that a code is unique, so a new constant
     * needs a code that is not already listed.
     */
    INTERNAL_ERROR("1000", "Internal Error", "An internal error occurred."),
    EXTERNAL_GATEWAY_ERROR("1001", "External Gateway Error", "An external gateway error occurred."),
    DATABASE_ERROR("1002", "Database Error", "An internal database error occurred."),
    CRYPTOGRAPHIC_ERROR("1003", "Cryptographic Error", "Error while trying to encrypt or decrypt."),
    GATEWAY_ERROR("1007", "Gateway Error", "Error communicating with downstream provider."),
    SERVICE_UNAVAILABLE("1010", "Service unavailable", "The service is currrently unavailable"),
    GATEWAY_TIMEOUT("1020", "Gateway timeout", "The server did not respond in a timely fashion"),
    INVALID_CURRENCY("5001", "Invalid currency",
            "The currency code is invalid or your account does not support this currency."),
    UNSUPPORTED_OPERATION("5005", "Unsupported operation",
            "You submitted an an invalid or unsupported operation type with your request."),
    INVALID_COUNTRY("5010", "Invalid country", "The submitted country code is invalid."),
    ACCOUNT_NOT_FOUND("5016", "Account not found", "The account provided cannot be found."),
    ACCOUNT_DISABLED("5017", "Account disabled", "The account provided is disabled."),
    REQUEST_NOT_PARSEABLE("5023", "Request body not parsable", "The request is not parseable."),
    INVALID_MERCHANT_REFERENCE("5042", "Invalid merchant reference", "The merchant reference field is invalid"),
    INVALID_FIELD("5068", "Field error(s)",
            "Either you submitted a request that is missing a mandatory field or the value of a field does not match the format expected."),
    INVALID_REQUEST_HEADER("5070", "Invalid request header",
            "Either you submitted a request that is missing a mandatory request or the value of the header does not match the format expected."),
    TEST_MODE_NOT_PERMITTED("5282", "Mode not permitted",
            "The request was sent in a mode that is not permitted. For example, a Live refund request was made on a Test authorization request."),
    MAX_UPLOAD_SIZE_EXCEEDED("5382", "Maximum upload size exceeded", "The maximum upload size is exceeded"),
    DUPLICATE_MERCHANT_REFERENCE_NUMBER("5031", "Duplicate merchant reference",
            "The provided reference has already been used for another request."),
    CREDENTIALS_EXPIRED("5275", "Authentication credentials expired", "The authentication credentials have expired."),
    CREDENTIALS_DISABLED("5276", "Authentication credentials disabled",
            "The authentication credentials have been disabled."),
    CREDENTIALS_LOCKED("5277", "Authentication credentials locked", "The authentication credentials have been locked."),
    CREDENTIALS_UNEXPECTED_ERROR("5278", "Cannot authenticate",
            "The credentials cannot be authenticated for unexpected reasons."),
    CREDENTIALS_INVALID("5279", "Invalid credentials", "The authentication credentials are invalid."),
    UNAUTHORIZED_ACCESS("5270", "Unauthorized access",
            "The credentials do not have permission to access the requested data."),
    ENTITY_NOT_FOUND("5269", "Entity not found",
            "The ID(s) specified in the URL do not correspond to the values in the system."),
    URI_NOT_FOUND("5273", "URI not found",
            "Your client reached our application but we were unable to service your request due to an invalid URL."),
    UNSUPPORTED_RESPONSE_FORMAT("5271", "Unsupported 'Accept' header",
            "You requested a response in the 'Accept' header that is in an unsupported format."),
    UNSUPPORTED_CONTENT_TYPE("5272", "Unsupported 'Content-Type'",
            "The 'Content-Type' in the request header is an unsupported format."),
    NOT_SUPPORTED("5281", "Not supported", "The server does not support the request method for the given resource."),
    INVALID_PAYMENT_HANDLE("5283", "Payment Handle is invalid",
            "The requested operation can only be executed on a Payment Handle with status PAYABLE."),
    /**
     * Carries a 1xxx code although it sits among the 52xx constants, so no code should assume that
     * position in this list reflects the numeric code.
     */
    TOO_MANY_REQUESTS("1200", "API call rate exceeded",
            "The user has sent too many requests in a given amount of time."),
    DUPLICATE_ENTITY("5284", "Duplicate entity", "An entity with the specified identifier(s) already exists."),
    STATE_CHANGE("5285", "State change conflict", "Requested state change conflicts with existing state of resource."),
    CARD_NOT_FOUND("5286", "Card not found", "Card with the specified identifier(s) does not exists."),
    PAYLOAD_CONFIG_NOT_FOUND("5287", "Payload config not found", "Payload config with the specified identifier(s) does not exists."),
    CARD_DOES_NOT_BELONG_TO_CONSUMER("5288", "Card does not belong to consumer", "Card belongs to a different consumer than the given one."),
    INTERNAL_UNAUTHORIZED("5300", "Internal Unauthorized Error", "Call to Internal Services is Unauthorized"),
    CARDS_MAX_NUMBER_EXCEEDED("5301", "Cards max number exceeded", "Cards max number exceeded."),
    STAMP_EXPIRED("5302", "Stamp expired", "Stamp expired"),
    PAYMENT_INSTRUMENT_ALREADY_EXISTS("5303", "Payment instrument already exists", "Payment instrument already exists"),
    EXPIRED_CARD("5304", "Expired card", "Card expired"),
    BLACKLISTED_ACCOUNT_NUMBER("5305", "Blacklisted account number", "Transfers to this bank account are not supported"),
    SKRILL_CARD_NOT_SUPPORTED("5306", "Skrill card not supported", "Skrill card is not supported as a payment method."),
    RECIPIENT_DATE_OF_BIRTH_REQUIRED("5307", "Recipient date of birth required to process the remittance", "The recipient's date of birth is required to process the remittance"),
    NON_EXISTING_BLACKLIST_TYPE("5308", "The blacklisted entity type does not exist", "The blacklisted entity type does not exist"),
    LIMIT_EXCEEDED("5309", "Max limit exceeded", "The maximum amount of money allowed for the requested operation is exceeded"),
    /**
     * The semicolon ends the constant list, so any new constant belongs before it; adding it at
     * the end keeps the ordinals of the existing constants unchanged.
     */
    PAYMENT_INSTRUMENT_NOT_FOUND("5310", "Payment instrument not found", "The payment instrument for the requested operation does not exist");
    /**
     * Set once per constant when the enum initializes and never reassigned, so each constant's
     * values stay fixed for the life of the JVM.
     */
    private final String code;
    private final String message;
    private final String description;

    /**
     * All three parameters are Strings, so the order code, message, description is enforced only
     * by position; swapping two literals in a constant still compiles and silently swaps what the
     * getters return.
     */
    private CommonErrorCode(final String code, final String message, final String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(getClass().getName()).append("@")
                .append(Integer.toHexString(hashCode())).append("[").append("code=").append(code).append(",message=")
                .append(message).append(",description=").append(description).append(",name=").append(name())
                .append(",ordinal=").append(ordinal()).append("]").toString();
    }
}
