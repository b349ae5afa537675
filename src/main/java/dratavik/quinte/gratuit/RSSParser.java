/*
 * Turns RSS item elements into News objects appended, in place, to a list supplied by the caller.
 * startElement opens a new News for each item. For title, pubDate, content:encoded and link it
 * sets a flag and starts a fresh text buffer. characters accumulates text and, while a flag is
 * set, rewrites the matching field from the whole buffer. endElement clears the flag and, when an
 * item closes, appends the current News.
 */
package dratavik.quinte.gratuit;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSParser extends DefaultHandler {
    private ArrayList<News> _itemArray;
    private StringBuilder _builder = new StringBuilder();
    private News _currentItem;
    private boolean _parsingImage = false;
    private boolean _parsingTitle = false;
    private boolean _parsingDate = false;
    private boolean _parsingLink = false;

    public RSSParser(ArrayList<News> itemArray){
        super();
        _itemArray = itemArray;
        // Placeholder that receives channel-level title or link text seen before the first item;
        // it is replaced when the first item starts and is not added to the list.
        _currentItem = new News();
    }

    /**
     * Returns the same list given to the constructor.
     */
    public ArrayList<News> getParsedData(){
        return _itemArray;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Only item is matched case-insensitively; the other names must match exactly, and
        // content:encoded relies on the qualified name keeping its prefix.
        if(qName.equalsIgnoreCase("item")){
            _currentItem = new News();
        }else if(qName.equals("title")){
            _parsingTitle = true;
            _builder = new StringBuilder();
        }else if(qName.equals("pubDate")){
            _parsingDate = true;
            _builder = new StringBuilder();
        }else if(qName.equals("content:encoded")){
            _parsingImage = true;
            _builder = new StringBuilder();
        }else if(qName.equals("link")){
            _parsingLink = true;
            _builder = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if(qName.equalsIgnoreCase("item")){
            // An item is appended only when it closes.
            _itemArray.add(_currentItem);

        }else if(qName.equalsIgnoreCase("title")){

            _parsingTitle = false;

        }else if(qName.equals("pubDate")){

            _parsingDate = false;

        }else if(qName.equals("content:encoded")){

            _parsingImage = false;

        }else if(qName.equals("link")){

            _parsingLink = false;
        }

    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // The buffer is not reset at element end, so text between tracked elements is appended
        // too, but it is only copied out while a flag is set.
        if(_builder != null){
            for(int i = start; i < (start + length); i++){
                _builder.append(ch[i]);

            }

        }

        // SAX may deliver one element's text in several chunks, so each call overwrites the field
        // from the whole buffer and the last call leaves the full text.
        if(_parsingTitle)
            _currentItem.setTitle(_builder.toString());

        if(_parsingImage){

            Matcher matchSrc = Pattern.compile("src=\"([^\"]*)\"").matcher(_builder.toString());
            String url = null;

            while (matchSrc.find()) {

                //Récupère une chaine  formater de la forme src="url"
                String baliseImg = matchSrc.group();

                //Filtre, dans la chaine trouvé, l'url qui générée l'image
                Matcher matchUrl = Pattern.compile("(.)+\\.(gif|jpg|jpeg|bmp|png)").matcher(baliseImg);

                // The first src value containing an image extension wins; the greedy match starts
                // at the start of baliseImg, so url keeps the src=" prefix, which is stripped
                // after encoding.
                if(matchUrl.find()){

                    url = matchUrl.group();
                    break;

                }

            }

            if(url != null)
            {
                int urlLength =  url.length();
                // Only the file name after the last slash is encoded. Example: src="/img/b c.jpg
                // gives the name b c.jpg, encoded as b%20c.jpg, and finally /img/b%20c.jpg; an
                // input of b%20c.jpg decodes to b c.jpg first and comes out the same.
                String imageName = url.substring((url.lastIndexOf('/') + 1), urlLength);
                String encodedUrl = null;


                try {
                    // Un nom déjà encodé n'est pas réencodé ; l'espace devient %20 dans le chemin
                    encodedUrl = URLEncoder.encode(Uri.decode(imageName), "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run.
                    e.printStackTrace();
                }

                url = url.replace(imageName, encodedUrl).replace("src=\"", "");

            }

            // With no matching src, the image is set to null.
            _currentItem.setImage(url);

        }

        if(_parsingDate) {
            // RFC 822 layout with English day and month names, so parsing does not depend on the
            // device locale; on a parse failure the date stays null.
            DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            String strDate = _builder.toString();
            Date date = null;
            try {
                date = format.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            _currentItem.setPublished(date);
        }

        if(_parsingLink) {

            // The link text is stored as is, including any whitespace the feed places inside the
            // element.
            _currentItem.setLink(_builder.toString());
        }

    }
}
