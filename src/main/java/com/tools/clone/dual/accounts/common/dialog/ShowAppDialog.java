/*
 * Bottom sheet dialog that lists three groups of Clone entries, each in its own RecyclerView
 * backed by a ShowCloneAdapter, and turns a pick into a new clone. setApps copies the caller's
 * lists, pushes them into the adapters if onCreate has already built them, and then shows the
 * dialog; onCreate feeds whatever lists were stored before it ran, so setApps may come first. The
 * adapters call back into addClone, which blocks cancelling, shows a progress overlay and installs
 * on a background thread, then posts a CloneUpdateBean on RxBus and dismisses on the UI thread.
 * Every show also reloads a 320x50 banner ad into the ad container.
 */
package com.tools.clone.dual.accounts.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ads.demo.myadlibrary.AdAgent;
import cn.ads.demo.myadlibrary.internal.ad.Ad;
import cn.ads.demo.myadlibrary.internal.ad.AdError;
import cn.ads.demo.myadlibrary.internal.ad.IAd;
import cn.ads.demo.myadlibrary.internal.ad.OnAdClickListener;
import cn.ads.demo.myadlibrary.internal.ad.OnAdLoadListener;
import cn.ads.demo.myadlibrary.internal.ad.OnCancelAdListener;
import cn.ads.demo.myadlibrary.internal.ad.WrapInterstitialAd;
import cn.ads.demo.myadlibrary.internal.utils.MyLog;

import com.core.lib.helper.DeviceHelper;
import com.core.lib.helper.Helper;
import com.core.lib.helper.LogHelper;
import com.core.lib.helper.ResourceHelper;
import com.kw.rxbus.RxBus;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.os.VUserManager;
import com.tools.clone.dual.accounts.R;
import com.tools.clone.dual.accounts.bean.rxbus.CloneUpdateBean;
import com.tools.clone.dual.accounts.common.db.Clone;
import com.tools.clone.dual.accounts.common.db.DBManager;
import com.tools.clone.dual.accounts.common.helper.AppPreHelper;
import com.tools.clone.dual.accounts.common.helper.CloneManager;
import com.tools.clone.dual.accounts.common.helper.MobclickAgentHelper;
import com.tools.clone.dual.accounts.common.helper.OtherAppHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShowAppDialog extends Dialog implements View.OnClickListener, ShowCloneAdapter.AddCloneInterface {

    /**
     * Used as the context for ad loading and for runOnUiThread from the worker thread in addClone.
     */
    private Activity activity;
    private RecyclerView appRecycler;
    private RecyclerView otherAppRecycler;
    private RecyclerView clonedRecycler;
    private RelativeLayout adContainer;
    /**
     * Copies of the lists last passed to setApps; onCreate reads them so data set before the views
     * exist is not lost.
     */
    private List<Clone> appList = new ArrayList<>();
    private List<Clone> otherAppList = new ArrayList<>();
    private List<Clone> clonedList = new ArrayList<>();
    private ShowCloneAdapter appAdapter;
    private ShowCloneAdapter otherAppAdapter;
    private ShowCloneAdapter clonedAdapter;
    /**
     * Overlay shown while addClone works.
     */
    private View progressLayout;
    private TextView tipText;
    private NestedScrollView contentScroll;

    public ShowAppDialog(@NonNull Activity activity) {
        super(activity, R.style.Dialog_Style);
        this.activity = activity;
    }

    /**
     * Substitutes the app name into the add_to_app format string for the tip text.
     */
    private void refreshTitle() {
        tipText.setText(ResourceHelper.getFormattedString(R.string.add_to_app, ResourceHelper.getString(R.string.app_name)));
    }


    /**
     * The banner shows itself inside adContainer once loaded; the container stays hidden until
     * onAdLoaded makes it visible.
     */
    private void loadAd(String adId) {
        Ad ad = new Ad.Builder(activity, adId).setWidth(320).
                setHeight(50).setParentViewGroup(adContainer).
                setFullScreen(false).setAutoShow(true).build();


        AdAgent.getInstance().loadAd(activity, ad, new OnAdLoadListener() {
            @Override
            public void onAdError(AdError adError) {
                MyLog.d(MyLog.TAG, "adError:  " + adError.toString());
                // On failure any leftover views are removed from the container, which stays hidden
                // as show() left it.
                adContainer.removeAllViews();
            }

            @Override
            public void onAdLoaded(IAd iAd) {
                // A null ad leaves the container hidden; otherwise it is made visible, and click,
                // cancel and privacy-icon taps are only logged.
                if (iAd != null) {
                    adContainer.setVisibility(View.VISIBLE);
                    iAd.setOnAdClickListener(new OnAdClickListener() {
                        @Override
                        public void onAdClick() {
                            MyLog.d(MyLog.TAG, "addAd--OnAdClickListener");
                        }

                    });

                    iAd.setOnCancelAdListener(new OnCancelAdListener() {
                        @Override
                        public void onCancelAd() {
                            MyLog.d(MyLog.TAG, "addAd--setOnCancelAdListener");
                        }
                    });

                    iAd.setOnPrivacyIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyLog.d(MyLog.TAG, "addAd--setOnPrivacyIconClickListener");

                        }
                    });
                }
            }

            @Override
            public void onInterstitialAdLoaded(WrapInterstitialAd wrapInterstitialAd) {

                // An interstitial is shown on its own instead of in the banner slot, so the slot
                // is cleared first.
                adContainer.removeAllViews();
                MyLog.d(MyLog.TAG, "addAd--onLoadInterstitialAd");
                wrapInterstitialAd.show();
            }
        });


    }

    /**
     * Shows or hides the heading, subtitle and list of this section together, hiding all three
     * when appList is empty; updateClonedSection does the same for the cloned section.
     */
    private void updateAppSection() {
        if (appList.size() == 0) {
            findViewById(R.id.tv_happy_chatting).setVisibility(View.GONE);
            findViewById(R.id.tv_chat_freely_with).setVisibility(View.GONE);
            findViewById(R.id.rcv_app).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_happy_chatting).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_chat_freely_with).setVisibility(View.VISIBLE);
            findViewById(R.id.rcv_app).setVisibility(View.VISIBLE);
        }
    }

    private void updateClonedSection() {
        if (clonedList.size() == 0) {
            findViewById(R.id.tv_cloned_tip).setVisibility(View.GONE);
            findViewById(R.id.tv_cloned_title).setVisibility(View.GONE);
            findViewById(R.id.rcv_cloned_app).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_cloned_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_cloned_title).setVisibility(View.VISIBLE);
            findViewById(R.id.rcv_cloned_app).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called by the adapters, with isAdd choosing the path: true picks a free user id and uses
     * installAsUser, false uses install. Cancelling is turned off and the progress overlay shown
     * before the worker starts, so the dialog cannot be closed mid-install; setApps turns
     * cancelling back on.
     */
    @Override
    public void addClone(final Clone clone, boolean isAdd) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressLayout.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                // This locks the anonymous Thread instance created for this call.
                synchronized (this) {
                    if (isAdd) {
                        if (Helper.isNotNull(clone)) {
                            try {
                                // The search for a free user id starts from the id DBManager
                                // returns for this package.
                                int userId = DBManager.getUserIdByPackage(clone.getPackageName());
                                try {
                                    // skip user ids already taken by clones of this package
                                    while (true) {
                                        // For example, starting at 1 with ids 1 and 2 already used
                                        // for this package, the loop settles on 3.
                                        if (DBManager.isUserIdUsed(clone.getPackageName(), userId)) {
                                            userId++;
                                        } else {
                                            break;
                                        }
                                    }
                                    clone.setUserId(userId);
                                } catch (Exception ignored) {
                                    // If the database lookup throws, the search starts over from
                                    // user 0, and the loop below still moves past ids where the
                                    // package is already installed.
                                    clone.setUserId(0);
                                }


                                // Second check against the virtual environment itself: the id
                                // keeps rising while the package is already installed for that
                                // user.
                                while (VirtualCore.get().isAppInstalledAsUser(clone.getUserId(), clone.getPackageName())) {
                                    clone.setUserId(clone.getUserId() + 1);
                                }

                                // A missing virtual user is created and named by its id in
                                // decimal, so user 3 is named "3".
                                if (VUserManager.get().getUserInfo(clone.getUserId()) == null) {
                                    final String name = clone.getUserId() + "";
                                    VUserManager.get().createUser(name, 2);
                                }

                                // Only a successful install is recorded; a false return skips the
                                // database insert but still reaches the update event and the
                                // dismiss below.
                                if (CloneManager.getInstance().installAsUser(clone)) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("package", clone.getPackageName());
                                    MobclickAgentHelper.sendEvent(map, "show_app_dialog_add");

                                    // The suffix counts from 1, so user id 0 gives "Name 1" and
                                    // user id 2 gives "Name 3".
                                    clone.setName(clone.getName() + " " + (clone.getUserId() + 1));
                                    // For example, with a current maximum of 7 the new clone gets
                                    // id 8.
                                    clone.setId(DBManager.getMaxId() + 1);
                                    clone.setCreate_at(new Date());
                                    clone.setUpdate_at(new Date());
                                    clone.setIsClone(true);
                                    clone.setOpenCount(0);

                                    try {
                                        synchronized (this) {
                                            DBManager.insertClone(clone);
                                        }
                                    } catch (Exception e) {
                                        // A failed insert is only logged with the message and the
                                        // clone id; the installed clone then has no database row.
                                        LogHelper.log(e.getMessage() + clone.getId());
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception in the steps above, including the user id lookups
                                // and installAsUser, restarts the app from the UI thread.
                                activity.runOnUiThread(()-> restartAfterCopyError());
                            }
                        }
                    } else {
                        // This path calls install without choosing a user id and marks the copy by
                        // appending " +" to its name.
                        if (Helper.isNotNull(clone)) {
                            try {
                                if (CloneManager.getInstance().install(clone)) {
                                    // As in the other branch, the new id is one above the current
                                    // maximum.
                                    clone.setId(DBManager.getMaxId() + 1);
                                    clone.setCreate_at(new Date());
                                    clone.setUpdate_at(new Date());
                                    clone.setIsClone(true);
                                    clone.setOpenCount(0);
                                    clone.setName(clone.getName() + " +");
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("package", clone.getPackageName());
                                    MobclickAgentHelper.sendEvent(map, "show_app_dialog_add");
                                    try {
                                        DBManager.insertClone(clone);

                                        // The package leaves the hot-app list only once the clone
                                        // is stored.
                                        AppPreHelper.removeHotApp(clone.getPackageName());
                                    } catch (Exception ignored) {
                                    }
                                }
                            } catch (Exception e) {
                                // Failures here restart the app as well, through a second helper
                                // with the same body.
                                activity.runOnUiThread(()-> restartAfterCloneError());
                            }
                        }
                    }


                    // Reached on success and failure alike. Both runOnUiThread posts from this
                    // worker are queued in order, so after a failure the restart runs before the
                    // dismiss.
                    RxBus.getInstance().send(new CloneUpdateBean());
                    activity.runOnUiThread(()-> dismissSelf());
                }
            }

            private void restartAfterCopyError() {
                OtherAppHelper.restartApp();
            }

            private void restartAfterCloneError() {
                OtherAppHelper.restartApp();
            }


            private void dismissSelf() {
                dismiss();
            }
        }.start();
    }

    /**
     * Re-enables the cancelling that addClone turned off and copies the three lists into the
     * fields. If onCreate has already built the adapters, it updates them and the section
     * visibility. It then scrolls back to the top, hides the progress overlay and shows the
     * dialog. On the first call the adapters are still null, so only the fields are set; the
     * closing show() runs onCreate, which applies them.
     */
    public void setApps(List<Clone> apps, List<Clone> otherApps, List<Clone> clonedApps) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        clonedList.clear();
        clonedList.addAll(clonedApps);
        if (Helper.isNotNull(clonedAdapter)) {
            // The adapter receives the caller's list here, while onCreate passes the dialog's own
            // copy.
            clonedAdapter.setData(clonedApps);
            updateClonedSection();
        }

        appList.clear();
        appList.addAll(apps);
        if (Helper.isNotNull(appAdapter)) {
            appAdapter.setData(apps);
            updateAppSection();
        }

        otherAppList.clear();
        otherAppList.addAll(otherApps);
        if (Helper.isNotNull(otherAppAdapter)) {
            otherAppAdapter.setData(otherApps);
        }

        if (Helper.isNotNull(contentScroll)) {
            contentScroll.scrollTo(0, 0);
        }
        if (Helper.isNotNull(progressLayout)) {
            progressLayout.setVisibility(View.GONE);
        }
        show();
    }

    /**
     * Empty on purpose: registering it on the progress overlay makes the overlay take taps, so the
     * lists beneath cannot be tapped while addClone runs.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_app);


        // Stretches the window to the full screen width with wrapped height, pins it to the bottom
        // and applies the show animation style.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = DeviceHelper.getScreenWidth();
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.Dialog_Show_Anim);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Integer division runs first, so a 1920-pixel-high screen gives 480 * 3 = 1440, and a
        // 1922-pixel one also gives 1440.
        findViewById(R.id.rl_bottom).getLayoutParams().height = (DeviceHelper.getScreenHeight() / 4) * 3;
        progressLayout = findViewById(R.id.ll_progress);
        contentScroll = findViewById(R.id.nsv_content);
        adContainer = findViewById(R.id.rl_ad);
        tipText = findViewById(R.id.tv_add_tip);
        appRecycler = findViewById(R.id.rcv_app);
        progressLayout.setOnClickListener(this);
        // Nested scrolling is turned off on each list so the enclosing NestedScrollView scrolls
        // all three lists as one page.
        appRecycler.setNestedScrollingEnabled(false);
        appRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        appAdapter = new ShowCloneAdapter(getContext(), this, false);
        appRecycler.setAdapter(appAdapter);



        otherAppRecycler = findViewById(R.id.rcv_other_app);
        otherAppRecycler.setNestedScrollingEnabled(false);
        otherAppRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        otherAppAdapter = new ShowCloneAdapter(getContext(), this, false);
        otherAppRecycler.setAdapter(otherAppAdapter);



        clonedRecycler = findViewById(R.id.rcv_cloned_app);
        clonedRecycler.setNestedScrollingEnabled(false);
        clonedRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only the cloned list's adapter is built with true as its third argument.
        clonedAdapter = new ShowCloneAdapter(getContext(), this, true);
        clonedRecycler.setAdapter(clonedAdapter);

        // Applies lists stored by setApps before the views existed.
        if (Helper.isNotEmpty(appList)) {
            appAdapter.setData(appList);
        }

        if (Helper.isNotEmpty(otherAppList)) {
            otherAppAdapter.setData(otherAppList);
        }

        if (Helper.isNotEmpty(clonedList)) {
            clonedAdapter.setData(clonedList);
        }


        refreshTitle();

        // Section visibility is set only after the adapters have their data, from the same stored
        // lists.
        updateClonedSection();
        updateAppSection();
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // adContainer is null until onCreate has run, and super.show() runs onCreate on the first
        // show, so the ad is reloaded on every show, the first included. The container is hidden
        // first so an old ad stays out of sight until the new one loads.
        if (Helper.isNotNull(adContainer)) {
            adContainer.setVisibility(View.GONE);
            loadAd("40005");
        }
    }
}
