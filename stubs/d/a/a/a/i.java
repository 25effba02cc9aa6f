// Stand-in for the billing client's consume response listener, under its shortened name.
package d.a.a.a;

public interface i {
    void b(g_2 billingResult, String purchaseToken);
}
