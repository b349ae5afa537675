package dratavik.quinte.gratuit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Shows the feed as a list under a banner header. The list, toolbar and ads are only set up when a
 * network is available at creation.
 */
public class MainActivity extends AppCompatActivity {


    private NewsListAdaptor _rssAdaptor;
    private ListView _listView;
    private ArrayList<News> _newsList;
    private Toolbar _toolbar;
    private ImageView _banniere;
    private AdView _adView;
    private ConsentForm _form;


    /*
      Récupère les vues de l'interface utilisateur et ajoute la bannière en entête de la liste
     */
    public void createView() {

        /*
        Récupère la vue contenant notre bannière et notre description ajouté dans l'entête de notre liste
        pour ne pas qu'il soit réécrit à chaque fois
         */
        View HeaderView = View.inflate(getBaseContext(), R.layout.banniere, null);

        // android.R.id.list is the framework id, so the layout must declare its ListView with that
        // id. The header is added here, before onPostExecute sets the adapter, which older Android
        // versions require.
        _listView = (ListView) findViewById(android.R.id.list);

        /*
        Ajoute la vue contenant notre description en entête de la liste
         */
        _listView.addHeaderView(HeaderView);

        _banniere = HeaderView.findViewById(R.id.imageBanniere);

        Picasso.get().load(R.drawable.pronostic).into(_banniere);


    }

    public void initializeUserConsent()
    {
        final String publisherId = "pub-0000000000000000";

        ConsentInformation.getInstance(MainActivity.this).requestConsentInfoUpdate(
                new String[] {publisherId},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // The user's consent status has been updated.
                        if(consentStatus == ConsentStatus.UNKNOWN){

                            //Display form to get consent
                            displayConsentForm();

                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // The user's consent status failed to update.
                    }

                });

    }

    public URL getPrivacyUrl(){
        // This returns null only if the literal below is malformed.
        URL privacyURL = null;
        try {
            privacyURL = new URL("https://www.example.com/privacyurl");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return privacyURL;
    }

    public void displayConsentForm() {

        // The form is kept in a field because the listener shows it later, once loading has
        // finished.
        _form = new ConsentForm.Builder(MainActivity.this, getPrivacyUrl())
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {

                        // Consent form loaded successfully if form is loaded
                        // call "form.show()" to show
                            _form.show();

                    }

                    @Override
                    public void onConsentFormOpened() {
                        //Consent form was displayed.

                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        Toast.makeText(getApplicationContext(), "La politique de confidentialité a été mise à jour avec succès", Toast.LENGTH_LONG).show();
                        //Consent form was closed.

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                        Toast.makeText(getApplicationContext(), "La politique de confidentialité n'a pas été mise à jour correctement", Toast.LENGTH_LONG).show();
                        //Consent form error.

                    }

                })

                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();


        // Loading is asynchronous. show() is only called from onConsentFormLoaded.
        _form.load();
    }

    public boolean checkConnection(){
        boolean connecte = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo= connectivityManager.getActiveNetworkInfo();


        // A connection that is still being set up also counts. If there is none, nothing is
        // fetched and the current list is kept.
        if(networkInfo != null && networkInfo.isConnectedOrConnecting())
        {

            connecte = true;
            // A new list is assigned before the fetch because the background task and the click
            // handler both read this field, not a copy.
            _newsList = new ArrayList<>();

            //Appelle la fonction fillNewsList() permettant de
            // remplir la liste contenant les RSSFeeds
            fillNewsList();
        }


        return connecte;
    }

    public void createToolbar() {

        _toolbar = (Toolbar) this.findViewById(R.id.menuBar);

        _toolbar.setTitle("Actualiser");
        // Colors are ARGB. 0xef gives alpha 239 of 255 for the white title, and 0xe0 gives alpha
        // 224 for the black background.
        _toolbar.setTitleTextColor(0xefffffff);
        _toolbar.setBackgroundColor(0xe0000000);


        setSupportActionBar(_toolbar);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Vérifie que la connexion internet est bonne

        if(checkConnection()) {
            createToolbar();
            initializeUserConsent();
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

            Bundle extras = new Bundle();

            // The update requested just above reports through its listener, so this status may not
            // reflect it yet. "npa" set to "1" asks for non-personalized ads.
            if (ConsentInformation.getInstance(this).getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)){
                extras.putString("npa", "1");
            }

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();



            _adView = new AdView(this);
            _adView.setAdSize(AdSize.SMART_BANNER);
            _adView = (AdView) findViewById(R.id.adView);
            _adView.loadAd(adRequest);


            _adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdLeftApplication() {

                }





            });

            // This must run inside onCreate. onPostExecute is posted to the main thread, so it
            // cannot run before onCreate returns, and by then _listView is already set.
            createView();

        }
        else
        {
            Toast.makeText(this, "Pas de connexion internet", Toast.LENGTH_LONG).show();
        }


        // Sans connexion la liste n'a pas été créée
        if (_listView != null) {
        _listView.setOnItemClickListener((parent, view, position, id) -> {

            // La position 0 correspond à l'entête (bannière)
            if (position < 1) {
                return;
            }

            // The header takes position 0, so the news at position 1 is index 0.
            News newItem = _newsList.get(position - 1);
            Intent browser;

            // Récupère l'url contenu dans la news à l'indice position

            if(!newItem.getLink().isEmpty()){

                browser = new Intent(Intent.ACTION_VIEW, Uri.parse(newItem.getLink()));

            }
            else {

                //Si l'url est vide, redirige vers la page par défaut
                String link = "https://www.news-feed.example/sport/equitation";
                browser = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

            }

            //Déclenche une intention qui ouvre le navigateur
            startActivity(browser);
        });
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Démarrée sans connexion, l'activité n'a ni liste ni barre : elle est recréée
        if (_listView == null) {
            // recreate() runs onCreate again, which checks the connection a second time.
            recreate();
            return;
        }

        //Si l'activité est redémarré vérifie si l'appareil est connecté à internet
        checkConnection();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.main, menu);

        // Démarrée sans connexion, l'activité n'a pas de barre d'action : pas de menu
        if (getSupportActionBar() == null) {
            // Returning false keeps the menu from being shown.
            return false;
        }
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //respond to menu item selection
        if(id == R.id.refresh_button){

            // Without a connection this does nothing and shows no message.
            checkConnection();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /***
     * Fonction permettant la lecture du flux XML
     * @param urlFeed Lien vers le flux XML à parser
     * @param listArticles Modèle à remplir après parsage des données
     */
    public void retrieveRSSFeed(String urlFeed, ArrayList<News> listArticles){
        // Any exception is printed and swallowed. Items added before the failure stay in
        // listArticles, so the list can be partial.
        try {
            //Lien vers le flux RSS
            URL url = new URL(urlFeed);

            //Récupère les informations du flux RSS grace à une classe
            SAXParserFactory factory = SAXParserFactory.newInstance();

            //Classe permettant la lecture des éléments grace à un "parser" (analyseur de contenu)
            SAXParser parser = factory.newSAXParser();

            XMLReader xmlReader = parser.getXMLReader();

            //Appelle la classe RssParse
            RSSParser rssParser = new RSSParser(listArticles);
            xmlReader.setContentHandler(rssParser);

            //Retourne les flux xml et les parse, puis ferme le flux
            try (InputStream stream = url.openStream()) {
                InputSource source = new InputSource(stream);

                xmlReader.parse(source);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fillNewsList() {
        new RetrieveRSSFeeds().execute();


    }

    /**
     * doInBackground runs on a worker thread and fills _newsList. The pre and post steps run on
     * the main thread, so the adapter is only built once parsing has ended.
     */
    private class RetrieveRSSFeeds extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progress = null;

        @Override
        protected Void doInBackground(Void... voids) {

            // A stored "urlFeed" preference replaces the default feed.
            String urlFeed = PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                    .getString("urlFeed", "https://www.news-feed.example/hippisme-2/feed");
            retrieveRSSFeed(urlFeed, _newsList);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

            this.progress = ProgressDialog.show(MainActivity.this, null, "Chargement...");

            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A new adapter is built on every run, over whatever _newsList holds at that moment.
            _rssAdaptor = new NewsListAdaptor(MainActivity.this, R.layout.item_list, _newsList);
            _listView.setAdapter(_rssAdaptor);

            progress.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


    }
}
