// Stand-in for Fabric Loader's JUnit hook; not the real Fabric Loader. Boots the launcher once and makes its
// class loader the thread's context loader, so JUnit loads the test classes through it.
package net.fabricmc.loader.impl.launch.knot;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public final class KnotJUnitListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Thread.currentThread().setContextClassLoader(Knot.boot());
        } catch (Exception e) {
            throw new IllegalStateException("Knot stand-in failed to boot", e);
        }
    }
}
