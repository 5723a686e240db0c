/*
 * Binds two levels through NivelesAdapter into a RecyclerView built in code, lays it out at a
 * fixed size, and checks each row's name, required-experience text and image.
 */
package com.zenvoro.focus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Adapters.NivelesAdapter;
import com.zenvoro.focus.Elementos.Niveles;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.R;

import org.junit.Test;

import java.util.Arrays;

public class NivelesAdapterTest extends FocusTestBase {

    @Test
    public void eachLevelIsShownInItsRowWithImageNameAndRequiredExperience() {
        // Two separate drawable instances let assertSame tell which one the second row's image
        // holds.
        Drawable bronce = new ColorDrawable(0xFFCD7F32);
        Drawable plata = new ColorDrawable(0xFFC0C0C0);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new NivelesAdapter(context, Arrays.asList(
                new Niveles("100 XP", "Bronce", bronce), new Niveles("500 XP", "Plata", plata))));
        // The fixed 480 by 800 layout leaves room for both rows to be bound as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Plata", ((TextView) second.findViewById(R.id.nivel)).getText().toString());
        assertEquals("500 XP", ((TextView) second.findViewById(R.id.expReq)).getText().toString());
        // assertSame requires the very drawable object passed to the level, not an equal one.
        assertSame(plata, ((ImageView) second.findViewById(R.id.imagenExp)).getDrawable());
        // The first row is checked too, so a row order swapped from the list's would fail here.
        assertEquals("Bronce", ((TextView) list.getChildAt(0).findViewById(R.id.nivel)).getText().toString());
    }
}
