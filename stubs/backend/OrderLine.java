package backend;

/** One goods line of an order. */
public class OrderLine {

    public int id;
    public int goods_id;
    /** Category id of the goods. */
    public int cid;
    public String name;
    public double price;
    public int quantity;
    /** The package code scanned for this line (bags only), null until scanned. */
    public String package_sn;
}
