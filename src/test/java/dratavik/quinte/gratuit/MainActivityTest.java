/*
 * Robolectric tests for MainActivity, NewsListAdaptor and the consent and ad flow, run against an
 * RSS file on local disk. Before each test, setUp registers Picasso's provider, makes AsyncTask
 * work run inline and points the urlFeed preference at an empty feed. A test then rewrites that
 * same file through feed and starts the activity with start, which drains the main looper so
 * loading has finished before any assertion. The network state is set through the shadow
 * ConnectivityManager. Consent and ad requests are checked through the stub SDK's dialog, its
 * toasts and its log lines.
 */
package dratavik.quinte.gratuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PUB_DATE = "Thu, 10 Dec 2026 08:30:00 +0000";

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Comme l'appareil au démarrage du processus : le fournisseur de Picasso est créé
        Robolectric.setupContentProvider(PicassoProvider.class);
        // AsyncTask work runs synchronously on the calling thread, so a feed load finishes inside
        // setup or idle instead of on a background thread the test would have to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Tests that never call feed still get a valid urlFeed preference, pointing at a channel
        // with no items.
        feed("");
    }

    // Écrit le flux RSS dans un fichier et y pointe le réglage de l'application
    private String feed(String items) throws Exception {
        // Every call writes the same file name, so a later call overwrites the content behind an
        // unchanged URL. The refresh and return tests rely on this.
        File file = new File(_folder.getRoot(), "flux.xml");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
                + "<title>Canal</title><link>https://canal.example/</link>" + items + "</channel></rss>")
                .getBytes(StandardCharsets.UTF_8));
        // A file: URI lets the activity read the feed from local disk, with no real HTTP server.
        String url = file.toURI().toString();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("urlFeed", url).commit();
        return url;
    }

    /**
     * The title is inserted unescaped, so entities such as &#233; reach the parser as written. The
     * content sits in CDATA, so HTML with quotes and spaces needs no escaping.
     */
    private static String item(String title, String link, String content) {
        return "<item><title>" + title + "</title><link>" + link + "</link><pubDate>" + PUB_DATE + "</pubDate>"
                + "<content:encoded><![CDATA[" + content + "]]></content:encoded></item>";
    }

    private MainActivity start() {
        // setup() drives create, start, resume and visible; the idle then runs the posted
        // callbacks, such as the AsyncTask result, that fill the list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static ArrayList<String> titles(ListView list) {
        ArrayList<String> titles = new ArrayList<>();
        // Starting at the header count skips the banner row, so only News items are cast and
        // collected.
        for (int position = list.getHeaderViewsCount(); position < list.getCount(); position++) {
            titles.add(((News) list.getItemAtPosition(position)).getTitle());
        }
        return titles;
    }

    @Test
    public void startWithNetworkShowsToolbarBannerAndOneRowPerItem() throws Exception {
        feed(item("Premier", "https://a.example/1", "") + item("Second", "https://a.example/2", ""));
        MainActivity activity = start();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.menuBar);
        assertEquals("Actualiser", toolbar.getTitle());
        assertEquals(R.id.refresh_button, toolbar.getMenu().getItem(0).getItemId());
        // The progress dialog is the first dialog shown. It must still exist but no longer be
        // showing once loading is done.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Chargement...", shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The single header is the ad banner, which is why titles and clicks count from position
        // 1.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(Arrays.asList("Premier", "Second"), titles(list));
        // La bannière publicitaire vide ne prend pas la place de la liste
        assertTrue(list.getHeight() > 0);
    }

    @Test
    public void feedGivesTitleDateLinkAndFirstImageOfEachItem() throws Exception {
        // The activity first loads the empty feed from setUp. The richer feed is then written and
        // parsed directly by retrieveRSSFeed into a fresh list, bypassing the UI.
        MainActivity activity = start();
        String url = feed(item("Quint&#233; du jour", "https://a.example/1",
                "<p><img class=\"a\" src=\"https://img.example/up/photo de course.jpg\" />"
                        + "<img src=\"https://img.example/autre.png\" /></p>")
                + item("Sans image", "https://a.example/2", "<p>Texte seul</p>")
                + item("Déjà encodée", "https://a.example/3", "<img src=\"https://img.example/d%C3%A9part.jpg\" />"));
        ArrayList<News> news = new ArrayList<>();
        activity.retrieveRSSFeed(url, news);

        assertEquals(3, news.size());
        assertEquals("Quinté du jour", news.get(0).getTitle());
        assertEquals("https://a.example/1", news.get(0).getLink());
        assertEquals(new Date(1796891400000L), news.get(0).getPublished());
        // Only the first img of the content is kept, and each space in its URL becomes %20.
        assertEquals("https://img.example/up/photo%20de%20course.jpg", news.get(0).getImage());
        assertEquals("Sans image", news.get(1).getTitle());
        // Content without an img gives a null image, not an empty string.
        assertNull(news.get(1).getImage());
        // A URL that is already percent-encoded is kept as is: its % is not encoded again into
        // %25.
        assertEquals("https://img.example/d%C3%A9part.jpg", news.get(2).getImage());
    }

    @Test
    public void rowShowsDecodedTitleAndAgeOfEachBranch() {
        TimeZone previous = TimeZone.getDefault();
        // Il est midi à l'heure locale : quelques heures en arrière restent le même jour
        long now = System.currentTimeMillis();
        // The offset makes local time exactly noon at now. For example, if now is 9 h into its UTC
        // day, the offset is 12 h − 9 h = +3 h. So subtracting up to 3 hours stays on the same
        // local day, and the hour cases cannot turn into "1 jour".
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - now % 86400000L), "midi"));
        try {
            Object[][] ages = {
                    {Calendar.MINUTE, 1, "il y a 1 minute"}, {Calendar.MINUTE, 5, "il y a 5 minutes"},
                    {Calendar.HOUR_OF_DAY, 1, "il y a 1 heure"}, {Calendar.HOUR_OF_DAY, 3, "il y a 3 heures"},
                    {Calendar.DAY_OF_MONTH, 1, "il y a 1 jour"}, {Calendar.DAY_OF_MONTH, 3, "il y a 3 jours"},
                    {Calendar.MONTH, 2, "il y a 2 mois"},
                    {Calendar.YEAR, 1, "il y a 1 an"}, {Calendar.YEAR, 2, "il y a 2 ans"}};
            for (Object[] age : ages) {
                Calendar published = Calendar.getInstance();
                published.setTimeInMillis(now);
                // Moves the publication back by the given amount of the given field, for example 5
                // minutes earlier for the second row.
                published.add((int) age[0], -(int) age[1]);
                News news = new News();
                news.setTitle("Quint&eacute; &amp; pronostic");
                news.setPublished(published.getTime());
                NewsListAdaptor adaptor = new NewsListAdaptor(RuntimeEnvironment.getApplication(),
                        R.layout.item_list, Collections.singletonList(news));

                View row = adaptor.getView(0, null, null);
                assertEquals("Quinté & pronostic", ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
                assertEquals(age[2], ((TextView) row.findViewById(R.id.textDate)).getText().toString());
            }
        } finally {
            // The default time zone is JVM-wide, so it must be restored even when an assertion
            // fails, or later tests would see noon-shifted clocks.
            TimeZone.setDefault(previous);
        }
    }

    // La ligne lit l'horloge réelle : les passages de fin de mois se vérifient à dates fixes
    @Test
    public void ageCountsDaysAcrossMonthEndAndFebruary() throws Exception {
        // compareDate is private and takes both dates, so reflection lets fixed dates be compared
        // without depending on the real clock.
        Method compareDate = NewsListAdaptor.class.getDeclaredMethod("compareDate", Date.class, Date.class);
        compareDate.setAccessible(true);
        // A null item list is enough here because only compareDate is called.
        NewsListAdaptor adaptor = new NewsListAdaptor(RuntimeEnvironment.getApplication(), R.layout.item_list, null);
        // Each row is current year, month, day, then previous year, month, day. The rows cover the
        // end of a 30-day month, February in a leap year (an extra day in between, hence 2 days)
        // and February in a common year (1 day).
        int[][] days = {{2026, Calendar.OCTOBER, 2, 2026, Calendar.SEPTEMBER, 30},
                {2024, Calendar.MARCH, 1, 2024, Calendar.FEBRUARY, 28}, {2026, Calendar.MARCH, 1, 2026, Calendar.FEBRUARY, 28}};
        String[] expected = {"il y a 2 jours", "il y a 2 jours", "il y a 1 jour"};
        for (int i = 0; i < days.length; i++) {
            // Both dates use the same hour, so only the day difference can change the result.
            Date current = new GregorianCalendar(days[i][0], days[i][1], days[i][2], 10, 0).getTime();
            Date previous = new GregorianCalendar(days[i][3], days[i][4], days[i][5], 10, 0).getTime();
            assertEquals(expected[i], compareDate.invoke(adaptor, current, previous));
        }
    }

    @Test
    public void tapOpensArticleOrDefaultPageButNotOnBanner() throws Exception {
        feed(item("Avec lien", "https://a.example/1", "") + item("Sans lien", "", ""));
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ShadowActivity shadow = shadowOf(activity);

        // Position 0 is the banner header, so a tap there must not start any activity.
        list.performItemClick(null, 0, 0);
        assertNull(shadow.getNextStartedActivity());
        list.performItemClick(null, 1, 1);
        Intent article = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals("https://a.example/1", article.getDataString());
        list.performItemClick(null, 2, 2);
        // An item whose link is empty opens this fixed default page instead.
        assertEquals("https://www.news-feed.example/sport/equitation", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void startWithoutNetworkShowsToastAndNoList() {
        // A null active network is how the activity sees the device as offline.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MainActivity activity = start();

        assertEquals("Pas de connexion internet", ShadowToast.getTextOfLatestToast());
        // Offline, the feed is never loaded, so no adapter is set.
        assertNull(((ListView) activity.findViewById(android.R.id.list)).getAdapter());
        // La touche menu, sans barre d'action, ne fait pas tomber l'application
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    }

    @Test
    public void refreshReadsTheFeedAgain() throws Exception {
        feed(item("Premier", "https://a.example/1", ""));
        MainActivity activity = start();
        // The file changes after the first load, but the URL does not. Only a new read can show
        // the second item.
        feed(item("Premier", "https://a.example/1", "") + item("Nouveau", "https://a.example/2", ""));

        shadowOf(activity).clickMenuItem(R.id.refresh_button);
        // The reload runs through the inline executor; idling delivers its result to the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Premier", "Nouveau"),
                titles((ListView) activity.findViewById(android.R.id.list)));
    }

    @Test
    public void comingBackReadsTheFeedAgainEvenAfterStartWithoutNetwork() throws Exception {
        feed(item("Premier", "https://a.example/1", ""));
        // The default connected NetworkInfo is saved before going offline, so it can be restored
        // later.
        NetworkInfo connected = connectivity().getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity());
        network.setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        network.setActiveNetworkInfo(connected);
        // A full pause-to-resume cycle brings the activity back to the foreground. Coming back
        // must load the feed even though the first start was offline.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        // The toolbar title must appear on return, although the offline start never set up the
        // list.
        assertEquals("Actualiser", ((Toolbar) activity.findViewById(R.id.menuBar)).getTitle());
        assertEquals(Arrays.asList("Premier"), titles((ListView) activity.findViewById(android.R.id.list)));

        feed(item("Premier", "https://a.example/1", "") + item("Nouveau", "https://a.example/2", ""));
        // A second return must read the file again rather than reuse the first result.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Premier", "Nouveau"),
                titles((ListView) controller.get().findViewById(android.R.id.list)));
    }

    // Premier démarrage : le formulaire offre les deux options, le bouton est choisi ;
    // rend la requête de publicité du démarrage suivant, qui ne montre plus le formulaire
    private String adRequestAfterChoosing(int button) {
        // On a first start, the stub consent status is UNKNOWN, so the consent form is shown.
        start();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertEquals(View.VISIBLE, form.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, form.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The click goes through the stub form, which saves the chosen status and then calls
        // onConsentFormClosed.
        form.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("La politique de confidentialité a été mise à jour avec succès", ShadowToast.getTextOfLatestToast());

        // Clears the log so that only the second start's MobileAds and AdView lines are counted.
        ShadowLog.clear();
        start();
        // On the second start the saved choice skips the form, so the latest dialog is the
        // progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size());
        // The stub AdView logs one line per adapter extras bundle. The first line shows what the
        // request carries.
        return ShadowLog.getLogsForTag("AdView").get(0).msg;
    }

    @Test
    public void nonPersonalizedChoiceIsKeptAndAsksAdsWithNpa() {
        // Non-personalized consent must add npa=1 to the AdMob extras.
        assertEquals("loadAd AdMobAdapter Bundle[{npa=1}]", adRequestAfterChoosing(AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void personalizedChoiceIsKeptAndAsksAdsWithoutNpa() {
        // Personalized consent still sends an AdMob bundle, but an empty one.
        assertEquals("loadAd AdMobAdapter Bundle[{}]", adRequestAfterChoosing(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * With a null privacy URL, the stub form's load reports an error instead of loading.
     */
    public static class NoPrivacyUrlActivity extends MainActivity {
        @Override
        public URL getPrivacyUrl() {
            return null;
        }
    }

    @Test
    public void consentFormThatCannotLoadShowsFailureToast() {
        // The failure toast must appear during setup alone, with no looper idle.
        Robolectric.buildActivity(NoPrivacyUrlActivity.class).setup();

        assertEquals("La politique de confidentialité n'a pas été mise à jour correctement",
                ShadowToast.getTextOfLatestToast());
    }
}
