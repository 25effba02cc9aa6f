// Stands in for the dependency class of the dependency-injection library the app carried (shortened
// name d.c.d.k.t): a type a component needs, as one instance or as the set of all contributions.
package d.c.d.k;

public final class t {
    final Class<?> type;
    final boolean set;

    private t(Class<?> type, boolean set) {
        this.type = type;
        this.set = set;
    }

    public static t i(Class<?> type) {
        return new t(type, false);
    }

    public static t j(Class<?> type) {
        return new t(type, true);
    }
}
