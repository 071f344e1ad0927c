package backend;

/** One file part of a multipart/form-data request. */
public class UploadedFile {

    /** The part's form name (for instance "head" or "attention_imgs[]"). */
    public final String name;
    /** The file name that the client sent, possibly empty. */
    public final String fileName;
    /** The part's Content-Type, "application/octet-stream" when the part named none. */
    public final String contentType;
    public final byte[] bytes;

    public UploadedFile(String name, String fileName, String contentType, byte[] bytes) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.bytes = bytes;
    }
}
