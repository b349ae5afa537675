/*
 * Binds parsed News items to list rows. Each row shows the title rendered from HTML, an image
 * loaded by Picasso from the item's image address, and a French relative age such as "il y a 3
 * jours" that compareDate computes against the current time. The adapter keeps its own reference
 * to the list it was given, and getCount, getItem and getView all read that same list object.
 */
package dratavik.quinte.gratuit;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class NewsListAdaptor extends ArrayAdapter<News> {

    private List<News> _newsList;
    /**
     * Holds the image view of whichever row getView bound last; each call overwrites it.
     */
    private ImageView _image;


    public NewsListAdaptor(Context context, int textViewResourceId, List<News> newsList) {
        super(context, textViewResourceId, newsList);
        this._newsList = newsList;

    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing, and getItem returns null in the same
        // case.
        return _newsList != null ? _newsList.size() : 0;
    }

    @Override
    public News getItem(int position) {
        return _newsList != null ? _newsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they only stay stable while the list order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when the ListView offers one, and inflates item_list only
        // otherwise, without attaching it to a parent.
        if (view == null){
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE );
            view = inflater.inflate(R.layout.item_list, null);
        }

        News news = _newsList.get(position);

        if (news != null) {
            TextView title = view.findViewById(R.id.textTitle);
            TextView pubDate = view.findViewById(R.id.textDate);
            _image = view.findViewById(R.id.imageArticle);

            Picasso.get().load(news.getImage()).into(_image, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {


                }
            });


            // fromHtml turns entities and markup in feed titles into displayable text.
            title.setText(Html.fromHtml(news.getTitle()));

            // The age is measured from the moment the row is bound, so it only refreshes when the
            // row is redrawn.
            pubDate.setText(compareDate(new Date(), news.getPublished()));

        }
        return view;
    }

    private String compareDate(Date currentDate, Date previousDate){

        // Month lengths are indexed by Calendar.MONTH, with 0 for January; February holds -1 and
        // is resolved later by the leap-year test.
        int[] daysInMonth = {31, -1, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int[] result = new int[5];
        String valResult = "";

        GregorianCalendar cal = new GregorianCalendar();
        Calendar current = GregorianCalendar.getInstance();
        current.setTime(currentDate);

        Calendar old = GregorianCalendar.getInstance();
        old.setTime(previousDate);

        //current date after old date, switch so that current holds the earlier date
        if(current.getTime().getTime() > old.getTime().getTime()){
            Calendar temp = old;
            old = current;
            current = temp;
        }

        int borrowDay = 0;
        /*
         * Trouve le jour entre les deux dates, si le jour current est plus grand
         * on soustrait et on rajoute la valeur contenu dans daysInMonth.
         *
         * Par exemple, 30 septembre - 02 octobre => 2 octobre (new Date()) - 30 septembre
         * donc 02 - 30 + 30 = 02 jours
         */

        if(current.get(Calendar.DAY_OF_MONTH) > old.get(Calendar.DAY_OF_MONTH)){
            // After the swap current holds the earlier date, so the borrowed days are the length
            // of the earlier date's month.
            borrowDay = daysInMonth[current.get(Calendar.MONTH)];
        }

        //Verifie si l'année actuel est bissextile
        boolean is_leap_year = cal.isLeapYear(current.get(Calendar.YEAR));
        // February's length follows the earlier date's year; the separate cal instance serves only
        // for this leap-year test.
        if(borrowDay == -1)
        {
            borrowDay = is_leap_year ? 29 : 28;
        }

        //Jours entre deux dates
        int day = borrowDay != 0
                ? (old.get(Calendar.DAY_OF_MONTH) + borrowDay) - current.get(Calendar.DAY_OF_MONTH)
                : old.get(Calendar.DAY_OF_MONTH) - current.get(Calendar.DAY_OF_MONTH);

        // A day borrow carries one month, and if that passes the later month, twelve months are
        // borrowed from the year. Example: earlier Nov 15, later Feb 10 of the next year:
        // borrowDay 30, day 10+30-15 = 25, month 1+12-(10+1) = 2, year 0, giving "il y a 2 mois".
        int borrowMonth = 0;
        if((current.get(Calendar.MONTH) + (borrowDay == 0 ? 0 : 1)) > old.get(Calendar.MONTH))
        {
            borrowMonth = 1;
        }

        int month = (current.get(Calendar.MONTH) + (borrowDay == 0 ? 0 : 1)) > old.get(Calendar.MONTH)
                ? (old.get(Calendar.MONTH) + 12) - (current.get(Calendar.MONTH) + (borrowDay == 0 ? 0 : 1))
                : old.get(Calendar.MONTH) - (current.get(Calendar.MONTH) + (borrowDay == 0 ? 0 : 1));

        int year = old.get(Calendar.YEAR) - (current.get(Calendar.YEAR) +  borrowMonth);

        // Hours and minutes use the unswapped arguments, so a future date gives negative values
        // that no branch below accepts; the long division truncates, so 90 minutes gives 1 hour.
        long dateDiffHour = Math.round((currentDate.getTime() - previousDate.getTime()) / (60 * 60 * 1000));


        long dateDiffMin = Math.round((currentDate.getTime() - previousDate.getTime()) / (60 * 1000));


        result[0] = year;
        result[1] = month;
        result[2] = day;
        result[3] = (int) dateDiffHour;
        result[4] = (int) dateDiffMin;

        // Only the largest positive unit is reported, from years down to minutes; under one minute
        // the result stays the empty string. "mois" needs no plural variant.
        if(result[0] > 0){
            valResult = (result[0] == 1) ? "il y a " + result[0] + " an" : "il y a " + result[0] + " ans";
        }
        else if (result[1] > 0){
            valResult = "il y a " + result[1] + " mois";
        }
        else if (result[2] > 0){
            valResult = (result[2] == 1) ? "il y a " + result[2] + " jour" : "il y a " + result[2] + " jours";
        }
        else if (result[3] > 0){
            valResult = (result[3] == 1) ? "il y a " + result[3] + " heure" : "il y a " + result[3] + " heures";
        }
        else if (result[4] > 0){
            valResult = (result[4] == 1) ? "il y a " + result[4] + " minute" : "il y a " + result[4] + " minutes";
        }

        return valResult;
    }

}
