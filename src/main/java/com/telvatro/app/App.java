/*
 * Sets up the application process: on creation it records itself as the shared App instance, loads
 * Remote Config defaults, starts a background fetch of remote settings, initialises Mobile Ads
 * with the admob_app_id setting and switches resources to an Arabic locale. Other code reaches the
 * running App through App.instanceHolder.getInstance(), which reads a Kotlin not-null delegate and
 * throws until onCreate has assigned it. getLongSetting and getStringSetting read whichever Remote
 * Config values are active, so until a fetch is activated they return the bundled defaults.
 */
package com.telvatro.app;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.telvatro.kidssoundstories.R;

import java.util.Locale;

public final class App extends Application {

    public final static InstanceHolder instanceHolder = new InstanceHolder();

    // Holds the running App, stored through the not-null property delegate
    public final static class InstanceHolder {

        /**
         * Describes the single instance property for the get and set calls on the delegate below.
         */
        static final KProperty[] properties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(InstanceHolder.class), "instance", "getInstance()Lcom/telvatro/app/App;"))};

        private InstanceHolder() { }

        public final App getInstance() {
            return (App) getInstanceDelegate().getValue(this, properties[0]);
        }

        private final void assignInstance(App app) {
            getInstanceDelegate().setValue(this, properties[0], app);
        }

    }

    /**
     * Static, so every caller shares one value; reading it before the first setValue throws, so
     * getInstance must only be called after onCreate has run.
     */
    private final static ReadWriteProperty instanceDelegate = Delegates.INSTANCE.notNull();

    public static final ReadWriteProperty getInstanceDelegate() {
        return instanceDelegate;
    }

    /**
     * Works on a copy of the current configuration. On API 17 and later it sets both locale and
     * layout direction from the Arabic locale; older versions only get the locale field.
     */
    private final void applyArabicLocale() {
        Resources resources = getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        Locale locale = new Locale("ar");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, null);
    }

    public final long getLongSetting(String setting) {
        Intrinsics.checkParameterIsNotNull(setting, "setting");
        return FirebaseRemoteConfig.getInstance().getLong(setting);
    }

    public final String getStringSetting(String setting) {
        Intrinsics.checkParameterIsNotNull(setting, "setting");
        String value = FirebaseRemoteConfig.getInstance().getString(setting);
        Intrinsics.checkExpressionValueIsNotNull(value, "FirebaseRemoteConfig.get\u2026ance().getString(setting)");
        return value;
    }

    @Override
    public void onCreate() {
        // Assigned before anything else so the rest of onCreate, including the completion
        // listener, can already call getInstance.
        instanceHolder.assignInstance(this);
        super.onCreate();
        final FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();
        // Default settings; the fetch interval is passed with the fetch call instead.
        firebaseConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().build());
        // Bundled XML defaults let getStringSetting and getLongSetting return values before any
        // fetch completes.
        firebaseConfig.setDefaults(R.xml.remote_config_defaults);
        // Fetch remote settings; once done, activate them and re-initialise ads with the fetched app id
        firebaseConfig.fetch(DebugFlag.instance.isDebug() ? 0 : 21600)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                      @Override
                      public final void onComplete(Task<Void> task) {
                          Intrinsics.checkParameterIsNotNull(task, "task");
          // Only a successful fetch is activated; on failure the active or default values stay in
          // use and this second ads call is skipped.
          if (task.isSuccessful()) {
            firebaseConfig.activateFetched();
            MobileAds.initialize(getApplicationContext(), getStringSetting("admob_app_id"));
          }
        }
                });
        // Runs at once with the currently active app id rather than waiting for the fetch, so the
        // listener may initialise ads a second time with a fetched value.
        MobileAds.initialize(getApplicationContext(), getStringSetting("admob_app_id"));
        applyArabicLocale();
    }

}
