/*
 * Gives each test's application a fresh Picasso instance instead of the one left by the previous
 * test.
 */
package info.evlalor.testler_ve_sinaqlar;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app as each test starts it. Picasso keeps its instance in a static field, which a device
 * sets once per process but which outlives each test's Application here: the instance that this
 * test's app sets up takes the last test's place, under Picasso's own lock so that a picture still
 * loading for the last test can't slip one in between.
 */
public class TestApplication extends MyApplication {

    @Override
    public void initLibrary() {
        synchronized (Picasso.class) {
            try {
                Field singleton = Picasso.class.getDeclaredField("singleton");
                singleton.setAccessible(true);
                // Nulling the static field before super.initLibrary lets it install this app's
                // instance; a missing field ends startup with an IllegalStateException.
                singleton.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.initLibrary();
        }
    }
}
