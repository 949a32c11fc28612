/*
 * Inflates a layout by resource name in a Robolectric activity and checks that views, ids and
 * strings inside it resolve by name. Unknown names must give 0 or null rather than throwing. Each
 * test builds its own activity, so the tests share no state.
 */
package com.meta.android.mpg.foundation.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Lookups by name, which every screen of the SDK rests on, against the resources that aapt built. */
@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void layoutIsFoundAndInflatedByNameAndItsViewsByIdName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = ResourceUtils.inflateLayout(activity, "mpg_common_dialog_fragment");
        TextView title = ResourceUtils.findView(root, "tv_dlg_title");
        assertTrue(title instanceof TextView);
        // The id looked up by name must equal the id of the view found by the same name in the
        // inflated tree, so both lookups agree on one resource table.
        assertEquals(ResourceUtils.getId(activity, "btn_dlg_positive"), ((View) ResourceUtils.findView(root, "btn_dlg_positive")).getId());
        assertEquals("确定", ResourceUtils.getString(activity, "mpg_ok"));
    }

    @Test
    public void unknownNamesGiveZeroAndNoView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotEquals(0, ResourceUtils.getLayoutId(activity, "mpg_common_dialog_fragment"));
        // A layout name that does not exist gives 0 rather than an exception.
        assertEquals(0, ResourceUtils.getLayoutId(activity, "mpg_no_such_layout"));
        View root = ResourceUtils.inflateLayout(activity, "mpg_common_dialog_fragment");
        assertNull(ResourceUtils.findView(root, "no_such_view"));
    }
}
