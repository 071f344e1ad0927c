package backend;

/** A registered user of the stand-in. */
public class User {

    public int uid;
    public String mobile;
    public String password;
    public String nickname;
    /** Avatar URL, "" when none. */
    public String head = "";
    /** The current session token; null when signed out. */
    public String token;
    public double balance;
    /** Epoch seconds. */
    public long createTime;
}
