// Stand-in for the billing client's product details query parameters, under their shortened name.
package d.a.a.a;

import java.util.List;

public class k {
    public final List<String> skus;
    public final String type;

    k(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private List<String> skus;
        private String type;

        public void b(List<String> skus) {
            this.skus = skus;
        }

        public void c(String type) {
            this.type = type;
        }

        public k a() {
            return new k(skus, type);
        }
    }
}
