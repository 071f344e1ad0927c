package backend;

/**
 * One route of the backend stand-in, registered for one value of the query parameter {@code r}
 * (for instance {@code userv1/user/login}).
 *
 * The returned object becomes the {@code data} member of {@code {"code":0,"msg":"成功","data":...}}
 * (Gson serializes it; null leaves data out). Return a {@link BackendResponse} to choose the
 * code, msg, extra top-level members or a raw HTML answer. Throw a {@link BackendException} to
 * refuse the request with a code and a message.
 *
 * Routes run one at a time while holding the state's lock, so they may read and change the
 * public fields of {@link BackendState} freely.
 */
public interface Route {

    Object handle(BackendRequest req, BackendState state) throws BackendException;
}
