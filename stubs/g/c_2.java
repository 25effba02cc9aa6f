// Stands in for the shortened class through which the app's libraries read the Kotlin runtime's
// version (g.c_2.e); it hands on to kotlin-stdlib's own.
package g;

public final class c_2 {
    public static final kotlin.KotlinVersion e = kotlin.KotlinVersion.CURRENT;
}
