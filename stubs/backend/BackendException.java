package backend;

/**
 * A refused request: answered with HTTP 200 and {@code {"code":code,"msg":msg}}.
 * Code 5 ("用户未登录") makes the app send the user to sign in.
 */
public class BackendException extends Exception {

    public final int code;

    public BackendException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int code() {
        return code;
    }

    public String msg() {
        return getMessage();
    }
}
