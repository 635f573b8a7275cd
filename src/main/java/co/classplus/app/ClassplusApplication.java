package co.classplus.app;

import android.app.Application;

import app.data.AppDataManager;
import app.data.DataManager;
import co.classplus.app.data.model.wellenia.safetynet.SafetyNetData;

/** The app: builds the one DataManager that every screen hands to its presenter. */
public class ClassplusApplication extends Application {
    public static ClassplusApplication instance;

    private DataManager dataManager;

    /** The device-integrity config last fetched by the home screen. */
    public SafetyNetData safetyNetResponse;

    public static ClassplusApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dataManager = new AppDataManager(this);
    }

    public DataManager getDataManager() {
        return dataManager;
    }
}
