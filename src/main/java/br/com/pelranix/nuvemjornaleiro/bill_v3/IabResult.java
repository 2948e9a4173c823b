package br.com.pelranix.nuvemjornaleiro.bill_v3;

/**
 * Result of a billing operation: the response code (0 = OK in the billing v3 contract; the
 * helper's own failures use negative codes) and a message for the log.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return mMessage + " (codigo " + mResponse + ")";
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
