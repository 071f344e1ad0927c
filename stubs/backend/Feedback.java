package backend;

import java.util.ArrayList;
import java.util.List;

/** A feedback message with its images. */
public class Feedback {

    public int id;
    public int uid;
    public String content;
    public final List<byte[]> images = new ArrayList<byte[]>();
    /** Epoch seconds. */
    public long time;
}
