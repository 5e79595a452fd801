/*
 * Creates, reuses and switches the SDK's login and registration fragments inside one container
 * view of a FragmentActivity. A fragment type number is mapped to a key, the key to a layout
 * resource name, and that name becomes both the fragment's "LAYOUT_NAME" argument and its
 * transaction tag. goFragmentView runs createFragment, which looks up the tag or builds a new
 * fragment, and then showFragment, which pushes onto the stack and replaces the container. goBack
 * pops that stack. The shared singleton keeps one stack, tied to the activity it last showed a
 * fragment in.
 */
package com.lanrato.h5gamessdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.model.SDKStack;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.StringVerifyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * fragment管理类，管理fragment切换，创建
 */
public class SDKFragmentManager {
    //手机登录页面
    public final static int PHONE_LOGIN = 6;
    //快速注册页面
    public final static int RAPID_REGISTRATION = 7;
    //账号登录
    public final static int ACCOUNT_LOGIN = 8;
    //微信登录
    public final static int WECHAT_LOGIN = 9;
    //注册指引
    public final static int REGISTRATION_GUIDE = 16;
    // 抖音登录
    public final static int DOUYIN_LOGIN = 17;
    //sdk日志标识
    public static final String TAG = SDKFragmentManager.class.getSimpleName();
    private static SDKFragmentManager instance;
    /**
     * Resource name of the container view, resolved to an id by name on every transaction;
     * changing it affects all later calls.
     */
    private static String contain_layout = "fl_activity_content";
    /**
     * Held weakly; a change of activity resets the stack in showFragment.
     */
    private WeakReference<FragmentActivity> currentActivity;  //当前activity
    /**
     * Stays null until the first showFragment, and goBack does nothing before that.
     */
    private SDKStack<BaseFragment> fragmentStack; //栈结构，push&&pop操作


    /**
     * Holds keys, not layout names; SDKAppManager.getResName turns each key into the resource
     * name.
     */
    public HashMap<Integer, String> fragmentMap; //fragment类型值 映射 资源名称

    /**
     * Registers six page types; any other type has no key here.
     */
    public SDKFragmentManager() {
        if (fragmentMap == null) {
            fragmentMap = new HashMap<Integer, String>();
        }
        fragmentMap.put(PHONE_LOGIN, "PHONE_LOGIN_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(RAPID_REGISTRATION, "RAPID_REGISTRATION_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(ACCOUNT_LOGIN, "ACCOUNT_LOGIN_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(WECHAT_LOGIN, "WECHAT_LOGIN_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(REGISTRATION_GUIDE, "REGISTRATION_GUIDE_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(DOUYIN_LOGIN, "DOUYIN_LOGIN_FRAGMENT_LAYOUT_NAME");
    }


    /**
     * Lazily creates the one shared instance, with a lock around the first creation.
     */
    public static SDKFragmentManager getInstance() {
        if (instance == null) {
            synchronized (SDKFragmentManager.class) {
                if (instance == null) {
                    instance = new SDKFragmentManager();
                }
            }
        }
        return instance;
    }

    public static String getContain_layout() {
        return contain_layout;
    }

    public static void setContain_layout(String contain_layout) {
        SDKFragmentManager.contain_layout = contain_layout;
    }

    /**
     * 返回到栈动态界面
     */
    public void goBack(FragmentActivity activity) {
        // Needs at least two entries. With one entry, or before any fragment has been shown,
        // nothing changes.
        if (fragmentStack != null && fragmentStack.size() > 1) {
            fragmentStack.pop();
            // After the pop, this is the entry shown again, tagged with the layout name it was
            // created with.
            BaseFragment fragment = fragmentStack.getFirst();
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            int containerId = ResourceMan.getResourceId(activity, contain_layout);
            ft.replace(containerId, fragment, fragment.getArguments().getString("LAYOUT_NAME"));
            // Committing while allowing state loss keeps the call from throwing after the activity
            // has saved its state, at the cost of that state.
            ft.commitAllowingStateLoss();
        }
    }


    /**
     * 创建新的fragment
     */
    private BaseFragment newFragment(int type, Bundle bundle) {
        // 根据类型type获取资源名称
        String layout_name = findFragmentNameByType(type);
        Logger.i(TAG, "newFragment type=" + type + ", layout_name=" + layout_name + ", bundle=" + bundle);
        // A type with no resolvable layout name fails here before any fragment is built.
        if (StringVerifyUtil.isEmpty(layout_name)) {
            throw new RuntimeException("layout is null!");
        }

        BaseFragment mFragment = null;
        switch (type) {
            case PHONE_LOGIN:
                mFragment = new PhoneLoginFragment();
                break;
            case RAPID_REGISTRATION:
                mFragment = new RapidRegistrationFragment();
                break;
            case ACCOUNT_LOGIN:
                mFragment = new AccountLoginFragment();
                break;
            case WECHAT_LOGIN:
                mFragment = new WechatLoginFragment();
                break;

            case REGISTRATION_GUIDE:
                mFragment = new RegistrationGuideFragment();
                break;

            case DOUYIN_LOGIN:
                mFragment = new DouyinLoginFragment();
                break;
        }

        if (bundle == null) {
            bundle = new Bundle();
        }
        // Stored in the arguments so that later replace calls can reuse it as the tag.
        bundle.putString("LAYOUT_NAME", layout_name);
        mFragment.setArguments(bundle);

        return mFragment;
    }

    /**
     * 显示fragment
     */
    public void showFragment(FragmentActivity activity, BaseFragment fragment) {
        // A different activity, or a cleared weak reference, empties the stack before this
        // fragment is pushed.
        if (currentActivity != null && currentActivity.get() != activity) {
            Logger.d("清空fragment堆栈");
            fragmentStack.clear();
            currentActivity = null;
        }
        if (currentActivity == null) {
            currentActivity = new WeakReference<>(activity);
            fragmentStack = new SDKStack<>();
        }

        Logger.d("显示：" + fragment);
        // A fragment that is already added is neither pushed again nor re-shown, so returning the
        // current page does nothing.
        if (fragment != null && !fragment.isAdded()) {
            fragmentStack.push(fragment);

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction(); //启动一个事务，用于加入，移除fragment
            // 获取加入的地方
            int containerId = ResourceMan.getResourceId(activity, contain_layout);
            // 替换容器中的fragment
            ft.replace(containerId, fragment, fragment.getArguments().getString("LAYOUT_NAME"));
            // 提交（有可能丢失状态）
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Removes whatever fragment is in the container; the stack is left unchanged.
     */
    public void removeFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        int containerId = ResourceMan.getResourceId(activity, contain_layout);
        Fragment fragment = fm.findFragmentById(containerId);
        // 移除fragment
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * 创建Fragment
     */
    public BaseFragment createFragment(FragmentActivity activity, int type, Bundle bundle) {
        //根据传过来的type获取布局名称
        String layout_name = findFragmentNameByType(type);
        // Fragments are looked up by layout-name tag, so each type has at most one live instance
        // per activity.
        Fragment fragmentByTag = getFragmentByTag(activity, layout_name);
        if (fragmentByTag == null) {
            // A bundle passed for a reused fragment is ignored; only newly created fragments
            // receive it.
            fragmentByTag = newFragment(type, bundle);   // 创建Fragment
            // Only new fragments are marked to be retained across configuration changes.
            fragmentByTag.setRetainInstance(true);
        }

        return (BaseFragment) fragmentByTag;
    }

    /**
     * 根据type获取布局资源名称
     */
    private String findFragmentNameByType(int type) {
        String resultName = "";
        //如果集合为空，打印错误
        if (fragmentMap == null || fragmentMap.isEmpty()) {
            Logger.e("非法的布局文件,type:" + type);
            return resultName;
        }

        // 获取key
        String resultNameKey = fragmentMap.get(type);
        // 获取资源名称
        resultName = SDKAppManager.getInstance().getResName(resultNameKey);
        Logger.d("findFragmentNameByType2:" + type + " OK,key:" + resultNameKey + ",resultName:" + resultName);
        return resultName;
    }

    /**
     * 根据tag查找fragment
     */
    private Fragment getFragmentByTag(FragmentActivity activity, String tag) {
        // Returns the fragment registered under the given tag, or null if there is none.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        ft.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * 显示切换，不带参数
     */
    public void goFragmentView(Fragment currentFragment, int fragmentType) {
        // Uses the fragment's host activity, so the fragment must still be attached.
        goFragmentView(currentFragment.getActivity(), fragmentType);
    }

    public void goFragmentView(FragmentActivity currentFragmentActivity, int fragmentType) {
        // Passes an empty bundle so that newFragment always gets arguments to add "LAYOUT_NAME"
        // to.
        goFragmentView(currentFragmentActivity, fragmentType, new Bundle());
    }

    /**
     * fragment的显示和切换
     */
    public void goFragmentView(FragmentActivity currentFragmentActivity,
                               int fragmentType, Bundle bundle) {
        //创建fragment
        BaseFragment mNewFragment = createFragment(currentFragmentActivity,
                fragmentType, bundle);
        //显示fragment
        showFragment(currentFragmentActivity, mNewFragment);
    }
}
