package nl.renmelix.utils;

public final class NumberUtils {
    private NumberUtils() {
    }

    /** The Number itself, a parsed numeric String, else dflt. */
    public static Number safeCast(Object o, Number dflt) {
        if (o instanceof Number) {
            return (Number) o;
        }
        if (o instanceof String) {
            try {
                String s = ((String) o).trim();
                return s.contains(".") ? (Number) Double.valueOf(s) : (Number) Long.valueOf(s);
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
        return dflt;
    }
}
