package backend;

/** An attention photo of an order: id is the stored image's id, url its address here. */
public class OrderPhoto {

    public int id;
    public String url;

    public OrderPhoto() {
    }

    public OrderPhoto(int id, String url) {
        this.id = id;
        this.url = url;
    }
    /** Category of the goods that the photo shows, 0 when not known. */
    public int cid;
}
