package nl.renmelix.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Flat { key: text }: "%"-keys for translate, plain keys for translateKey and session names. */
public class I18nData extends CachedData<String, String> {
    private static final Pattern NUMBERED = Pattern.compile("(.*)_(\\d+)");

    public I18nData(String id) {
        super(id);
    }

    /** Missing keys give the key without its "%"; null gives "". */
    public String translate(String key) {
        if (key == null) {
            return "";
        }
        String text = body().get(key);
        return text != null ? text : (key.startsWith("%") ? key.substring(1) : key);
    }

    public String translateKey(String key) {
        if (key == null) {
            return "";
        }
        String text = body().get(key);
        return text != null ? text : key;
    }

    /** "md_2" becomes text("md") + " 2" unless "md_2" has its own text. */
    public CharSequence localizedSessionName(String session) {
        if (session == null) {
            return "";
        }
        String text = body().get(session);
        if (text != null) {
            return text;
        }
        Matcher matcher = NUMBERED.matcher(session);
        return matcher.matches() ? translateKey(matcher.group(1)) + " " + matcher.group(2) : session;
    }
}
