package javax.microedition.lcdui;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric loads every javax.* class outside its sandbox, where the J2ME layer would reach the
 * real android.graphics and android.view classes instead of the sandbox's. This runner has the
 * sandbox load javax.microedition.lcdui and javax.microedition.io like the app's own classes.
 */
public class ShimRunner extends RobolectricTestRunner {
    private static final String[] PACKAGES = { "javax.microedition.lcdui.", "javax.microedition.io." };

    public ShimRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration and adds the two packages, so they are
        // instrumented as well.
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        for (String p : PACKAGES) {
            // also keeps this configuration apart from the plain one in the sandbox cache
            b.addInstrumentedPackage(p);
        }
        // Every Builder field is passed on unchanged; only shouldAcquire differs from the plain
        // configuration.
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // An acquired class is defined by the sandbox loader itself; the trailing dot
                // keeps sibling packages with a longer name out.
                for (String p : PACKAGES) {
                    if (name.startsWith(p)) {
                        return true;
                    }
                }
                return super.shouldAcquire(name);
            }
        };
    }
}
