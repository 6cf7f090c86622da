package ai.dordevik.nura.utils;

import java.util.Locale;

/**
 * Measurement system for height and weight: Imperial (ft/in, lb) in the countries that use it
 * (US, Liberia, Myanmar), Metric (cm, kg) everywhere else.
 */
public enum UnitLocale {
    Metric, Imperial;

    public static UnitLocale getDefault() {
        // ISO 3166 two-letter code; an empty country gives Metric.
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return Imperial;
        }
        return Metric;
    }
}
