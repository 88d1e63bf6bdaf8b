package de.peldatec.common.android;

/**
 * Keys for common preferences
 *
 *
 */
public enum PrefKey {


    /**
     * Number of times the application was started
     */
    APP_USAGES("numAppUsages", 0),
    /**
     * First application startup. Will hold the version on which the application was started first
     * Used, for example, to decide whether the app was just updated
     */
    FIRSTSTART("FirstStart2", 0),
    /**
     * 'Don't ask again' flag for rating.
     * If the user asks for never having to rate again this will be set to true
     */
    RATING_DONTASK("ratingAppUserDontAsk", false),
    /**
     * 'Don't ask again' flag for recommendation.
     * If the user asks for never having to recommend again this will be set to true
     */
    RECOMMEND_DONTASK("recommandAppUserDontAsk", false),
    /**
     * Stored key strings must stay exactly as spelled, e.g. FirstStart2 and
     * recommandAppUserDontAsk, or users lose their saved values.
     */
    ;

    /**
     * Key string to use for storing this preference
     */
    private final String key;
    /**
     * Default value for this preference
     */
    private final Object defaultValue;

    /**
     * Creates a new key for the given preference name
     *
     * @param key    preference key
     * @param defaultValue  default value if preference is missing
     */
    PrefKey(final String key, final Object defaultValue) {
        this.key = key;
        // Default types matter: the counters use Integer 0 and the don't-ask flags Boolean false,
        // which ActivityExt casts to Boolean.
        this.defaultValue = defaultValue;
    }

    /**
     * Gets the key for this preference
     *
     * @return  key string to use for storing this preference
     */
    public final String getKey() {
        return this.key;
    }

    /**
     * Gets the default value for this preference
     *
     * @return  default value
     */
    public final Object getDefaultValue() {
        return this.defaultValue;
    }
}
