package obtalor.com.blowfish;

/**
 * Automatically generated file. DO NOT MODIFY
 *
 */
public final class R {
    private R() {}

    public static final class string {
          private string() {}

        public static final int app_name=0x7f100035;
            // aapt resource value: 0x7f100035
    }
    public static final class style {
          private style() {}

        public static final int AppTheme=0x7f110009;
            // aapt resource value: 0x7f110009
    }
}
