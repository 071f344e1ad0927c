package backend;

/** A user's coupon. */
public class Coupon {

    public static final int UNUSED = 0;
    public static final int USED = 1;
    public static final int EXPIRED = 2;

    public int id;
    public int uid;
    public String name;
    public double money;
    /** Minimum order amount for the coupon to apply. */
    public double condition;
    /** Epoch seconds. */
    public long expire_time;
    /** UNUSED or USED; see currentStatus() for EXPIRED. */
    public int status = UNUSED;

    /** USED, EXPIRED (unused and past expire_time at nowSeconds) or UNUSED. */
    public int currentStatus(long nowSeconds) {
        if (status == UNUSED && expire_time > 0 && expire_time < nowSeconds) {
            return EXPIRED;
        }
        return status;
    }
}
