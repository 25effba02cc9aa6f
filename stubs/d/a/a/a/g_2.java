// Stand-in for the billing client's result under its shortened name; billing.core.BillingResult is it.
package d.a.a.a;

public interface g_2 {
    // debug message
    String a();

    // response code
    int b();
}
