package com.telvatro.app;

import a.d.b.g;
import a.d.b.k;
import a.d.b.n;
import a.e.c;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.c.b;
import com.google.firebase.a.e;
import com.telvatro.kidssoundstories.R;

import java.util.Locale;

public final class App extends Application {

    public final static InstanceHolder instanceHolder = new InstanceHolder();

    // Holds the running App, stored through the not-null property delegate
    public final static class InstanceHolder {

        static final a.g.g[] properties = {(a.g.g) n.a(new k(n.a(InstanceHolder.class), "instance", "getInstance()Lcom/telvatro/app/App;"))};

        private InstanceHolder() { }

        public final App getInstance() {
            return (App) getConfig().a(this, properties[0]);
        }

        private final void assignInstance(App app) {
            getConfig().a(this, properties[0], app);
        }

    }

    private final static c config = a.e.a_2.a.a();

    public static final c getConfig() {
        return config;
    }

    private final void applyArabicLocale() {
        Resources resources = getResources();
        // Work on a copy so the live resource configuration is not changed field by field.
        Configuration configuration = new Configuration(resources.getConfiguration());
        Locale locale = new Locale("ar");
        // setLayoutDirection and setLocale need API 17; older releases only have the locale field.
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLayoutDirection(locale);
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            createConfigurationContext(configuration);
        } else {
            resources.updateConfiguration(configuration, null);
        }
    }

    public final long getLongSetting(String setting) {
        g.b(setting, "setting");
        return com.google.firebase.a.a_2.a().a(setting);
    }

    public final String getStringSetting(String setting) {
        g.b(setting, "setting");
        String b = com.google.firebase.a.a_2.a().b(setting);
        g.a(b, "FirebaseRemoteConfig.get\u2026ance().getString(setting)");
        return b;
    }

    @Override
    public void onCreate() {
        // Stored before anything else so code reached later in onCreate can read the instance.
        instanceHolder.assignInstance(this);
        super.onCreate();
        final com.google.firebase.a.a_2 firebaseConfig = com.google.firebase.a.a_2.a();
        firebaseConfig.a(new e.a_2().a());
        // Defaults are loaded before the fetch so settings are readable at once, before any fetch
        // completes.
        firebaseConfig.a(R.xml.remote_config_defaults);
        // Fetch remote settings; once done, activate them and re-initialise ads with the fetched app id
        firebaseConfig.a(DebugFlag.instance.isDebug() ? 0 : 21600)
                .a(new com.google.android.gms.c.a_2<Void>() {
                      @Override
                      public final void a(b<Void> task) {
                          g.b(task, "task");
          // Only a successful fetch activates the new values; on failure the defaults or earlier
          // activated values stay in use.
          if (task.a()) {
            firebaseConfig.b();
            MobileAds.initialize(getApplicationContext(), getStringSetting("admob_app_id"));
          }
        }
                });
        // Runs at once, without waiting for the fetch, with the default or last activated id; a
        // successful fetch initialises again.
        MobileAds.initialize(getApplicationContext(), getStringSetting("admob_app_id"));
        applyArabicLocale();
    }

}
