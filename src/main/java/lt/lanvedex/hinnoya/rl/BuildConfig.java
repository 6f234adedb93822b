package lt.lanvedex.hinnoya.rl;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
