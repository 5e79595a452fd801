/*
 * Shows the floating-button menu as a centered popup. The constructor fills the account label and
 * head logo, builds the menu items from the init config, and splits them into pages of eight grid
 * cells inside a ViewPager, with a FloatIndication marking the current page. Tapping a cell
 * dismisses the popup, opens the matching web page or customer service, reports a click event, and
 * clears that item's red dot both here and on the FloatView. Every dismissal asks FloatViewManager
 * to show the float view again. The menu list, the adapters and the red-dot state are shared by
 * these steps, so the list must be built before the pages.
 */
package com.lanrato.h5gamessdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.CustomerServiceManager;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.StringVerifyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FloatDialog extends PopupWindow implements View.OnClickListener {
    /**
     * Preference key for whether the activity item was clicked; it is read at construction, and
     * nothing in this class writes it.
     */
    public static final String KEY_FLOAT_ACTIVITY_ITEM_SHOW = "key_float_activity_isClick";
    /**
     * Preference key that decides the share item's red dot, which shows while the key is false;
     * updateFloatRedPoint sets it true after any menu click.
     */
    public static final String KEY_FLOAT_SHARE_ITEM_SHOW = "key_float_share_isClick";
    private FloatView floatView;
    private View mMenuView;
    private TextView accountNameTextView;
    private GridView floatMenuGridView;
    private View settingsBtn;
    private View logoutBtn;
    private View closeBtn;
    private Context context;
    /**
     * After initMenuListView this holds only the available items, sorted by index; grid cells map
     * into it as page * MAX_PAGE_ITEM_SIZE + cell.
     */
    private ArrayList<FloatMenuItem> mMenuList = new ArrayList<>();
    private boolean mIsFloatShareItemClicked = false;
    private boolean mIsFloatActivityItemClicked;
    /**
     * Stays null when the init config has none; the list is then empty and no pages exist, so the
     * click handler that dereferences it can't run.
     */
    private FloatConfig floatConfig = null;
    private ImageView headImg;
    private ViewPager viewPager;
    private FloatIndication floatIndication;
    /**
     * Holds the adapter of the last page built by initViewPage; updateFloatRedPoint and updateList
     * refresh only this one.
     */
    private FloatMenuGridViewAdapter menuAdapter;
    /**
     * Stored only; the shown code reads it back just through getVouchersCount.
     */
    private int vouchersCount;

    private static final int MAX_PAGE_ITEM_SIZE = 8;//每一页数目

    public FloatDialog(final Context context, FloatView floatView) {
        super(context);
        // The window resizes for the soft keyboard instead of being covered by it; initDialog sets
        // the same mode again.
        if (Build.VERSION.SDK_INT >= 4) {
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        this.floatView = floatView;
        this.context = context;
        // Views are looked up by resource name through ResourceMan, so the layout must define each
        // id below or findViewById leaves that field null.
        mMenuView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_float_dialog"), null);

        logoutBtn = mMenuView.findViewById(ResourceMan.getResourceId(context, "sdk_float_dialog_btn_logout"));
        settingsBtn = mMenuView.findViewById(ResourceMan.getResourceId(context, "sdk_float_dialog_btn_settings"));
        closeBtn = mMenuView.findViewById(ResourceMan.getResourceId(context, "sdk_float_dialog_btn_close"));
        floatMenuGridView = (GridView) mMenuView.findViewById(ResourceMan.getResourceId(context, "sdk_float_dialog_grid_menu"));
        accountNameTextView = (TextView) mMenuView.findViewById(ResourceMan.getResourceId(context, "sdk_float_dialog_text_account_name"));
        headImg = (ImageView) mMenuView.findViewById(ResourceMan.getResourceId(context, "sdk_float_dialog_img_head"));

        floatIndication = (FloatIndication) mMenuView.findViewById(ResourceMan.getResourceId(context, "sdk_float_dialog_layout_nav"));
        viewPager = (ViewPager) mMenuView.findViewById(ResourceMan.getResourceId(context, "sdk_float_dialog_viewpage"));

        // Resolved once and passed to every page adapter.
        int itemTextColor = context.getResources().getColor(ResourceMan.getColorId(context, "sq_h5_sdk_float_dialog_item_text_color"));

        setContentView(mMenuView);
        logoutBtn.setOnClickListener(this);
        settingsBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        // Prefers the display account and falls back to the login account when it is null or
        // empty.
        String userName = UserInformation.getInstance().getmUser().getShow_account();
        if (TextUtils.isEmpty(userName)) {
            userName = UserInformation.getInstance().getmUser().getLogin_account();
        }
        accountNameTextView.setText(userName);

        // Order matters: initDialog sizes the window, initMenuListView fills mMenuList and sets
        // the settings button's visibility, and only then can initViewPage page the list; paging
        // an unfilled list would give zero pages.
        initDialog(context);
        initMenuListView(context);
        initViewPage(context, itemTextColor);

        //Close Listener
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Runs on every dismissal, whether from a menu click, the close or logout button, or a
            // touch outside, so the float view comes back in each case.
            @Override
            public void onDismiss() {
                //Show Float view from dismiss overlay.
                FloatViewManager.getInstance().showFloatView(context);
            }
        });
        // Picks between the two logo drawables by AccountManager.isShowLogo().
        headImg.setImageResource(ResourceMan.getDrawableId(context, AccountManager.getInstance().isShowLogo() ? "sq_h5_sdk_floatview_logo" : "sq_h5_sdk_floatview_logo2"));
    }

    // 具体 ViewPage的idicator设置
    private void initViewPage(Context context, int itemTextColor) {

        ArrayList<View> gridViews = new ArrayList<>();

        // One page per eight items, rounded up: ten items give ceil(10 / 8.0) = 2 pages, eight
        // give 1, and an empty list gives 0 pages and no grids.
        int pageCount = (int) Math.ceil(mMenuList.size() * 1.0 / MAX_PAGE_ITEM_SIZE);
        Logger.d("pageCount:" + pageCount + ",mMenuList.size:" + mMenuList.size());
        for (int i = 0; i < pageCount; i++) {
            GridView _gridview = (GridView) View.inflate(context, ResourceMan.getLayoutId(context, "sq_h5_sdk_float_gridview"), null);
            gridViews.add(_gridview);
            // Each adapter gets the whole list plus its page index and page size; the field
            // assignment leaves menuAdapter pointing at the last page's adapter.
            configFloatGridView(_gridview, menuAdapter = new FloatMenuGridViewAdapter(context, mMenuList, i, MAX_PAGE_ITEM_SIZE, itemTextColor));
        }

        FloatViewPageAdapter gvpa = new FloatViewPageAdapter(gridViews);
        viewPager.setAdapter(gvpa);
        // Keeps the indicator dots in step with swipes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedIndication(pageCount, position);
            }
        });

        // Four or fewer items get the extra top padding from the single-line dimen resource;
        // larger lists get none.
        if (mMenuList.size() <= 4) {
            int singleLinePaddingTop = context.getResources().getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_float_dialog_view_pager_single_line_padding_top"));
            viewPager.setPadding(0, singleLinePaddingTop, 0, 0);
        } else {
            viewPager.setPadding(0, 0, 0, 0);
        }

        // Marks page 0 at the start; bind hides the indicator when there is at most one page.
        setSelectedIndication(pageCount, 0);
    }

    private void setSelectedIndication(int size, int selected) {
        if (floatIndication != null) {
            floatIndication.bind(size, selected);
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it reach the grid only after
     * updateList.
     */
    public ArrayList<FloatMenuItem> getMenuList() {
        return mMenuList;
    }

    /**
     * Only swaps the reference; existing pages keep their adapters until updateList pushes the new
     * list to menuAdapter.
     */
    public void setMenuList(ArrayList<FloatMenuItem> mMenuList) {
        this.mMenuList = mMenuList;
    }

    private void initDialog(Context context) {

        int width = context.getResources().getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_float_dialog_width"));
        int height = context.getResources().getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_float_dialog_height"));

        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside dismiss the popup. A background
        // drawable is needed for outside touches to be delivered, and this one is fully
        // transparent.
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //Setting play transitions animation
        if (floatView == null) {
            // With no FloatView the popup slides as if the button sat on the left side.
            updateTransitionState(true);
        } else {
            updateTransitionState(floatView.isFloatLeftShow());
        }

    }

    public void updateAccountLabel(String account) {
        if (accountNameTextView != null)
            accountNameTextView.setText(account);
    }

    public void updateTransitionState(boolean isFloatLeftShow) {
        // API 23 and up uses a slide from the button's side combined with a fade, lasting 300 ms,
        // for both entering and leaving; older versions fall back to the system toast animation.
        if (Build.VERSION.SDK_INT >= 23) {
            Slide slideStart = new Slide();
            Slide slideEnd = new Slide();
            slideStart.setSlideEdge(Gravity.LEFT);
            slideEnd.setSlideEdge(Gravity.RIGHT);
            Fade fade = new Fade(Fade.OUT);
            TransitionSet set = new TransitionSet();
            if (isFloatLeftShow) {
                //Float Left side show
                set.addTransition(slideStart).addTransition(fade);
            } else {
                set.addTransition(slideEnd).addTransition(fade);
            }

            set.setInterpolator(new AccelerateDecelerateInterpolator());

            set.setDuration(300);
            this.setEnterTransition(set);
            this.setExitTransition(set);
        } else {
            this.setAnimationStyle(android.R.style.Animation_Toast);
        }
    }

    /**
     * Rebuilds mMenuList from FloatConfig. Each item gets an index, a label, an icon, an
     * availability flag and an optional red-dot flag; splitListData then sorts by index and keeps
     * only the available items. With no config the list stays empty and the settings button keeps
     * its layout visibility.
     */
    private void initMenuListView(final Context context) {
        mMenuList.clear();
        this.floatConfig = InitConfigManager.getInstance().getFloatConfig();
        if (floatConfig == null) {
            return;
        }
        // The share dot shows until the share key is true. The activity flag is read here, but the
        // activity dot comes from the config.
        mIsFloatShareItemClicked = ApplicationPrefUtils.getBoolean(context, KEY_FLOAT_SHARE_ITEM_SHOW, false);
        mIsFloatActivityItemClicked = ApplicationPrefUtils.getBoolean(context, KEY_FLOAT_ACTIVITY_ITEM_SHOW, false);
        settingsBtn.setVisibility(floatConfig.isShowUserInfoSettings() ? View.VISIBLE : View.GONE);
        FloatMenuItem accountItem = new FloatMenuItem(0, "账号", ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_icon_userinfo"), true, floatConfig.isFloatShowUserRedDot());
        // Gift and notice are hidden in BS mode. Most later items also need their config switch
        // and are hidden by the no-logo float style.
        FloatMenuItem giftItem = new FloatMenuItem(1, "礼包", ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_icon_gift"), !AccountManager.getInstance().isBSModel(), floatConfig.isFloatShowGiftRedDot());
        FloatMenuItem noticeItem = new FloatMenuItem(2, "公告", ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_icon_notice"), !AccountManager.getInstance().isBSModel(), floatConfig.isFloatShowNewsRedDot());
        FloatMenuItem kfItem = new FloatMenuItem(3, "客服", ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_icon_service"), !AccountManager.getInstance().isNoLogoAndFloatStyle());
        FloatMenuItem discount_couponItem = new FloatMenuItem(4, "优惠券",
                ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_icon_fuli"),
                floatConfig.isFloatShowWelfares(), floatConfig.isFloatShowWelfaresRedDot());

        FloatMenuItem activeItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_ACTIVE, "活动", ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_icon_active"), floatConfig.isFloatShowActivity() && !AccountManager.getInstance().isNoLogoAndFloatStyle(), floatConfig.isFloatShowActivityRedDot());
        FloatMenuItem bbsItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_BBS, "论坛", ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_icon_bbs"), floatConfig.isFloatShowBBS() && !AccountManager.getInstance().isNoLogoAndFloatStyle(), floatConfig.isFloatShowBBSRedDot());
        FloatMenuItem shareItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_SHARE, "分享", ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_icon_share"), floatConfig.isFloatShowShare() && !AccountManager.getInstance().isNoLogoAndFloatStyle(), !mIsFloatShareItemClicked);
        FloatMenuItem officialAccountItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_WX, "公众号", ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_icon_official_account"), floatConfig.isFloatShowWX() && !AccountManager.getInstance().isNoLogoAndFloatStyle());
        FloatMenuItem downloadItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_DOWNLOAD, "下载地址", ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_icon_download"), floatConfig.isFloatShowDownload() && !AccountManager.getInstance().isNoLogoAndFloatStyle(), floatConfig.isFloatShowDownloadRedDot());

        mMenuList.add(accountItem);
        mMenuList.add(giftItem);
        mMenuList.add(noticeItem);
        mMenuList.add(kfItem);
        mMenuList.add(discount_couponItem);

        mMenuList.add(activeItem);
        mMenuList.add(bbsItem);
        mMenuList.add(shareItem);
        mMenuList.add(officialAccountItem);
        mMenuList.add(downloadItem);
        // splitListData sorts mMenuList in place and returns a new filtered list, whose contents
        // then replace the field's so it stays the same list object. It can't return null here,
        // since ten items were just added.
        ArrayList<FloatMenuItem> tmpList = splitListData(mMenuList);
        mMenuList.clear();
        mMenuList.addAll(tmpList);
    }

    private void configFloatGridView(GridView gridView, FloatMenuGridViewAdapter menuAdapter) {
        if (gridView == null || menuAdapter == null) {
            return;
        }

        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Dismisses first, which also restores the float view through the dismiss listener. It
            // then routes by the item's stored index rather than by position, because unavailable
            // items were filtered out.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Close Dialog
                FloatDialog.this.dismiss();
                Bundle bundle = new Bundle();
                // Cells are numbered per page, so the page offset is added: cell 2 on page 1 maps
                // to mMenuList[1 * 8 + 2] = mMenuList[10].
                int finalPosition = viewPager.getCurrentItem() * MAX_PAGE_ITEM_SIZE + position;
                int index_item = mMenuList.get(finalPosition).getIndex();
                // Each web branch clears that item's red-dot flag in FloatConfig, opens the page
                // URL built from a fixed type code, and reports a named click event.
                if (index_item == 0) {//用户信息，这是账号
                    floatConfig.setFloatShowUserRedDot(false);
                    startWebView(UrlManager.getInstance().getFloatViewURL(context, 1), "账号", bundle);
                    reportClickData("37sdk-accounts-icon");
                } else if (index_item == 1) {//礼包
                    floatConfig.setFloatShowGiftRedDot(false);
                    startWebView(UrlManager.getInstance().getFloatViewURL(context, 2), "礼包", bundle);
                    reportClickData("37sdk-Gift-icon");
                } else if (index_item == 2) {//公告
                    floatConfig.setFloatShowNewsRedDot(false);
                    startWebView(UrlManager.getInstance().getFloatViewURL(context, 4), "公告", bundle);
                    reportClickData("37sdk-Notice-icon");
                } else if (index_item == 3) {//客服
                    // Customer service opens through CustomerServiceManager and clears the float
                    // view's dot for index 3 directly, without touching FloatConfig.
                    CustomerServiceManager.gotoCustomerService(FloatDialog.this.context, bundle);
                    if (floatView != null)
                        floatView.updateFloatRedPointState(false, 3);
                    reportClickData("37sdk-kf-icon");
                } else if (index_item == 4) {//优惠券
                    floatConfig.setFloatShowWelfaresRedDot(false);
                    startWebView(UrlManager.getInstance().getFloatViewURL(context, 6), "优惠券", bundle);
                    reportClickData("37sdk-Coupon-icon");
                } else if (index_item == FloatMenuItem.FLOAT_MENU_INDEX_ACTIVE) {//活动
                    floatConfig.setFloatShowActivityRedDot(false);
                    startWebView(UrlManager.getInstance().getFloatViewURL(context, 5), "活动", bundle);
                    reportClickData("37sdk-activity-icon");
                } else if (index_item == FloatMenuItem.FLOAT_MENU_INDEX_BBS) {//论坛
                    floatConfig.setFloatShowBBSRedDot(false);
                    startWebView(UrlManager.getInstance().getFloatViewURL(context, 7), "论坛", bundle);
                    reportClickData("37sdk-forum-icon");
                } else if (index_item == FloatMenuItem.FLOAT_MENU_INDEX_WX) {//公众号
                    startWebView(UrlManager.getInstance().getFloatViewURL(context, 8), "公众号", bundle);
                    reportClickData("37sdk-gzh-icon");
                } else if (index_item == FloatMenuItem.FLOAT_MENU_INDEX_SHARE) {// 分享
                    // Share uses the config's QR-code URL as given; startWebView ignores it when
                    // empty.
                    startWebView(floatConfig.getFloatShareQrcodeUrl(), "分享", bundle);
                    reportClickData("37sdk-share-icon");
                } else if (index_item == FloatMenuItem.FLOAT_MENU_INDEX_DOWNLOAD) {//下载地址
                    startWebView(UrlManager.getInstance().getFloatViewURL(context, 10), "下载地址", bundle);
                    reportClickData("37sdk-download-icon");
                }
                //点击记录并更新悬浮窗红点
                InitConfigManager.getInstance().updateRedDotRecord(index_item);
                updateFloatRedPoint(FloatDialog.this.menuAdapter, index_item);
            }
        });


    }

    // 点击菜单项后更新红点显示：记录分享已点击，并隐藏被点击项的红点
    private void updateFloatRedPoint(FloatMenuGridViewAdapter menuAdapter, int menuIndex) {
        // Writes the share-clicked key on every call, whatever item was tapped, so after any click
        // the share dot stays off in later constructions.
        Logger.i("updateFloatRedPoint():" + menuIndex);
        if (menuAdapter == null) {
            return;
        }
        ApplicationPrefUtils.setBoolean(context, KEY_FLOAT_SHARE_ITEM_SHOW, true);
        // Clears the dot on every item with that index, then asks the FloatView to recompute its
        // own dot.
        for (FloatMenuItem item : mMenuList) {
            if (item.getIndex() == menuIndex) {
                item.setShowRedPoint(false);
            }
        }

        //刷新悬浮按钮的红点
        if (floatView != null) {
            floatView.checkFloatRedPoint();
        }

        // Only the stored adapter is refreshed, which is the last page's.
        menuAdapter.setList(mMenuList);
        menuAdapter.notifyDataSetInvalidated();
    }

    public void setVouchersCount(int vouchersCount) {
        this.vouchersCount = vouchersCount;
        // postInvalidate queues a redraw and may be called off the UI thread; nothing in this
        // class draws the count.
        mMenuView.postInvalidate();

    }

    public int getVouchersCount() {
        return vouchersCount;
    }

    /**
     * 字段排序筛选
     */
    private synchronized ArrayList splitListData(ArrayList<FloatMenuItem> menuList) {
        // Returns null for a null or empty list. Otherwise it sorts the passed list itself in
        // ascending index order, so the caller's list is reordered, and returns a new list of its
        // available items in that order.
        if (menuList == null || menuList.size() <= 0) {
            return null;
        }
        Collections.sort(menuList, new Comparator<FloatMenuItem>() {
            @Override
            public int compare(FloatMenuItem o1, FloatMenuItem o2) {
                return (o1.getIndex() - o2.getIndex());
            }
        });

        ArrayList<FloatMenuItem> tmpList = new ArrayList<>();
        tmpList.clear();
        for (FloatMenuItem item : menuList) {
            if (item.isAvailable()) {
                tmpList.add(item);
            }
        }
        return tmpList;
    }

    public void notifyUpdate() {
        // Reads the stored SHOW_ACCOUNT preference through the SDK's app context rather than the
        // popup's, with the login account as the default.
        String account = ApplicationPrefUtils.getString(SDKAppManager.getInstance().getContext(), "SHOW_ACCOUNT", UserInformation.getInstance().getmUser().getLogin_account());
        updateAccountLabel(account);
    }

    /**
     * Pushes the current list to the last page's adapter; does nothing until initViewPage has
     * created one.
     */
    public void updateList() {
        if (menuAdapter != null) {
            menuAdapter.setList(getMenuList());
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Logout dismisses, then calls sdkLogout with the SDK context cast to Activity and the
        // callback registered under key 6, and reports both a quality event and a click.
        if (v == logoutBtn) {
            this.dismiss();
            BaseGameSDKCallback callback = CallbackManager.getInstance().getCallback(6);
            new SQGamesSDKImpl().sdkLogout((Activity) SDKAppManager.getInstance().getContext(), true, callback);
            AppQualityManager.report(AppQualityEvent.SWITCH_ACCOUNT_CLICKED);
            reportClickData("37sdk-switch-icon");
        } else if (v == closeBtn) {
            // Dismissing already asks FloatViewManager to show the float view; the FloatView is
            // then also told to switch to its small form.
            this.dismiss();
            if (floatView != null) {
                floatView.showSmallFloatOnDialogClose();
            }
        } else if (v == settingsBtn) {
            // Settings opens its page without dismissing the popup.
            Bundle bundle = new Bundle();
            startWebView(UrlManager.getInstance().getFloatViewURL(context, 11), "设置", bundle);
        }
    }

    public void startWebView(String url, String title, Bundle bundle) {
        if (StringVerifyUtil.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        UrlManager.getInstance().startWebView(context, url, title, bundle);
    }

    public void show(View mParentView) {
        // Never shows without a FloatView; each opening is reported as an assistant click.
        if (floatView == null) {
            return;
        }
        this.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
        reportClickData("37sdk-assistant-icon");
    }

    private void reportClickData(String event) {
        // The cast to Activity and the report run inside a catch-all, so a non-Activity context or
        // a reporting error only prints a stack trace.
        try {
            DataReportManager.getInstance().reportFloatClickEvent((Activity) SDKAppManager.getInstance().getContext(), event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
