// Stands in for the component class of the dependency-injection library the app carried (shortened
// name d.c.d.k.m): the type a component provides, what it depends on and the factory that makes it.
package d.c.d.k;

import java.util.ArrayList;
import java.util.List;

public final class m<T> {
    final Class<? super T> type;
    final List<t> dependencies;
    final Factory<T> factory;
    /** A set contribution: collected with the others of its type by Container.d. */
    final boolean set;

    private m(Class<? super T> type, List<t> dependencies, Factory<T> factory, boolean set) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
        this.set = set;
    }

    public static <T> b<T> a(Class<T> type) {
        return new b<>(type, false);
    }

    public static <T> b<T> h(Class<T> type) {
        return new b<>(type, true);
    }

    public static <T> m<T> g(T value, Class<T> type) {
        return h(type).f(container -> value).d();
    }

    public static final class b<T> {
        private final Class<T> type;
        private final boolean set;
        private final List<t> dependencies = new ArrayList<>();
        private Factory<T> factory;

        b(Class<T> type, boolean set) {
            this.type = type;
            this.set = set;
        }

        public b<T> b(t dependency) {
            dependencies.add(dependency);
            return this;
        }

        public b<T> f(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public m<T> d() {
            return new m<>(type, dependencies, factory, set);
        }
    }
}
