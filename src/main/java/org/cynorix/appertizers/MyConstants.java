package org.cynorix.appertizers;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Values shared by the screens, the adapters and the server calls.
 */
public class MyConstants {

    /**
     * Used by the 300 ms enter and exit animations.
     */
    public static final Interpolator DEFAULT_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Messaging topics the app subscribes to and registers with its server.
     */
    public static final String[] firebaseTopics = {"recipes", "tips"};

    /**
     * Recipe sources: compared with Recipe.site and sent as "site=" to the recipe server.
     */
    public static class sites {
        public static final String allrecipes = "allrecipes";
    }
}
