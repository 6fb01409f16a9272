/*
 * Hosts the app's single view tree and forwards each lifecycle event to a Controller and to the
 * current BaseView. onCreate sets a static reference to the running activity, which other code
 * reaches through getSharedActivity. Resume and pause also tell MainApplication to stop or start
 * background beacon monitoring, so region bootstraps run only while this activity is not in the
 * foreground. The back key goes first to the top opened container's back command, and activity
 * results go to a one-shot listener.
 */
package com.alsator.p865;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.alsator.p865.controller.Controller;
import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.BaseView;
import com.alsator.p865.view.MainView;
import com.alsator.p865.view.controls.CustomView;

import java.util.HashMap;

public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static MainActivity _sharedActivity;
    /**
     * True from onResume until the next onPause.
     */
    private boolean _isForeground;
    private Controller _controller = null;
    private BaseView _baseView = null;
    /**
     * Set by setActivityResultListener and cleared after one delivery in onActivityResult.
     */
    private MainActivityResultListener _resultListener = null;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _sharedActivity = this;
        this._controller = new Controller();
        loadView();
    }

    @Override // android.app.Activity
    public void onDestroy() {
        this._controller.dispose();
        if (this._baseView != null) {
            this._baseView.dispose();
            this._baseView = null;
        }
        Model.getInstance().dispose();
        super.onDestroy();
    }

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
        this._controller.applicationDidStart();
        // _baseView is still null on the first onStart and onResume, because it is built in a
        // posted runnable. That runnable loads and shows the view itself, so these checks act only
        // on later lifecycle cycles.
        if (this._baseView != null && !this._baseView.getIsLoaded()) {
            this._baseView.load();
        }
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        this._isForeground = true;
        ((MainApplication) getApplication()).onMainActivityResumed();
        this._controller.applicationDidResume();
        if (this._baseView != null && !this._baseView.getIsVisible()) {
            this._baseView.show();
        }
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        this._isForeground = false;
        ((MainApplication) getApplication()).onMainActivityPaused();
        this._controller.applicationDidPause();
        if (this._baseView != null && this._baseView.getIsVisible()) {
            this._baseView.hide();
        }
    }

    @Override // android.app.Activity
    protected void onStop() {
        super.onStop();
        this._controller.applicationDidStop();
        if (this._baseView != null && this._baseView.getIsLoaded()) {
            this._baseView.unload();
        }
    }

    /**
     * This method can be called from any thread. Posting to a Handler on the main looper runs the
     * controller call on the UI thread, after any work already queued there.
     */
    public void onDidReceiveRemoteNotification(final HashMap<String, Object> userInfo) {
        Runnable myRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                MainActivity.this._controller.didReceiveRemoteNotification(userInfo);
            }
        };
        Handler myHandler = new Handler(getMainLooper());
        myHandler.post(myRunnable);
    }

    /**
     * Sets a blank placeholder view first. In the posted step, BaseView receives the screen size
     * before MainView is constructed. The view is then loaded and shown before it replaces the
     * placeholder as content.
     */
    private void loadView() {
        View contentView = new View(this);
        setContentView(contentView);
        // Screen size is only known once the placeholder view has been laid out
        contentView.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                BaseView.setScreenSize(MainActivity.getSharedActivity().getScreenSize());
                MainActivity.this._baseView = new MainView(MainActivity.getSharedActivity());
                MainActivity.this._baseView.load();
                MainActivity.this._baseView.show();
                MainActivity.getSharedActivity().setContentView(MainActivity.this._baseView);
            }
        });
    }

    /**
     * Width is the full display width; height is the display height minus the status bar and the
     * title bar. The status bar height is the top of the visible window frame, and the title bar
     * is the gap from there to the content area. For example, with frame top 72, content top 72
     * and heightPixels 1920, the title bar is 0 and the height is 1848. A content top above the
     * frame top gives a negative gap, which is clamped to 0.
     */
    private CustomView.Size getScreenSize() {
        Rect visibleFrame = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int statusBarHeight = visibleFrame.top;
        int contentViewTop = window.findViewById(android.R.id.content).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;
        if (titleBarHeight < 0) {
            titleBarHeight = 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getSharedActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        int layoutHeight = screenHeight - (titleBarHeight + statusBarHeight);
        return new CustomView.Size(screenWidth, layoutHeight);
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        Model model = Model.getInstance();
        // When the top opened container has a back command that can run, that command handles the
        // key and the default behaviour of finishing the activity is skipped.
        ContainerBase containerBase = model.getOpenedContainers().peek();
        if (containerBase != null && containerBase.getCommandBack() != null && containerBase.getCommandBack().canExecute(null)) {
            containerBase.getCommandBack().execute(null);
            return;
        }
        super.onBackPressed();
    }

    public static MainActivity getSharedActivity() {
        return _sharedActivity;
    }

    public boolean getIsForeground() {
        return this._isForeground;
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives with no listener set is dropped. The listener is cleared after the
        // call, so each registration receives at most one result.
        if (this._resultListener != null) {
            this._resultListener.onActivityResult(requestCode, resultCode, data);
            this._resultListener = null;
        }
    }

    public void setActivityResultListener(MainActivityResultListener listener) {
        this._resultListener = listener;
    }

    public interface MainActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    @Override // android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this._controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
