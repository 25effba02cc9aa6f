package billing.core;

/**
 * A billing operation's response code (0: ok) and debug message; the client's d.a.a.a.g_2.
 */
public final class BillingResult implements d.a.a.a.g_2 {
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String a() {
        return debugMessage;
    }

    @Override
    public int b() {
        return responseCode;
    }
}
