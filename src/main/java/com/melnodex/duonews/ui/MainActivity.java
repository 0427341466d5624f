/*
 * Hosts the news list screen and owns the app's exit behaviour. On creation it places a single
 * DuoNewsFragment into the main container, reusing one already restored under the same tag. Back
 * is handled as a two-press exit: the first press arms a flag and a toast for two seconds, and a
 * second press inside that window kills the process. Resume and pause are forwarded to the
 * analytics tracker.
 */
package com.melnodex.duonews.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.analytics.tracker.AnalyticsTracker;
import com.melnodex.duonews.App;
import com.melnodex.duonews.R;
import com.melnodex.duonews.utils.ToastUtils;
import com.melnodex.duonews.ui.fragment.DuoNewsFragment;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * True only during the two seconds after a first Back press; the posted runnable clears it
     * again.
     */
    private boolean exitPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        addNewsFragment();
    }

    /**
     * 添加新闻列表Fragment
     */
    private void addNewsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking up by tag lets a fragment restored after recreation be reused, so the container
        // does not get a second copy.
        DuoNewsFragment fragment = (DuoNewsFragment) fragmentManager.findFragmentByTag(
                "main_duo_news_fragment");
        if (fragment == null) {
            fragment = new DuoNewsFragment();
        }
        fragment.setUserVisibleHint(true);
        // if is not added to container yet, then add it
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.main_news_container, fragment, "main_duo_news_fragment");
            // Unlike commit(), this does not throw if the activity state was already saved; in
            // that case the transaction can be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both presses return true, so the default Back handling that would finish the activity
        // never runs for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (exitPending) {
                exitApp();
            } else {
                exitPending = true;
                ToastUtils.INSTANCE.showToast(this, "再按一次退出");
                // 发送消息通知解除锁定
                App.Companion.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);// 延迟2秒通知解除锁定
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp() {
        // Analytics is told first, because nothing after the process kill runs.
        AnalyticsTracker.onKillProcess(this);
        // 杀掉app进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.onPause(this);
    }

}
