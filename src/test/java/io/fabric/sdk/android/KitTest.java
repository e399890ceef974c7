/*
 * Tests Fabric's Kit with a small subclass that records the thread doInBackground ran on and the
 * result onPostExecute received. Subclasses carrying DependsOn check the order compareTo gives. A
 * single-thread executor handed to Fabric lets the test wait, after p(), for the work to finish
 * and then compare threads and results.
 */
package io.fabric.sdk.android;

import static org.junit.Assert.*;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.DependsOn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KitTest {

    /**
     * workThread and delivered are written by the kit's callbacks and read by the test only after
     * the executor has terminated.
     */
    static class Plain extends Kit<String> {
        Thread workThread;
        String delivered;

        @Override
        public String getVersion() {
            return "1.0";
        }

        @Override
        public String b() {
            return getClass().getSimpleName();
        }

        @Override
        protected String doInBackground() {
            workThread = Thread.currentThread();
            return "done";
        }

        @Override
        protected void onPostExecute(String result) {
            delivered = result;
        }
    }

    @DependsOn(a = {})
    static class Base extends Plain {
    }

    @DependsOn(a = Base.class)
    static class Dependent extends Plain {
    }

    /**
     * Base lists no dependencies yet still sorts after the unannotated Plain, and Dependent lists
     * Base and sorts after it. Two unannotated kits compare equal.
     */
    @Test
    public void kitsSortAfterTheKitsTheyDependOnAndAnnotatedAfterPlain() {
        Plain plain = new Plain();
        Base base = new Base();
        Dependent dependent = new Dependent();
        assertEquals(1, dependent.compareTo(base));
        assertEquals(-1, base.compareTo(dependent));
        assertEquals(1, base.compareTo(plain));
        assertEquals(-1, plain.compareTo(base));
        assertEquals(0, plain.compareTo(new Plain()));
    }

    @Test
    public void kitRunsItsWorkOnTheFabricsExecutor() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Plain kit = new Plain();
        // Fabric is built on the test's own executor, so the test can shut that executor down and
        // wait for the kit's work to finish.
        kit.injectParameters(RuntimeEnvironment.getApplication(), new Fabric(executor), null, new IdManager());
        kit.p();
        executor.shutdown();
        // awaitTermination waits up to 5 seconds and returns false on timeout, so a hung task
        // fails here rather than at the field checks.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertNotNull(kit.workThread);
        assertNotSame(Thread.currentThread(), kit.workThread);
        assertEquals("done", kit.delivered);
    }
}
