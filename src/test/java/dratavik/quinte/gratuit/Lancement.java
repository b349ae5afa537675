package dratavik.quinte.gratuit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/*
  Commande de démarrage, et non un test (la commande de test ne la lance pas) :
      mvn -q test -Dtest=Lancement -Dflux=<adresse du flux RSS>
  Démarre MainActivity sous Robolectric comme un appareil connecté à internet, laisse le flux se
  charger puis imprime ce que montre l'écran.
 */
@RunWith(RobolectricTestRunner.class)
public class Lancement {

    @Test
    public void demarrer() {
        // Creates Picasso's provider the way a device does at process start; Robolectric only
        // creates providers it is asked for.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Runs AsyncTask work on the calling thread, so the feed is read during setup and not on a
        // background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("urlFeed", System.getProperty("flux")).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted main-thread work, such as the task's result, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(((Toolbar) activity.findViewById(R.id.menuBar)).getTitle());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Starts after the header rows, so the banner is not printed as a feed row.
        for (int position = list.getHeaderViewsCount(); position < list.getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            System.out.println(((TextView) row.findViewById(R.id.textTitle)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.textDate)).getText());
        }
        // Gives null when no toast was shown.
        System.out.println("Toast : " + ShadowToast.getTextOfLatestToast());
    }
}
