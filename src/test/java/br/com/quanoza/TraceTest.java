/*
 * One Robolectric test that calls the statically imported m on three views of a ConexaoActivity
 * screen and compares each result with what the view itself reports. It checks a DrawerLayout
 * before and after it becomes the screen's content, then a RecyclerView and a ViewPager2 given a
 * styled-attributes array.
 */
package br.com.quanoza;

import static androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0.m;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import br.com.quanoza.activity.utils.ConexaoActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class TraceTest extends Apoio {

    @Test
    public void cadaWrapperChegaAoMetodoDaView() {
        Activity tela = Robolectric.buildActivity(ConexaoActivity.class).setup().get();
        DrawerLayout gaveta = new DrawerLayout(tela);
        assertNull(m(gaveta));
        tela.setContentView(gaveta);
        // Idling the main looper runs the work queued on the main thread, such as the layout pass,
        // before the drawer is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(m(gaveta));
        // The expected value is what the decor view reports for its window.
        assertEquals(tela.getWindow().getDecorView().getRootWindowInsets(), m(gaveta));

        RecyclerView lista = new RecyclerView(tela);
        ViewPager2 paginas = new ViewPager2(tela);
        // Only one attribute, so each expected source map has a single key.
        int[] atributos = {android.R.attr.colorBackground};
        TypedArray valores = tela.obtainStyledAttributes(atributos);
        // The View keeps and tells where each attribute came from only while view-attribute debugging is on
        ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", true);
        try {
            m(lista, tela, atributos, null, valores, 0, 0);
            m(paginas, tela, atributos, null, valores, 0, 0);
            assertEquals(Collections.singleton(android.R.attr.colorBackground), lista.getAttributeSourceResourceMap().keySet());
            assertEquals(Collections.singleton(android.R.attr.colorBackground), paginas.getAttributeSourceResourceMap().keySet());
        } finally {
            // The flag is a static field shared by every View in the JVM, so it is switched off
            // again for the tests that follow, and the TypedArray is recycled once it is no longer
            // read.
            ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", false);
            valores.recycle();
        }
    }
}
