package backend;

/** A user's pickup address; school, building and level are catalogue ids. */
public class Address {

    public int id;
    public int uid;
    public String linkman;
    public String mobile;
    public String gender;
    public int school;
    public int building;
    public int level;
    public String address;
    /** 1 for the user's default address, else 0. */
    public int isdefault;
}
