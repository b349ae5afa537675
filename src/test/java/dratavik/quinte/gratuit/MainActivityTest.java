package dratavik.quinte.gratuit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Comme l'appareil au démarrage du processus : le fournisseur de Picasso est créé
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startWithNetworkShowsToolbarAndBanner() {
        MainActivity activity = start();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.menuBar);
        assertEquals("Actualiser", toolbar.getTitle());
        assertEquals(R.id.refresh_button, toolbar.getMenu().getItem(0).getItemId());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(1, list.getHeaderViewsCount());
    }
}
