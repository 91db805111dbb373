package obtalor.com.blowfish;

/**
 * An HTTP request header: a key and its value.
 */
public class Header {

    private final String mKey;
    private final String mValue;

    public Header(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mKey + ": " + mValue;
    }
}
