/*
 * Builds a Firebase ComponentRuntime from one static and one context-based version component, the
 * VersionInfo provider and a Context. It checks that VersionInfo joins entries as "name/version"
 * separated by spaces, with LibraryVersionRegistry entries after the component ones. It also
 * checks that VersionUtils reports the Kotlin runtime's version.
 */
package app.libversion;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Collections;

import kotlin.KotlinVersion;

import org.junit.Test;

public class LibraryVersionTest {

    @Test
    public void infoListsComponentVersionsThenRegistry() {
        // The base context is null, and only getPackageName is overridden, which is the value the
        // contextual component is given.
        Context context = new ContextWrapper(null) {
            @Override
            public String getPackageName() {
                return "com.example.host";
            }
        };
        // Runnable::run as the executor makes the runtime do its work on the test thread.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                VersionComponents.createStatic("static-lib", "1.0"),
                VersionComponents.createContextual("context-lib", Context::getPackageName),
                LibraryVersionProvider.createComponent(), Component.of(context, Context.class));
        VersionInfo info = runtime.get(VersionInfo.class);
        assertEquals("static-lib/1.0 context-lib/com.example.host", info.getInfo());

        // The same info object picks up the new entry, so the registry is read on each getInfo
        // call.
        LibraryVersionRegistry.getInstance().libraries.add(LibraryVersion.create("registered", "3"));
        try {
            assertEquals("static-lib/1.0 context-lib/com.example.host registered/3", info.getInfo());
        } finally {
            // Clearing in finally keeps the added entry from reaching other tests, even if the
            // assertion fails.
            LibraryVersionRegistry.getInstance().libraries.clear();
        }
    }

    @Test
    public void versionIsTheKotlinRuntimes() {
        assertEquals(KotlinVersion.CURRENT.toString(), VersionUtils.getVersion());
    }
}
