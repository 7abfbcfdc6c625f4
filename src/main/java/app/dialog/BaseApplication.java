/*
 * Keeps process-wide statics that later code reads through static getters. onCreate stores the
 * application context and builds a Jackson ObjectMapper with the org.json module registered, so
 * JSONObject and JSONArray values can pass through getObjectMapper. getDataDirectory works out the
 * app's private data directory from that stored context on first call and caches it, so it returns
 * null until onCreate has run.
 */
package app.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.multidex.MultiDexApplication;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import java.io.File;
import java.util.Map;
import java.util.Set;

public abstract class BaseApplication extends MultiDexApplication {
    public static Context appContext;
    public static File dataDirectory;
    public static ObjectMapper objectMapper;
    public static final String TAG = BaseApplication.class.getSimpleName();
    public Map<String, Integer> drawableIds;
    public Set<String> imageAssets;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();

        objectMapper = new ObjectMapper();
        objectMapper.registerModule(new JsonOrgModule());
    }

    /**
     * The directory is resolved once and then reused; both the cached value and the context must
     * be null-checked because callers may arrive before onCreate.
     */
    public static File getDataDirectory() {
        if (dataDirectory == null && appContext != null) {
            File dataDir;
            try {
                Context context = appContext;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                dataDir = new File(packageInfo.applicationInfo.dataDir);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package's own info cannot be found, the parent of the files directory is
                // used instead, since getFilesDir() lives directly inside the data directory.
                dataDir = appContext.getFilesDir().getParentFile();
            }

            dataDirectory = dataDir;
        }
        return BaseApplication.dataDirectory;
    }

    public static ObjectMapper getObjectMapper() {
        return BaseApplication.objectMapper;
    }
}
