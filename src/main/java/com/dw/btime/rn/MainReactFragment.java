/*
 * Hosts a React Native page inside a parent fragment, reusing a delegate cached by page name or
 * building a new one, and switches to a child CrazyBuyFragment when the delegate calls onH5. On
 * the first resume and on each onIde call, onResumeCheck may run reloadNewestBundle. That either
 * loads a newer locally stored bundle through loadBundleVersion, or requests the version config
 * and then waits. The config reply sets pendingRnVersion, and a matching download-state message
 * later loads that version or gives up. The static checkVersion and needCheck are shared by all
 * instances. sendEvent emits a "focused" event to JS unless needCheck or suppressEvents blocks it.
 */
package com.dw.btime.rn;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dw.btime.AliAnalytics;
import com.dw.btime.MyApplication;
import com.dw.btime.OnScrolledListener;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.ReactNativeBundleVersion;
import com.dw.btime.dto.commons.ReactNativeBundleVersionRes;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.dao.ReactBundleDao;
import com.dw.btime.fragment.CrazyBuyFragment;
import com.dw.btime.fragment.LifeFragment;
import com.dw.btime.module.uiframe.BTListenerMgr;
import com.dw.btime.rn.iconst.IReactNative;
import com.dw.btime.rn.manager.BTReactViewLoadManager;
import com.dw.btime.rncore.base.BTBaseReactDelegate;
import com.dw.btime.rncore.base.BTBaseReactFragment;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.BtimeSwitcher;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class MainReactFragment extends BTBaseReactFragment implements OnScrolledListener {
  private View fragmentContainer;
  /**
   * Set in initUIParams and resetStartTime; getDuration reports milliseconds since this value.
   */
  private long startTime = 0;
  private CrazyBuyFragment crazyBuyFragment;
  /**
   * Last arg1 from the scroll change message, returned by getOffset.
   */
  private int scrollOffset;
  private LifeFragment.OnShouldShowGoodsCountListener goodsCountListener;
  private BTReactDelegate delegate;
  private View progressBar;
  /**
   * True while a config request or bundle download is outstanding; it stops onResumeCheck from
   * starting another reload.
   */
  private boolean reloadPending;
  private View rnRootViewHolder;

  public static final String S_KEY_PAGE_NAME = "page_name";

  public static Fragment newInstance(String pageName) {
    MainReactFragment instance = new MainReactFragment();
    Bundle arg = new Bundle();
    arg.putString(S_KEY_PAGE_NAME, pageName);
    instance.setArguments(arg);
    return instance;
  }

  @Override public int getLayoutId() {
    return R.layout.f_main_react;
  }

  @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    BTReactViewLoadManager.stopPreload = true;
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public int getReactRootViewContainerId() {
    return R.id.container;
  }

  @Override public void initUIParams(){
    startTime = SystemClock.elapsedRealtime();
  }

  /**
   * A cached delegate with a non-empty page name is reused and only its callback is re-pointed at
   * this fragment; otherwise a new delegate is built with its bundle path set. loadBundleVersion
   * calls this again and then overrides the bundle with initSpecialBundle.
   */
  @Override public BTBaseReactDelegate getReactDelegate() {
    String pageName = getArguments().getString(IReactNative.S_KEY_PAGE_NAME);
    delegate = BTReactViewLoadManager.getDelegate(pageName);
    if (delegate == null) {
      delegate = new BTReactDelegate(getActivity(), pageName, reactCallback);
      delegate.initBundlePath(pageName);
    } else {
      if (TextUtils.isEmpty(delegate.getPageName())) {
        delegate = new BTReactDelegate(getActivity(), pageName, reactCallback);
        delegate.initBundlePath(pageName);
      } else {
        delegate.setReactCallback(reactCallback);
      }
    }
    return delegate;
  }

  /**
   * Relies on getReactDelegate having set delegate first, since the cached view is looked up by
   * its page name and current bundle version.
   */
  @Override public ReactRootView getReactRootView() {
    return BTReactViewLoadManager.getRootView(delegate.getPageName(), delegate.getCurrentBundleVersion());
  }

  /**
   * Once true, onResumeCheck stops reloading bundles and clears checkVersion and needCheck
   * instead.
   */
  private boolean showingH5;

  BTReactDelegate.ReactCallback reactCallback = new BTReactDelegate.ReactCallback() {
    // Hides the React container, shows the child fragment container and fills it with a
    // CrazyBuyFragment. From then on the public tab and logging methods forward to that fragment.
    @Override public void onH5(int retCode) {
      BTLog.d("ReactNative-Android", "OnH5");
      try {
        BTViewUtils.setViewVisible(fragmentContainer);
        BTViewUtils.setViewInVisible(mReactRootViewContainer);
        crazyBuyFragment = new CrazyBuyFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container,crazyBuyFragment)
            .commitAllowingStateLoss();
        showingH5 = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Detaches and drops the current root view. With no page name it falls back to onH5. Otherwise
    // it evicts the cached view for the page with retCode, loads the app again and resumes the
    // instance manager so the new view starts live.
    @Override public void onDegrade(int retCode) {
      try {
        BTLog.d("ReactNative-Android", "doDegrade");
        if (mReactRootView.getParent() != null) {
          ViewGroup parent = (ViewGroup) mReactRootView.getParent();
          parent.removeView(mReactRootView);
        }
        mReactRootView = null;
        if (TextUtils.isEmpty(delegate.getPageName())) {
          onH5(retCode);
        } else {
          BTReactViewLoadManager.removeView(delegate.getPageName(), retCode);
          loadApp(delegate.getPageName());
          if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity(), MainReactFragment.this);
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    progressBar = view.findViewById(R.id.progress_bar_rn);
    BTEngine.singleton().getMallMgr().requestGoodsCount();
    fragmentContainer = view.findViewById(R.id.fragment_container);
    rnRootViewHolder = view.findViewById(R.id.rn_root_view);
    if (rnRootViewHolder != null) {
      // Once the React root view has been measured, keeps its height equal to the holder's
      // measured height. Writing the params only when they differ stops each relayout from
      // triggering another.
      rnRootViewHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
          if (mReactRootView == null) {
            return;
          }
            if (mReactRootView.getMeasuredHeight() > 0) {
              ViewGroup.LayoutParams layoutParams = mReactRootView.getLayoutParams();
              if (layoutParams.height != rnRootViewHolder.getMeasuredHeight()) {
                layoutParams.height = rnRootViewHolder.getMeasuredHeight();
                mReactRootView.setLayoutParams(layoutParams);
              }
            }
        }
      });
    }

    // On success a null response or null count is reported as 0; failed requests leave the shown
    // count unchanged.
    BTListenerMgr.registerMessageReceiver(this, "/mall/v4/goods/count", new BTMessageLooper.OnMessageListener() {
      @Override public void onMessage(Message msg) {
        if (ErrorCode.isOK(msg.arg1)) {
          int goodsCount = 0;
          MallGoodsCountRes res = (MallGoodsCountRes) msg.obj;
          if (res != null) {
            Integer count = res.getCount();
            if (count != null) {
              goodsCount = count;
            }
          }
          showGoodsCount(goodsCount);
        }
      }

    });

    // Stores the offset and updates the parent's title bar bottom line; any exception is dropped.
    BTListenerMgr.registerMessageReceiver(this, "S_MESSAGE_SCROLL_CHANGE", new BTMessageLooper.OnMessageListener() {
      @Override public void onMessage(Message msg) {
        // offset
        try {
          scrollOffset = msg.arg1;
          if (getLifeParent() != null) {
            BtBottomLineHelper.displayTitleBarBottomLine(scrollOffset, getLifeParent().getBottomLineView());
          }
        } catch (Exception e) {
        }
      }
    });

    // Acts only when the page matches the delegate's page and the version equals a set
    // pendingRnVersion. Clearing it first makes later duplicate messages no-ops. UI and state
    // changes are posted to the main handler.
    BTListenerMgr.registerMessageReceiver(this, "S_MESSAGE_BUNDLE_DOWNLOAD_STATE", new BTMessageLooper.OnMessageListener() {
      @Override public void onMessage(Message msg) {
        Bundle data = msg.getData();
        final String pageName = data.getString(IReactNative.S_KEY_PAGE_NAME);
        final int rnVersion = data.getInt(IReactNative.S_KEY_RN_VERSION, -1);
        BTLog.d("ReactNative-Android", "onDownload: " + pageName + " " + rnVersion + " " + pendingRnVersion);
        if (TextUtils.equals(delegate.getPageName(), pageName) && rnVersion == pendingRnVersion && pendingRnVersion != -1) {
          pendingRnVersion = -1;
          boolean result = (msg.what == IReactNative.S_DOWNLOAD_STATE_SUCCESS);
          // On a failed download the current bundle stays; only the progress bar and the pending
          // state are reset.
          if (!result) {
            Log.d("ReactNative-Android", "apply bundle:download error, use old");
            MyApplication.mHandler.post(new Runnable() {
              @Override public void run() {
                reloadPending = false;
                checkVersion = -1;
                BTViewUtils.setViewGone(progressBar);
              }
            });
            return;
          }
          BTLog.d("ReactNative-Android", "apply bundle:download success, will use new version+" + rnVersion);
          MyApplication.mHandler.post(new Runnable() {
            @Override public void run() {
              BTViewUtils.setViewGone(progressBar);
              // The new version is loaded only if the DAO holds a valid record for it; otherwise
              // the current bundle stays and only the pending state is cleared.
              ReactBundleItem item = ReactBundleDao.getInstance().queryValidBundle(pageName, rnVersion);
              if (item != null) {
                ArrayList<ReactBundleItem> list = ReactBundleDao.getInstance().queryValidBundles(pageName);
                loadBundleVersion(pageName, rnVersion, item, list);
              }
              reloadPending = false;
              checkVersion = -1;
            }
          });

        }
      }
    });

    // Replies are matched against configRequestId; 0 means no request is outstanding, and the id
    // is cleared so a reply is handled once.
    BTListenerMgr.registerMessageReceiver(this, "ReactNativeConfigResAsync", new BTMessageLooper.OnMessageListener() {
      @Override public void onMessage(Message msg) {
        Bundle data = msg.getData();
        boolean result = false;
        int requestId = data.getInt("requestId", 0);
        if (requestId != 0 && requestId == configRequestId) {
          configRequestId = 0;
          if (ErrorCode.isOK(msg.arg1)) {
            ReactNativeBundleVersionRes response = (ReactNativeBundleVersionRes) msg.obj;
            if (response == null) {
              onConfigFailure();
            } else {
              List<ReactNativeBundleVersion> list = response.getList();
              if (list == null || list.isEmpty()) {
                onConfigFailure();
              } else {
                // Takes the first entry whose rnVersion is at least checkVersion, not the largest.
                // With checkVersion 5 and list versions 3, 7, 9, it picks 7 and stores it as both
                // checkVersion and pendingRnVersion for the download message to match.
                for (ReactNativeBundleVersion version : list) {
                  if (version.getRnVersion() != null) {
                    if (version.getRnVersion() >= checkVersion) {
                      checkVersion = version.getRnVersion();
                      pendingRnVersion = version.getRnVersion();
                      BTLog.d("ReactNative-Android", "will listen download rnVersion: " + pendingRnVersion);
                      result = true;
                      break;
                    }
                  }
                }
                if (!result) {
                  onConfigFailure();
                }
              }
            }
          } else {
            onConfigFailure();
          }
        }
      }

      // Clears all pending state at once, so the next onResumeCheck can start a fresh check. It
      // also sends the focused event that needCheck held back.
      private void onConfigFailure() {
        Log.d("ReactNative-Android", "apply bundle:check update error or not exist, use old");
        reloadPending = false;
        pendingRnVersion = -1;
        checkVersion = -1;
        MyApplication.mHandler.post(new Runnable() {
          @Override public void run() {
            BTViewUtils.setViewGone(progressBar);
          }
        });
        sendEvent();
      }
    });
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The receivers registered in onViewCreated go with the view; a new view registers them again.
    BTListenerMgr.onUnregisterMessageReceiver(this);
  }

  /**
   * Target version for the next needCheck reload; -1 means none. Being static, it is shared by all
   * instances.
   */
  public static int checkVersion = -1;
  /**
   * When true, reloadNewestBundle targets checkVersion and sendEvent stays silent; the shown code
   * only reads and clears it.
   */
  public static boolean needCheck;

  private int configRequestId = 0;
  /**
   * Version a download-state message must carry to be applied; -1 means none is awaited.
   */
  private int pendingRnVersion = -1;

  /**
   * Set on resume and cleared on pause only in the mall tab after logging, so each resume logs one
   * page read there.
   */
  private boolean resumed;

  /**
   * Shows the stored cart count at once, before the goods count request replies. The bundle check
   * runs only on the first resume; later checks come through onIde.
   */
  @Override public void onResume() {
    super.onResume();
    BTLog.d("ReactNative-Android", "onResume");
    showGoodsCount(BTEngine.singleton().getConfig().getMallCartCount());
    sendEvent();
    resumed = true;
    if (firstResume) {
      onResumeCheck();
    }
    firstResume = false;
  }

  /**
   * With needCheck it targets checkVersion: it loads a local valid bundle if one exists, otherwise
   * it requests the config, sets reloadPending and shows progress. Without needCheck it only looks
   * at the first valid bundle. With current version 4, a first entry of 6 is loaded, while 3 does
   * nothing.
   */
  private void reloadNewestBundle() {
    if (delegate == null) {
      return;
    }
    if (BtimeSwitcher.isRnOpen()) {
      BTLog.d("ReactNative-Android", "apply bundle:check need reload newest");
      String pageName = delegate.getPageName();
      ArrayList<ReactBundleItem> specialBundles = ReactBundleDao.getInstance().queryValidBundles(pageName);
      if (needCheck) {
        needCheck = false;
        //一个是否需要检查
        //一个checkVersion是否版本比现在的大，是否有bundle文件
        int rnVersion = checkVersion;
        // With checkVersion still -1 and current version 4, -1 ≤ 4, so nothing loads and the
        // focused event is sent.
        if (rnVersion <= delegate.getCurrentBundleVersion()) {
          checkVersion = -1;
          BTLog.d("ReactNative-Android", "apply bundle:now current equal qbb6 rn version, use current");
          sendEvent();
          return;
        }
        BTLog.d("ReactNative-Android", "apply bundle:qbb6url queryValid bundle");
        ReactBundleItem specialBundle = ReactBundleDao.getInstance().queryValidBundle(pageName, rnVersion);
        if (specialBundle != null) {
          checkVersion = -1;
          BTLog.d("ReactNative-Android", "apply bundle:qbb6url loadBundle");
          loadBundleVersion(pageName, rnVersion, specialBundle, specialBundles);
        } else {
          BTLog.d("ReactNative-Android", "apply bundle:qbb6url request version url");
          reloadPending = true;
          // The returned id lets the config receiver ignore replies to other requests.
          configRequestId = BTEngine.singleton().getCommonMgr().getReactNativeConfigList(getContext(), "Mall_Main", false, true);
          BTViewUtils.setViewVisible(progressBar);
        }
        return;
      } else {
        if (specialBundles != null) {
          if (!specialBundles.isEmpty()) {
            ReactBundleItem bundle = specialBundles.get(0);
            if (bundle != null) {
              int rnVersion = bundle.getRnVersion();
              if (rnVersion > delegate.getCurrentBundleVersion()) {
                loadBundleVersion(pageName, rnVersion, bundle, specialBundles);
                return;
              }
            }
          }
        }
      }
    }
  }

  /**
   * 加载指定版本的 bundle
   */
  private void loadBundleVersion(String pageName, int rnVersion, ReactBundleItem bundle, ArrayList<ReactBundleItem> specialBundles) {
    // The callback is cleared before unmounting the old view. getReactDelegate below restores it
    // when it reuses the cached delegate, and a new delegate receives it in its constructor.
    BTLog.d("ReactNative-Android", "apply bundle:will load bundle version=" + rnVersion);
    if (mReactRootView != null) {
      delegate.setReactCallback(null);
      mReactRootView.unmountReactApplication();
      if (mReactRootView.getParent() != null) {
        ViewGroup parent = (ViewGroup) mReactRootView.getParent();
        parent.removeView(mReactRootView);
      }
      mReactRootView = null;
    }
    // The delegate is resolved again and then pointed at the chosen bundle with initSpecialBundle
    // before any view starts.
    mReactDelegate = getReactDelegate();
    delegate.initSpecialBundle(bundle, specialBundles);
    //使用已缓存对象

    ReactRootView view = BTReactViewLoadManager.getRootView(pageName, rnVersion);
    // A new view is cached under page and version and gets a fresh instance manager; a cached view
    // brings its own manager.
    if (view == null) {
      view = new ReactRootView(getContext());
      mReactRootView = view;
      BTReactViewLoadManager.putCache(pageName, rnVersion, view);
      mReactInstanceManager = getReactInstanceManager();
    } else {
      mReactRootView = view;
      mReactInstanceManager = mReactRootView.getReactInstanceManager();
    }

    mReactRootView.startReactApplication(mReactInstanceManager, pageName, getLaunchOptions());
    mReactRootViewContainer.addView(mReactRootView);

    // The host is resumed only if the fragment is already resumed, so a late load does not wait
    // for the next onResume.
    if (mReactInstanceManager != null && isResumed()) {
      mReactInstanceManager.onHostResume(getActivity(), this);
    }
  }

  private boolean firstResume = true;

  /**
   * Clearing suppressEvents lets the next resume emit the focused event and run onResumeCheck
   * again.
   */
  @Override public void onPause() {
    super.onPause();
    suppressEvents = false;
    if (resumed) {
      if (isInMallTab()) {
        addPageReadLog();
        resumed = false;
      }
    }
  }

  private boolean isInMallTab() {
    Fragment parentFragment = getParentFragment();
    if (parentFragment instanceof LifeFragment) {
      return ((LifeFragment) parentFragment).isMallTab();
    }
    return false;
  }

  private LifeFragment getLifeParent() {
    Fragment parentFragment = getParentFragment();
    if (parentFragment instanceof LifeFragment) {
      return (LifeFragment) parentFragment;
    }
    return null;
  }

  /**
   * Exceptions, including the one thrown when there is no instance manager yet, are swallowed, so
   * the event is simply skipped.
   */
  public void sendEvent() {
    if (needCheck) {
      return;
    }
    if (suppressEvents) {
      return;
    }
    try {
      ReactContext context = mReactInstanceManager.getCurrentReactContext();
      if (context != null) {
        WritableNativeMap map = new WritableNativeMap();
        map.putBoolean("focused", true);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("focused",  map);
      }
    } catch (Exception e) {
    }
  }

  @Override public void onIde(boolean refresh) {
    BTLog.d("ReactNative-Android", "onIde");
    if (crazyBuyFragment != null) {
      crazyBuyFragment.onIde(refresh);
    }
    onResumeCheck();
  }

  /**
   * suppressEvents is set even when the check is skipped. After onResume runs it, an onIde before
   * the next pause does nothing, until onPause or onCommunitySelected clears the flag.
   */
  private void onResumeCheck() {
    if (!reloadPending && !suppressEvents) {
      if (!showingH5) {
        reloadNewestBundle();
        if (delegate != null) {
          BTLog.d("ReactNative-Android", "apply bundle: now apply rn version=" + delegate.getCurrentBundleVersion());
        }
      } else {
        checkVersion = -1;
        needCheck = false;
      }
    }
    suppressEvents = true;
  }

  private boolean suppressEvents = false;

  public void resetStartTime() {
    if (crazyBuyFragment != null) {
      crazyBuyFragment.resetStartTime();
    } else {
      startTime = SystemClock.elapsedRealtime();
    }
  }

  /**
   * In React mode a tab click only re-sends the focused event.
   */
  public void refreshByTabClick() {
    if (crazyBuyFragment != null) {
      crazyBuyFragment.refreshByTabClick();
    } else {
      sendEvent();
    }
  }

  public void refreshOnTabClickIfNeed() {
    if (crazyBuyFragment != null) {
      crazyBuyFragment.refreshOnTabClickIfNeed();
    }
  }

  /**
   * In React mode it logs a page read with the elapsed duration, then calls onLoadSuccess on the
   * delegate if a root view exists.
   */
  public void addPageReadLog() {
    if (crazyBuyFragment != null) {
      crazyBuyFragment.addPageReadLog();
    } else {
      AliAnalytics.logPageEvent("H5", "Page_Read", null, AliAnalytics.getH5LogExtInfo(getDuration(), null));
      if (mReactDelegate != null && mReactRootView != null) {
        ((BTReactDelegate) mReactDelegate).onLoadSuccess();
      }
    }
  }

  public void notifyWebViewState() {
    if (crazyBuyFragment != null) {
      crazyBuyFragment.notifyWebViewState();
    }
  }

  /**
   * Hiding the fragment calls onLoadSuccess on the delegate when a root view exists; showing it
   * only logs.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (!isVisibleToUser) {
      if (mReactDelegate != null && mReactRootView != null) {
        ((BTReactDelegate) mReactDelegate).onLoadSuccess();
      }
    } else {
      BTLog.d("ReactNative-Android", "setUserVisibleHint");
    }
  }

  public void setOnShouldShowGoodsCountListener(LifeFragment.OnShouldShowGoodsCountListener listener) {
    this.goodsCountListener = listener;
  }

  private void showGoodsCount(int count) {
    if (goodsCountListener != null) {
      goodsCountListener.shouldShowGoods(count);
    }
  }

  /**
   * Milliseconds since startTime as text: with startTime 1000 and now 4500, it returns "3500".
   */
  public String getDuration() {
    return String.valueOf(SystemClock.elapsedRealtime() - startTime);
  }

  public int getOffset(){
    return scrollOffset;
  }

  @Override
  public void onScrolled(int top) {
  }

  /**
   * Re-enables the focused event and the next onResumeCheck.
   */
  public void onCommunitySelected() {
    suppressEvents = false;
  }
}
