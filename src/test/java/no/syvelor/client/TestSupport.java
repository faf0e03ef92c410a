package no.syvelor.client;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import static org.junit.Assert.assertTrue;

/**
 * What the tests share: a fresh home folder, the event thread, waiting and the components of a frame.
 */
public class TestSupport
{

    /**
     * Points user.home at a new empty folder and removes the working folder's location.txt.
     */
    public static File freshHome() throws Exception
    {
        // Created under the working folder and not removed afterwards.
        File home = Files.createTempDirectory(new File(".").toPath(), "home").toFile();
        System.setProperty("user.home", home.getPath());
        // So each test starts without a location.txt left by an earlier run.
        new File("location.txt").delete();
        return home;
    }

    public static <T> T onEdt(Callable<T> call) throws Exception
    {
        // Wrapping the call in a FutureTask returns its result to the caller, and get() rethrows
        // its exception. invokeAndWait must not be called from the event thread itself.
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    public static void waitFor(String what, long millis, BooleanSupplier condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked on the event thread at least once, then every 100 ms until it
        // holds or the time runs out.
        while (!onEdt(condition::getAsBoolean))
        {
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /**
     * The components of a type inside a container, in the order of the tree.
     */
    public static <T> List<T> find(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c))
            {
                found.add(type.cast(c));
            }
            // Matches that are containers are searched too, depth first.
            if (c instanceof Container)
            {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
