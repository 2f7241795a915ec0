/*
 * Decides from the server configs whether startup stops at a maintenance dialog or continues, and
 * stores the configs before telling the view to move on. getConfigs fetches the Configs. When the
 * configs ask for it, getFireBaseConfigs first overlays two remote-config strings on them before
 * saving. Every path ends in a call on the view, so setView must come before any request. Network
 * errors hand control to goFinish.
 */
package com.zalvizo.animemusic.views.splash;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.zalvizo.animemusic.BuildConfig;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Arrays;

import timber.log.Timber;

public class SplashPresenter implements SplashContract.Presenter{

    /**
     * Also cast to Activity in getFireBaseConfigs, so it must be an Activity whenever the Firebase
     * config path is taken.
     */
    private Context context;
    private SplashContract.View view;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public SplashPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setView(SplashContract.View view) {
        this.view = view;
    }

    @Override
    public void getConfigs() {
        // No pin is passed here; the configs that hold the pin are only saved later in this flow.
        RequestService.getInstance(null).getConfigs(new ApiCallback<Configs>() {
            @Override
            public void onSuccess(Configs result) {
                if(result == null){
                    view.showMaintainDialog(null,null,null,null);
                }
                else {
                    // versionMaintain is a comma-separated list of version codes. With "41,42" and
                    // VERSION_CODE 42 the maintenance dialog is shown. Entries are compared as
                    // exact strings, so "41, 42" with a space would not match 42.
                    String[] versionMaintain = result.getVersionMaintain().split(",");
                    // The global maintenance flag is checked first and wins over the version list.
                    if (result.getIsOnMaintain() == 1) {
                        view.showMaintainDialog(null, result.getMaintenanceText(), result.getUrlAction(), result.getActionText());
                    } else if (Arrays.asList(versionMaintain).contains(String.valueOf(BuildConfig.VERSION_CODE))){
                        view.showMaintainDialog(null, result.getMaintenanceText(), result.getUrlAction(), result.getActionText());
                    } else {
                        // When isFirebaseConfig is 1, saving and navigation wait for the
                        // asynchronous Firebase fetch.
                        if (result.getIsFirebaseConfig() == 1) {
                            getFireBaseConfigs(result);
                        } else {
                            if (context != null)
                                SharedPreferenceHelper.getInstance(context).saveConfigs(result);
                            view.gotoMainScreen();
                        }
                    }
                }
            }

            @Override
            public void onError(NetworkError error) {
                // goFinish restarts the connectivity check, so a network error leads to another
                // attempt.
                view.goFinish();
                Timber.e(error);
            }
        });
    }

    /**
     * Uses the same 3600-second fetch interval as SplashActivity. On success, accessTokenV3 and
     * adRectType overwrite those fields on configs. On failure configs is saved unchanged. Either
     * way the configs are saved and gotoMainScreen follows. The listener is tied to the Activity
     * and is dropped when it stops.
     */
    public void getFireBaseConfigs(Configs configs) {

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            String accessTokenV3 = mFirebaseRemoteConfig.getString("accessTokenV3");
                            String adRectType = mFirebaseRemoteConfig.getString("adRectType");
                            configs.setAccessToken(accessTokenV3);
                            configs.setAdRectType(adRectType);
                        }
                        if (context != null)
                            SharedPreferenceHelper.getInstance(context).saveConfigs(configs);
                        view.gotoMainScreen();
                    }
                });
    }

    @Override
    public void checkInternet(Context context) {
        // Uses the argument, not the context field. It reports connected only when an active
        // network exists and isConnected is true; no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        view.isInternetAvailable(isConnected);
    }
}
