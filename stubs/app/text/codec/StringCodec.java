package app.text.codec;

/**
 * Stand-in for the codec that hid the purchase screen's strings. By the owner's rule they stay
 * hidden: nothing is decoded, and every call fails naming the string asked for.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(int id) {
        throw new UnsupportedOperationException("hidden string " + id + " is not decoded (StringCodec stand-in)");
    }
}
