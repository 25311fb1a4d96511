/*
 * Checks the layouts in res against the data binding classes found on the classpath under
 * app/databinding, inflating them inside a real activity. The first test inflates every layout and
 * keeps those whose root tag starts with layout/. Each concrete ViewDataBinding must then bind at
 * least one of those layouts, and each other binding class with a static inflate must return a
 * non-null root. The second test checks that a set of fixed numeric ids still resolve to resources
 * of the expected type, with content where it can be loaded.
 */
package com.altarel.photo.filter.editor.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.ManageDevicesActivity;
import com.altarel.photo.filter.editor.launcher.HostDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** The layouts in res must fit the binding classes in app/databinding that are in the build. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BindingLayoutsTest {

    /**
     * Set fresh before each test; it is the activity every view is inflated in.
     */
    private Context context;

    /** The program's views are made in its activities (LightxImageView takes its context as one). */
    @Before
    public void startActivity() {
        HostDevice.install();
        context = Robolectric.buildActivity(ManageDevicesActivity.class).setup().get();
    }

    private List<Class<?>> bindingClasses() throws Exception {
        // The folder is looked up through the class loader that loaded R; if it is absent, the
        // empty list fails the first test's non-empty check.
        java.net.URL url = R.class.getClassLoader().getResource("app/databinding");
        if (url == null) {
            return new ArrayList<>();
        }
        // Turning the URL into a File works only when the classes sit in a directory, not inside a
        // jar.
        File dir = new File(url.toURI());
        List<Class<?>> out = new ArrayList<>();
        String[] names = dir.list();
        if (names != null) {
            for (String n : names) {
                // Names containing $ are nested or anonymous classes and are left out; the six
                // characters cut off are ".class".
                if (n.endsWith(".class") && !n.contains("$")) {
                    out.add(Class.forName("app.databinding." + n.substring(0, n.length() - 6)));
                }
            }
        }
        return out;
    }

    @Test
    public void everyBindingInBuildBindsItsLayout() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        List<Integer> tagged = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            View root;
            try {
                // Each layout is inflated into a throwaway parent without attaching, so no view is
                // shared between inflations.
                root = inflater.inflate(f.getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException viewClassNotInBuild) {
                // A layout whose views cannot be built throws and is skipped, so it counts neither
                // as tagged nor as a failure.
                continue;
            }
            // Only roots tagged as binding layouts are kept as candidates for the binding classes
            // below.
            if (root.getTag() instanceof String && ((String) root.getTag()).startsWith("layout/")) {
                tagged.add(f.getInt(null));
            }
        }
        List<Class<?>> classes = bindingClasses();
        assertTrue("binding classes found", !classes.isEmpty());
        for (Class<?> c : classes) {
            if (ViewDataBinding.class.isAssignableFrom(c)) {
                if (Modifier.isAbstract(c.getModifiers())) {
                    continue;
                }
                Constructor<?> k = null;
                // The constructor taken has two parameters, the second a View; if several match,
                // the last one found is used.
                for (Constructor<?> ck : c.getConstructors()) {
                    Class<?>[] p = ck.getParameterTypes();
                    if (p.length == 2 && p[1] == View.class) {
                        k = ck;
                    }
                }
                assertNotNull(c.getName(), k);
                // Counts the tagged layouts this binding accepts; a layout it cannot bind throws
                // and is passed over.
                int bound = 0;
                for (int layout : tagged) {
                    try {
                        // A fresh view each time: a binding clears the tags of the views it binds.
                        k.newInstance(null, inflater.inflate(layout, new FrameLayout(context), false));
                        bound++;
                    } catch (Exception wrongLayout) {
                        // another binding's layout
                    }
                }
                // Each concrete binding must fit at least one layout; fitting several is allowed.
                assertTrue(c.getName() + " binds no layout", bound > 0);
                continue;
            }
            Method inflate;
            try {
                inflate = c.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class);
            } catch (NoSuchMethodException bindOnly) {
                continue; // bound through the layout that includes it
            }
            // The static inflate is called with a null receiver and must give a binding whose root
            // is not null.
            Object binding = inflate.invoke(null, inflater, new FrameLayout(context), false);
            assertNotNull(c.getName(), c.getMethod("getRoot").invoke(binding));
        }
    }

    @Test
    public void fixedIdsResolveToResourcesOfTheirType() {
        Resources res = context.getResources();
        // These numbers are checked only for the type they resolve to, plus content for drawables,
        // the dimension and strings, so a renumbered resource table fails here.
        assertEquals("layout", res.getResourceTypeName(2131558503));
        // Every id from 2131231012 to 2131231019 inclusive, eight in all, must be a drawable that
        // loads.
        for (int id = 2131231012; id <= 2131231019; id++) {
            assertEquals("drawable", res.getResourceTypeName(id));
            assertNotNull(res.getDrawable(id, null));
        }
        assertNotNull(res.getDrawable(2131231662, null));
        assertNotNull(res.getDrawable(2131231721, null));
        // The dimension must resolve to a positive size.
        assertTrue(res.getDimension(2131165693) > 0);
        for (int id : new int[] {0x7f0a081e, 2131362598, 2131363431, 2131363878}) {
            assertEquals("id", res.getResourceTypeName(id));
        }
        for (int id : new int[] {0x7f130004, 0x7f13009d, 0x7f130179, 0x7f130185}) {
            assertTrue(res.getString(id).length() > 0);
        }
    }
}
