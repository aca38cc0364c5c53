package nl.renmelix.contentproviders;

/**
 * Turns a state plus the values its fetch delivered into the data of a screen.
 */
public interface ContentProvider<S, D> {

    D getData(S state, Object... args);
}
