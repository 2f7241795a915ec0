/*
 * Declares the splash screen's view-presenter pair. The Presenter, given its View by setView,
 * fetches configs and checks the connection with a Context. The View takes the connection result,
 * moves on or finishes, and shows a dialog with a title, message, action URL and action text.
 */
package com.zalvizo.animemusic.views.splash;

import android.content.Context;

public interface SplashContract {

    interface View {
        void changeColorStatusBar();

        void isInternetAvailable(boolean isAvailable);

        void gotoMainScreen();

        void goFinish();

        void showMaintainDialog(String title, String message, String urlAction, String actionText);
    }

    interface Presenter {
        void setView(View view);

        void getConfigs();

        void checkInternet(Context context);
    }
}
