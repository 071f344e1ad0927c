package backend;

/** An image uploaded to the stand-in, served back at GET /img/&lt;id&gt;. */
public class StoredImage {

    public final int id;
    public final byte[] bytes;
    public final String contentType;

    public StoredImage(int id, byte[] bytes, String contentType) {
        this.id = id;
        this.bytes = bytes;
        this.contentType = contentType;
    }
}
