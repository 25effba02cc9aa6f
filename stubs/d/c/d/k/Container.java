// Stands in for the container of the dependency-injection library the app carried: holds the
// registered components and the instances the host gives (such as a Context), and makes each
// component's instance once, when it is first asked for.
package d.c.d.k;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Container {
    private final List<m<?>> components;
    private final List<Object> given;
    private final Map<m<?>, Object> made = new HashMap<>();

    public Container(List<m<?>> components, Object... given) {
        this.components = components;
        this.given = Arrays.asList(given);
        for (m<?> component : components) {
            for (t dependency : component.dependencies) {
                if (!dependency.set && source(dependency.type) == null) {
                    throw new IllegalStateException("Nothing provides " + dependency.type.getName()
                            + " for " + component.type.getName());
                }
            }
        }
    }

    /** A given instance of the type, else the component that provides it, else null. */
    private Object source(Class<?> type) {
        for (Object instance : given) {
            if (type.isInstance(instance)) return instance;
        }
        for (m<?> component : components) {
            if (!component.set && component.type == type) return component;
        }
        return null;
    }

    /** The one instance of the type. */
    public <T> T a(Class<T> type) {
        Object source = source(type);
        if (source == null) throw new IllegalArgumentException("Nothing provides " + type.getName());
        return type.cast(source instanceof m ? instance((m<?>) source) : source);
    }

    /** Every set contribution of the type, in the order the components were registered. */
    public <T> Set<T> d(Class<T> type) {
        Set<T> all = new LinkedHashSet<>();
        for (m<?> component : components) {
            if (component.set && component.type == type) all.add(type.cast(instance(component)));
        }
        return all;
    }

    private synchronized Object instance(m<?> component) {
        Object instance = made.get(component);
        if (instance == null) {
            instance = component.factory.create(this);
            made.put(component, instance);
        }
        return instance;
    }
}
