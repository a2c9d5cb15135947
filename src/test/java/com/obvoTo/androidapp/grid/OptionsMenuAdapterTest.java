package com.obvoTo.androidapp.grid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.adapter.OptionsMenuAdapter;
import com.obvoTo.androidapp.model.OptionsMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A tap on an option goes to the listener, and the cell then shows the item as the listener left it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptionsMenuAdapterTest {

    @Test
    public void tapCallsTheListenerThenRedrawsTheChangedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<OptionsMenuItem> items = new ArrayList<>();
        items.add(new OptionsMenuItem(12, null, "Select", false, false));
        int[] got = {-1};
        RecyclerView rv = new RecyclerView(activity);
        activity.setContentView(rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new OptionsMenuAdapter(activity, items, (item, pos) -> {
            got[0] = pos;
            item.setMenuItemText("Unselect");
        }));
        layout(rv);
        rv.getChildAt(0).performClick();
        layout(rv);
        assertEquals(0, got[0]);
        assertEquals("Unselect", ((TextView) rv.getChildAt(0).findViewById(R.id.options_menu_text)).getText().toString());
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 300, 400);
    }
}
