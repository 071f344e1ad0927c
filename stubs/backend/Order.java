package backend;

import java.util.ArrayList;
import java.util.List;

/** A laundry order. Prices are in yuan. */
public class Order {

    public int order_id;
    public int uid;
    public String order_sn;
    public int status;
    /** Epoch seconds. */
    public long create_time;
    /** Epoch seconds, 0 while unpaid. */
    public long pay_time;
    /** Sum of the goods lines. */
    public double goods_amount;
    public double shipping_fee;
    public double protect_fee;
    public double coupon_money;
    /** Balance used towards the order. */
    public double used_balance;
    /** What is left to pay. */
    public double amount;
    public final List<OrderLine> lines = new ArrayList<OrderLine>();
    public final List<OrderPhoto> attention = new ArrayList<OrderPhoto>();
    public String remarks = "";
    public String pickup_section = "";
    public int address_id;
    public int coupon_id;
    /** Payment method of the last payment, 0 while unpaid. */
    public int payment;
    public boolean paid;
    /** Epoch seconds of the cancellation, 0 while not cancelled. */
    public long cancel_time;
}
