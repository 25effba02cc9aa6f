// Stand-in for the billing client's acknowledge-purchase response listener, under its shortened name.
package d.a.a.a;

public interface b {
    void a(g_2 billingResult);
}
