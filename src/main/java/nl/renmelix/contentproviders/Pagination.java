/*
 * Declares one check, hasNext, for whether more data can be loaded.
 */
package nl.renmelix.contentproviders;

public interface Pagination {

    boolean hasNext();
}
