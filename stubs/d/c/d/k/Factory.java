// Stands in for the component factory of the dependency-injection library the app carried: makes a
// component's instance from the container.
package d.c.d.k;

public interface Factory<T> {
    T create(Container container);
}
