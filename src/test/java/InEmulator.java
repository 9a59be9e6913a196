// JUnit 4 runner: sets up a headless MicroEmulator device once, then runs the test class, loaded with the
// game's classes through a fresh MIDletClassLoader for each test (as the emulator loads a MIDlet), so game statics start clean.
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import javax.microedition.midlet.MIDlet;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Extends JUnit's standard runner, changing only how the class is loaded, how each method is
 * invoked and which MIDlet is current.
 */
public class InEmulator extends BlockJUnit4ClassRunner {
    /**
     * Shared by every runner instance; the first reload builds it and every later call returns at
     * once.
     */
    private static Common emulator;

    /**
     * The class as JUnit loaded it, reloaded again for each method; the copy passed to super is
     * what JUnit scans for methods and annotations.
     */
    private final Class<?> original;

    public InEmulator(Class<?> testClass) throws InitializationError {
        super(reload(testClass));
        original = testClass;
    }

    // Each test method runs on a freshly loaded copy of the game, so every test starts from a clean game.
    @Override
    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                Class<?> fresh = reload(original);
                // Resources for this method are read through the new loader whose classes it runs.
                MIDletResourceLoader.classLoader = fresh.getClassLoader();
                try {
                    // The instance JUnit passes in goes unused; the method is looked up by name on
                    // the new copy and called with no arguments on a new instance.
                    fresh.getMethod(method.getName()).invoke(fresh.newInstance());
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so an assertion failure reaches JUnit as
                    // itself.
                    throw e.getCause();
                }
            }
        };
    }

    @Override
    public void run(RunNotifier notifier) {
        // Until a method sets its own, resources are read through the reloaded test class's
        // loader.
        MIDletResourceLoader.classLoader = getTestClass().getJavaClass().getClassLoader();
        super.run(notifier);
    }

    @Override
    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        MIDletBridge.setThreadMIDletContext(null);
        // The emulator context opens resources through the current MIDlet's class, so a do-nothing
        // MIDlet is made current before each method.
        MIDletBridge.setCurrentMIDlet(new MIDlet() {
            protected void startApp() {}
            protected void pauseApp() {}
            protected void destroyApp(boolean unconditional) {}
        });
        MIDletBridge.setThreadMIDletContext(null);
        super.runChild(method, notifier);
    }

    /**
     * Synchronized because it sets up the shared device on first use and can be reached from
     * several runner instances.
     */
    private static synchronized Class<?> reload(Class<?> testClass) throws InitializationError {
        try {
            setUpDevice();
            File testClasses = new File(testClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
            // Strict delegation has the loader define the app classes itself, so each reload gets
            // statics of its own.
            config.setDelegationType("strict");
            // Game classes come from the classes directory beside the test output directory,
            // followed by the test classes.
            config.addAppClassPath(new File(testClasses.getParentFile(), "classes").getPath());
            config.addAppClassPath(testClasses.getPath());
            MIDletClassLoader loader = new MIDletClassLoader(InEmulator.class.getClassLoader()) {
                @Override
                public boolean classLoadByParent(String name) {
                    // Any class not found on the app class path, such as JUnit, the JDK or the
                    // emulator, comes from the parent, so reloaded tests use the same annotation
                    // and assertion classes as the runner.
                    return super.classLoadByParent(name) || findResource(getClassResourceName(name)) == null;
                }
            };
            loader.configure(config, false);
            loader.disableClassPreporcessing(InEmulator.class);
            // Each call builds a new loader, so each class returned has fresh statics.
            return loader.loadClass(testClass.getName());
        } catch (Exception e) {
            // Any failure, including a code source that is not a file location, becomes the
            // runner's initialization error.
            throw new InitializationError(e);
        }
    }

    private static void setUpDevice() {
        if (emulator != null) {
            return;
        }
        // Set before the emulator starts, so AWT runs without a display.
        System.setProperty("java.awt.headless", "true");
        emulator = new Common(new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public boolean platformRequest(String url) { return false; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
        });
        DeviceEntry device = new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false);
        // Default device, with record stores kept in memory as the --rms memory option asks.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")), device, J2SEDevice.class);
    }
}
