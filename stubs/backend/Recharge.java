package backend;

/** A wallet recharge order. */
public class Recharge {

    public int id;
    public int uid;
    public String order_sn;
    public double money;
    /** Epoch seconds. */
    public long create_time;
    public int payment;
    public boolean paid;
}
