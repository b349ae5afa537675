/*
 * Mutable holder for one feed entry's title, image address, publication date and link, filled by
 * RSSParser and read by the list adapter and MainActivity.
 */
package dratavik.quinte.gratuit;

import java.util.Date;

public class News {
    private String _title;
    private String _image;
    private Date _published;
    /**
     * Starts empty rather than null, so an item without a link element still passes
     * getLink().isEmpty().
     */
    private String _link = "";

    public String getTitle(){
        return _title;
    }
    public void setTitle(String title){
        _title = title;
    }

    public String getImage(){
        return _image;
    }
    public void setImage(String image){
        _image = image;
    }

    public Date getPublished(){
        return _published;
    }
    public void setPublished(Date published){
        _published = published;
    }

    public String getLink(){
        return _link;
    }
    public void setLink(String link){
        _link = link;
    }
}
