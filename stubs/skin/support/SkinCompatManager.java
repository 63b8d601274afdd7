package skin.support;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the skin-support library (not served by a registry), with the members the chat
 * calls: strategies and inflaters are registered, loadSkin loads a skin package through the
 * strategy registered for the given type, and a failed load restores the default skin (no
 * package).
 */
public class SkinCompatManager {
    public interface SkinLoaderStrategy {
        String loadSkinInBackground(Context context, String skinName);

        int getType();
    }

    public interface SkinLayoutInflater {
    }

    private static volatile SkinCompatManager sInstance;

    private volatile Context mContext;
    private final SparseArray<SkinLoaderStrategy> mStrategies = new SparseArray<>();
    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private boolean mStatusBarColor = true;
    private boolean mWindowBackground = true;
    private boolean mAllActivity = true;
    private volatile String mSkinName = "";
    private volatile String mSkinPackage;

    private SkinCompatManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The one manager, which loads skins for the given application. */
    public static synchronized SkinCompatManager withoutActivity(Application application) {
        if (sInstance == null) {
            sInstance = new SkinCompatManager(application);
        }
        sInstance.mContext = application.getApplicationContext();
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    public SkinCompatManager addStrategy(SkinLoaderStrategy strategy) {
        mStrategies.put(strategy.getType(), strategy);
        return this;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    /**
     * These three flags and the registered inflaters are only stored, and nothing in this stub
     * reads them, whereas the library applies them when skinning.
     */
    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        mStatusBarColor = enable;
        return this;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        mWindowBackground = enable;
        return this;
    }

    public SkinCompatManager setSkinAllActivityEnable(boolean enable) {
        mAllActivity = enable;
        return this;
    }

    /** Loads the skin through the strategy of the given type; on failure the default skin is back. */
    public void loadSkin(String skinName, int strategy) {
        // Runs the strategy on the calling thread and only records the result, unlike the library,
        // which loads in the background, notifies its observers and re-skins the views.
        SkinLoaderStrategy loader = mStrategies.get(strategy);
        String loaded = loader == null ? null : loader.loadSkinInBackground(mContext, skinName);
        if (loaded == null) {
            restoreDefaultTheme();
        } else {
            mSkinName = loaded;
        }
    }

    public void restoreDefaultTheme() {
        mSkinName = "";
        mSkinPackage = null;
    }

    public void setSkinPackage(String path) {
        mSkinPackage = path;
    }

    /** The name of the loaded skin, "" for the default skin. */
    public String getCurSkinName() {
        return mSkinName;
    }

    /** The path of the loaded skin package file, null for the default skin. */
    public String getSkinPackage() {
        return mSkinPackage;
    }
}
