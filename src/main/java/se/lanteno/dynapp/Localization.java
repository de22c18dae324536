/*
 * Serves localized strings through a single shared instance that init creates and instance
 * returns. The constructor resolves the language from the saved choice or the system language,
 * builds the Locale, registers with DataProvider under a random group, and loads
 * messages.properties plus messages_<language>.properties. get tries the localized set, then the
 * default set, then returns the key itself. setLanguage, a system locale broadcast and
 * onGroupChanged all reload the messages, and every reload after the first notifies LanguageUpdate
 * listeners.
 */
package se.lanteno.dynapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

public class Localization implements OnGroupChanged {

    private static final String TAG = Localization.class.getSimpleName();

    private static Localization instance;

    private final String group;
    private final Context context;
    private String language;
    private Locale locale;
    private Properties defaultProperties;
    private Properties localizedProperties;

    private Localization(Context context) {
        // A random UUID serves as this instance's DataProvider group, and loadProperties listens
        // for missing files under that same group.
        group = UUID.randomUUID().toString();
        this.context = context.getApplicationContext();
        // language has to be set first, because updateLocale reads it and loadMessages builds the
        // localized file name from it.
        loadSelectedLanguage();
        updateLocale();
        DataProvider.register(context, this, group);
        loadMessages();

        // Monitor the system locale and force reload if they change
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forceReload();
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        this.context.registerReceiver(receiver, filter);
    }

    public static synchronized void init(Context context) {
        // Later calls keep the first instance, so the application context of the first caller is
        // the one retained.
        if (instance == null) {
            instance = new Localization(context);
        }
    }

    public static Localization instance() {
        if (instance == null) {
            throw new RuntimeException("Localization manager has not been initialized");
        }
        return instance;
    }

    private void loadSelectedLanguage() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("currentLanguage",
                Context.MODE_PRIVATE);
        language = sharedPreferences.getString("language", null);

        if (TextUtils.isEmpty(language)) {
            // There is no explicit user-set language choice, so set the language to the current language
            language = Locale.getDefault().getLanguage();
            // resolveLocaleLanguage reads the value just assigned, so a system language of "nb" or
            // "nn" is stored as "no"; a saved choice is kept exactly as saved.
            language = resolveLocaleLanguage();
        }
    }

    public void forceReload() {
        loadSelectedLanguage();
        updateLocale();
        loadMessages();
    }

    private void loadMessages() {
        // Captured before loading, so the first load from the constructor sends no update notice
        // while each later load does.
        boolean messagesAreAlreadyLoaded = this.defaultProperties != null || this.localizedProperties != null;

        try {
            defaultProperties = loadProperties("messages.properties");
        } catch (IOException e) {
            Log.e(TAG, "Could not load messages", e);
        }
        try {
            // With language "sv" this reads messages_sv.properties; an absent file gives an empty
            // Properties, not an exception.
            localizedProperties = loadProperties("messages_" + language + ".properties");
        } catch (IOException e) {
            Log.e(TAG, "Could not load localized messages for " + language, e);
        }

        if (messagesAreAlreadyLoaded) {
            // We've already loaded messages for this instance of the Localization,
            // which means that these are new ones. Notify all screens with labels
            // that the messages have been updated (i.e. there will be new labels)
            // so that they can refresh.
            LanguageUpdate.notifyListeners(context);
        }
    }

    private Properties loadProperties(String fileName) throws IOException {
        Properties props = new Properties();
        DataProvider messageProvider = new DataProvider(context, group);
        InputStream inputStream = null;
        try {
            // An unavailable file yields an empty Properties and a listener for that file, so get
            // falls back to the default messages or the key until the file arrives.
            if (messageProvider.available(fileName)) {
                inputStream = messageProvider.getInputStream(fileName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    // On API level 9 and later the file is read as UTF-8; the older branch uses
                    // Properties.load(InputStream), which reads ISO 8859-1.
                    props.load(new InputStreamReader(inputStream, "UTF-8"));
                } else {
                    props.load(inputStream);
                }
            } else {
                DataProvider.listenFor(context, group, fileName);
                // Do not throw exception; the file is not there yet, so wait for it instead.
            }
        } finally {
            IO.closeQuietly(inputStream);
        }
        return props;
    }

    public void setLanguage(String lang) {
        boolean languageUnset = false;
        // A null or empty argument means follow the system language: that language is used and the
        // saved choice is removed below.
        if (TextUtils.isEmpty(lang)) {
            lang = Locale.getDefault().getLanguage();
            languageUnset = true;
        }
        if (!lang.equals(this.language)) {
            this.language = lang;
            updateLocale();
            SharedPreferences sharedPreferences = context.getSharedPreferences("currentLanguage",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (languageUnset) {
                // Reset the locale so we will default to the system locale
                editor.remove("language");
            } else {
                editor.putString("language", language);
            }
            editor.commit();
            loadMessages();
        }
    }

    public Locale getLocale() {
        return locale;
    }

    private String resolveLocaleLanguage() {
        // Norwegian "nb" and "nn" both map to the "no" locale
        return "nb".equals(language) || "nn".equals(language) ? "no" : language;
    }

    private void updateLocale() {
        try {
            // This shall only be invoked after language is non-null
            locale = new Locale(resolveLocaleLanguage(), Locale.getDefault().getCountry());
        } catch (Exception e) {
            locale = Locale.getDefault();
            Log.e(TAG, "Could not load locale for " + language, e);
        }
    }

    @Override
    public void onGroupChanged(String group) {
        // Called when a file in this instance's group changes, such as a message file
        // loadProperties was waiting for.
        loadMessages();
    }

    public String get(String key) {
        String value = null;
        if (localizedProperties != null && localizedProperties.containsKey(key)) {
            value = localizedProperties.getProperty(key);
        } else if (defaultProperties != null && defaultProperties.containsKey(key)) {
            value = defaultProperties.getProperty(key);
        } else {
            // Example: a key found in neither file, such as "title", returns "title", so an
            // untranslated key shows itself.
            value = key;
        }
        return value;
    }
}
