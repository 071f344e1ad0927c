package backend;

/** One line of a user's wallet statement. */
public class StreamEntry {

    public static final int IN = 1;
    public static final int OUT = 2;

    public int id;
    public int uid;
    /** IN or OUT. */
    public int type;
    public double amount;
    /** Epoch seconds. */
    public long time;
    public String description;
}
