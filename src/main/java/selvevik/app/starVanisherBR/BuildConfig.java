package selvevik.app.starVanisherBR;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "selvevik.app.starVanisherBR";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 145;
    public static final String VERSION_NAME = "1.2.4";
}
