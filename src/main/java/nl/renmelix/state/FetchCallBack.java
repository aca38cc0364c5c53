package nl.renmelix.state;

/**
 * Receives the result of a state's fetch. The values are handed to the state's getData as args.
 */
public interface FetchCallBack {

    void onCallback(Throwable error, Object... values);

    /**
     * Arguments of the request (e.g. the page index to load), null when there are none.
     */
    default Object[] args() {
        return null;
    }
}
