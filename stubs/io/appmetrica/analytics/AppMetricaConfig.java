// Stand-in for the AppMetrica SDK's config (its dependencies are not served here): the API key and the switches set.
package io.appmetrica.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AppMetricaConfig {
  private final String apiKey;
  private final Map<String, Boolean> switches;

  private AppMetricaConfig(String apiKey, Map<String, Boolean> switches) {
    this.apiKey = apiKey;
    this.switches = switches;
  }

  public static Builder newConfigBuilder(String apiKey) { return new Builder(apiKey); }

  @Override public String toString() { return "apiKey=" + apiKey + " " + switches; }

  /**
   * Only these eight switches and the key are kept here; the SDK's builder has further settings
   * that this class lacks.
   */
  public static final class Builder {
    private final String apiKey;
    private final Map<String, Boolean> switches = new LinkedHashMap<>();

    private Builder(String apiKey) { this.apiKey = apiKey; }

    private Builder with(String name, boolean enabled) {
      switches.put(name, enabled);
      return this;
    }

    public Builder withLocationTracking(boolean enabled) { return with("locationTracking", enabled); }

    public Builder withAdvIdentifiersTracking(boolean enabled) { return with("advIdentifiersTracking", enabled); }

    public Builder withCrashReporting(boolean enabled) { return with("crashReporting", enabled); }

    public Builder withNativeCrashReporting(boolean enabled) { return with("nativeCrashReporting", enabled); }

    public Builder withAnrMonitoring(boolean enabled) { return with("anrMonitoring", enabled); }

    public Builder withSessionsAutoTrackingEnabled(boolean enabled) { return with("sessionsAutoTracking", enabled); }

    public Builder withAppOpenTrackingEnabled(boolean enabled) { return with("appOpenTracking", enabled); }

    public Builder withRevenueAutoTrackingEnabled(boolean enabled) { return with("revenueAutoTracking", enabled); }

    public AppMetricaConfig build() { return new AppMetricaConfig(apiKey, new LinkedHashMap<>(switches)); }
  }
}
