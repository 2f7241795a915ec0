/*
 * Runs the startup gate: it checks connectivity, asks the presenter for server configs, then
 * settles the app language and opens MainActivity. Control moves back and forth between this view
 * and SplashPresenter. initData calls checkInternet, and isInternetAvailable either calls
 * getConfigs or shows a retry dialog. The presenter then ends in gotoMainScreen,
 * showMaintainDialog or goFinish. goFinish starts over at checkInternet, so a failed configs
 * request or a failed remote-config fetch loops back through the connectivity check. The language
 * codes are written only while no initial code is saved, and are read back to pick the language
 * applied before MainActivity starts.
 */
package com.zalvizo.animemusic.views.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.base.BaseActivity;
import com.zalvizo.animemusic.interfaces.MyLanguage;
import com.zalvizo.animemusic.utils.Helper;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.Utils;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class SplashActivity extends BaseActivity implements SplashContract.View {

    private SplashPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is not the root of its task, it finishes at once. The return skips
        // layout inflation, presenter setup and the open counter.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
        // The presenter gets this activity in two roles. As its Context it is used for
        // preferences, system services and as the Activity that scopes its remote-config listener.
        // Through setView it becomes the view the presenter calls back. setView must run before
        // initData, which triggers the first callback.
        presenter = new SplashPresenter(this);
        presenter.setView(this);
        initView();
        initData();

        // Adds one to the stored open counter, so 4 becomes 5. Any exception from the preference
        // helper is ignored and startup goes on.
        try {
            int numberOfOpen = SharedPreferenceHelper.getInstance(this).getNumberOfAppOpen();
            SharedPreferenceHelper.getInstance(this).saveNumberOfAppOpen(numberOfOpen+1);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Starts the chain. checkInternet delivers its answer synchronously to isInternetAvailable
        // on this same call.
        presenter.checkInternet(SplashActivity.this);
    }

    @Override
    public void changeColorStatusBar() {
        // setStatusBarColor exists only from API 21. Below that level the status bar is left as
        // the theme draws it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    public void isInternetAvailable(boolean isAvailable) {
        // Online, the presenter requests the configs. Offline, a non-cancelable dialog is shown
        // whose only exit is the retry button, which dismisses it and checks again. The
        // isFinishing guard skips the dialog on an activity that is already closing.
        if (isAvailable) {
            presenter.getConfigs();
        } else {
            if (!isFinishing()) {
                SweetAlertDialog dialog = new SweetAlertDialog(new ContextThemeWrapper(this, R.style.AlertDialogCustom), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.dialog_no_internet_title))
                        .setContentText(getString(R.string.dialog_no_internet_message))
                        .setConfirmText(getString(R.string.dialog_retry_button));
                dialog.setCancelable(false);
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.dismissWithAnimation();
                        presenter.checkInternet(SplashActivity.this);
                    }
                });
                dialog.show();
            }

        }
    }

    @Override
    public void gotoMainScreen() {

        //region language
        if (SharedPreferenceHelper.getInstance(this).getInitLanguageCode() == MyLanguage.UNKNOWN) {
            //read from system
            String lang = Utils.getSystemLanguage();
            MyLanguage languageCode = MyLanguage.languageOf(lang);

            SharedPreferenceHelper.getInstance(this).saveInitLanguageCode(languageCode);
            SharedPreferenceHelper.getInstance(this).saveCurrentLanguageCode(languageCode);
            SharedPreferenceHelper.getInstance(this).saveInitLanguageDisplay(Utils.getDisplayLanguage());
        }
        //endregion language

        Log.i("TOKEN", "FCM Registration Token: " + (FirebaseInstanceId.getInstance().getToken() != null ? "available" : "unavailable"));

        // Read before the fetch starts, so the callback uses the value stored at this moment.
        MyLanguage currentLanguageCode = SharedPreferenceHelper.getInstance(this).getCurrentLanguageCode();

        mFirebaseRemoteConfig = getFirebaseRemoteConfig();
        // The listener is tied to this activity and is dropped when it stops. Only a successful
        // fetch moves on to MainActivity. A failure starts the checks over, as a config error
        // does.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {

                        if (task.isSuccessful()) {
                            MyLanguage initLanguageCode = SharedPreferenceHelper.getInstance(SplashActivity.this).getInitLanguageCode();
                            MyLanguage appLanguage;

                            // If remote config enables the initial language, the saved current
                            // language is used, with ENGLISH when none is stored, and language
                            // switching is allowed. Otherwise the app is forced to ENGLISH and
                            // switching is turned off. Example: initial JAPANESE with isJa true
                            // and current FRENCH gives FRENCH; with isJa false it gives ENGLISH.
                            if (isLocalizeLang(mFirebaseRemoteConfig, initLanguageCode)) {
                                appLanguage = currentLanguageCode;
                                if (appLanguage == null) {
                                    appLanguage = MyLanguage.ENGLISH;
                                }

                                SharedPreferenceHelper.getInstance(SplashActivity.this).saveIsAbleToChangeLang(true);
                            } else {
                                appLanguage = MyLanguage.ENGLISH;
                                SharedPreferenceHelper.getInstance(SplashActivity.this).saveIsAbleToChangeLang(false);
                            }

                            Utils.setAppLanguage(SplashActivity.this, appLanguage);

                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the splash from the back stack, so Back from
                            // MainActivity does not land here.
                            finish();

                        } else {
                            goFinish();
                        }
                    }
                });
    }

    /**
     * Returns true only when the given language's own flag is true. Each key is read with
     * getBoolean, so a key missing from remote config counts as false. Languages without a flag
     * here, such as ENGLISH or UNKNOWN, always give false.
     */
    public boolean isLocalizeLang(FirebaseRemoteConfig firebaseRemoteConfig, MyLanguage language) {
        boolean isPt = firebaseRemoteConfig.getBoolean("isPt");
        boolean isId = firebaseRemoteConfig.getBoolean("isId");
        boolean isTh = firebaseRemoteConfig.getBoolean("isTh");
        boolean isEs = firebaseRemoteConfig.getBoolean("isEs");
        boolean isRu = firebaseRemoteConfig.getBoolean("isRu");
        boolean isZh = firebaseRemoteConfig.getBoolean("isZh");
        boolean isAr = firebaseRemoteConfig.getBoolean("isAr");
        boolean isJa = firebaseRemoteConfig.getBoolean("isJa");
        boolean isFr = firebaseRemoteConfig.getBoolean("isFr");
        boolean isVn = firebaseRemoteConfig.getBoolean("isVn");

        return (isVn && language == MyLanguage.VIETNAMESE) ||
                (isPt && language == MyLanguage.PORTUGUESE) ||
                (isId && language == MyLanguage.INDONESIAN) ||
                (isTh && language == MyLanguage.THAI) ||
                (isEs && language == MyLanguage.SPANISH) ||
                (isRu && language == MyLanguage.RUSSIAN) ||
                (isZh && language == MyLanguage.CHINESE) ||
                (isAr && language == MyLanguage.ARABIC) ||
                (isJa && language == MyLanguage.JAPANESE) ||
                (isFr && language == MyLanguage.FRENCH);
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Replaces the field with the shared FirebaseRemoteConfig instance and sets a 3600-second
     * minimum fetch interval. With that interval, a fetch within an hour of the last successful
     * one is answered from cached values instead of the server.
     */
    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        return mFirebaseRemoteConfig;
    }

    @Override
    public void goFinish() {
        // Returns to the connectivity check, which leads to a fresh configs request when a
        // connection exists.
        presenter.checkInternet(this);
    }

    @Override
    public void showMaintainDialog(String title, String message, String urlAction, String actionText) {
        // Each null argument falls back to a string resource. SplashPresenter always passes a null
        // title, so the maintenance title resource is what appears.
        String tit = title == null ? getString(R.string.dialog_maintain_title) : title;
        String msg = message == null ? getString(R.string.dialog_maintain_message) : message;
        String btnAction = actionText == null ? getString(R.string.dialog_exit_button) : actionText;

        SweetAlertDialog dialog = new SweetAlertDialog(new ContextThemeWrapper(this, R.style.AlertDialogCustom), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(tit).setContentText(msg).setConfirmText(btnAction);
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // A non-empty URL is handed to Helper.goToApp without dismissing the dialog. A
                // null or empty URL just closes the activity.
                if (urlAction != null && !urlAction.equals("")) {
                    Helper.goToApp(SplashActivity.this, urlAction, true);
                } else {
                    finish();
                }
            }
        });
        dialog.show();
    }
}
