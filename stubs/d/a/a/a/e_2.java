// Stand-in for the billing client's connection state listener, under its shortened name.
package d.a.a.a;

public interface e_2 {
    // setup finished
    void a(g_2 billingResult);

    // service disconnected
    void b();
}
