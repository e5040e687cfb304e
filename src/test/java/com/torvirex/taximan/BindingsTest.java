package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import androidx.viewbinding.ViewBinding;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every ViewBinding class of the app inflates its layout: the layouts hold the views, ids and types it requires.
 * Left aside: the layouts whose fragments need their own activity (activity_region_pick, activity_outbound_communication,
 * started in their activities), and activity_dashboard_constraint, whose right_drawer is a TextView because
 * DashboardActivity calls setOnClickListener on it, which a ListView refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        LayoutInflater inflater = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get().getLayoutInflater();
        File dir = new File("target/classes/com/torvirex/taximan/databinding");
        List<String> failed = new ArrayList<>();
        for (String name : dir.list()) {
            if (name.contains("$") || name.matches("Activity(RegionPick|OutboundCommunication|DashboardConstraint)Binding.class")) continue;
            Class<?> cls = Class.forName("com.torvirex.taximan.databinding." + name.replace(".class", ""));
            try {
                android.view.ViewGroup parent = new android.widget.FrameLayout(inflater.getContext());
                Object binding = name.contains("Svbkp") // a <merge> layout: its binding inflates into a parent
                        ? cls.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class).invoke(null, inflater, parent)
                        : cls.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                assertNotNull(((ViewBinding) binding).getRoot());
            } catch (Exception e) {
                failed.add(cls.getSimpleName() + ": " + (e.getCause() == null ? e : e.getCause()));
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
