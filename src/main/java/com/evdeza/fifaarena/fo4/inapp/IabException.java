package com.evdeza.fifaarena.fo4.inapp;

/**
 * Exception thrown when something goes wrong with in-app billing.
 */
public class IabException extends Exception {

    BillingResult result;

    public IabException(BillingResult result) {
        this(result, null);
    }
    /**
     * Builds a BillingResult from the code and message, with no cause attached.
     */
    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }
    /**
     * Every constructor ends here. The exception message comes from the result, so the result must
     * not be null.
     */
    public IabException(BillingResult result, Exception cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }
    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /**
     * Returns the billing result wrapped by this exception.
     * @return The BillingResult wrapped by this exception.
     */
    public BillingResult getResult() { return result; }
};
