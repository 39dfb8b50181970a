package app.beacon.transport;

public final class AppSettings {
    public final String appName;
    public int primarySetting;

    public int secondarySetting;
    public boolean enabled;

    public final O0.c_2 config;

    public AppSettings(String appName, O0.c_2 config) {
        // Defaults are set before the empty check; an empty name throws before appName or config
        // is assigned.
        o4.h.e(appName, "appName");
        this.primarySetting = 2;
        this.secondarySetting = 2;
        this.enabled = true;
        if (appName.length() <= 0) {
            throw new IllegalArgumentException("The appName is empty.");
        }
        this.appName = appName;
        this.config = config;
    }
}
