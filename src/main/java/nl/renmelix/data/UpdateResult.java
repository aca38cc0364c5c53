/*
 * Reads typed values from a server result map, giving defaults for missing or mistyped entries
 * where the accessor checks for them. UpdateResultException carries such a result, and its message
 * is the translated "message" entry instead of the cause's text.
 */
package nl.renmelix.data;

import java.util.Map;

import nl.renmelix.utils.NumberUtils;

public class UpdateResult {
    private Map result;

    public UpdateResult(Map result) {
        this.result = result;
    }

    /**
     * Gives 0 when the value can't be read as a Number.
     */
    public int n() {
        Number n = NumberUtils.safeCast(result.get("n"), null);
        return (n == null) ? 0 : n.intValue();
    }

    /**
     * True only when "new" is a number whose int value is 1.
     */
    public boolean isNew() {
        Number n = NumberUtils.safeCast(result.get("new"), null);
        return (n == null) ? false : n.intValue() == 1;
    }

    /**
     * Casts directly, unlike url() and message(), so a non-string value throws ClassCastException;
     * the same holds for pid() and mid().
     */
    public String upsertedId() {
        return (String) result.get("upsertedId");
    }

    public String pid() {
        return (String) result.get("pid");
    }

    public String mid() {
        return (String) result.get("mid");
    }

    public String url() {
        Object o = result.get("url");
        return (o instanceof String) ? (String) o : null;
    }


    public Object value() {
        return result.get("value");
    }

    public boolean hasMessage() {
        Object o = result.get("message");
        return (o instanceof String);
    }

    public String message() {
        Object o = result.get("message");
        return (o instanceof String) ? (String) o : null;
    }

    /**
     * Translates message(), which is null when "message" is absent or not a string.
     */
    public String localizedErrorMessage() {
        return CommonDataManager.getInstance().i18n().translate(message());
    }

    public static class UpdateResultException extends Exception {
        private UpdateResult updateResult;

        public UpdateResultException(Throwable throwable, UpdateResult result) {
            super(throwable);
            updateResult = result;
        }

        /**
         * Both message getters ignore the wrapped cause and return the result's translated
         * message.
         */
        @Override
        public String getLocalizedMessage() {
            return updateResult.localizedErrorMessage();
        }

        @Override
        public String getMessage() {
            return updateResult.localizedErrorMessage();
        }

        public UpdateResult getUpdateResult() {
            return updateResult;
        }
    }
}
