package shopstub;

/** One endpoint of the stub shop backend: computes the reply to a request. */
public interface Handler {
    /** Returns a {@link Reply}, or any other object, which is sent as the entry of a successful reply. */
    Object handle(Req req) throws Exception;
}
