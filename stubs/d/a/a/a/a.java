// Stand-in for the billing client's acknowledge-purchase parameters, under their shortened name.
package d.a.a.a;

public class a {
    public final String purchaseToken;

    a(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private String purchaseToken;

        public void b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }

        public d.a.a.a.a a() {
            return new d.a.a.a.a(purchaseToken);
        }
    }
}
