/*
 * Base for the SDK's dialog-style page fragments. onCreateView inflates the layout named in the
 * arguments under LAYOUT_NAME and sizes it to fixed dialog dimensions, taller and with its own
 * background when a subclass's isMaxHeight returns true. The view is kept in mContentView and
 * reused on later calls. The class also supplies empty hooks for init, clicks, text watching and
 * cleanDone, plus helpers that wire a keyboard Done action, a clear button that follows whether
 * its field is empty, and focus requests.
 */
package com.lanrato.h5gamessdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.view.LogoView;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;

public class BaseFragment extends Fragment implements View.OnClickListener, TextWatcher {
    /**
     * Argument key whose value is the layout's resource name. Without it, or without arguments at
     * all, onCreateView cannot inflate.
     */
    public final static String LAYOUT_NAME = "LAYOUT_NAME";
    protected LogoView iv_sdk_logo;
    /**
     * Set by onCreateView. initView and registerCleanEditText search inside it, so they only work
     * after inflation.
     */
    protected View mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass hook that runs in onCreate, before any view exists.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once. When the view is created again, the cached view is returned and
        // initView runs again on it.
        if (mContentView == null) {
            mContentView = inflater.inflate(ResourceMan.getLayoutId(getActivity(), getArguments().getString(LAYOUT_NAME)), container, false);
            int width = getResources().getDimensionPixelOffset(ResourceMan.getDimenId(getActivity(), "sq_h5_sdk_dialog_width"));
            int height;
            if (isMaxHeight()) {
                height = getResources().getDimensionPixelOffset(ResourceMan.getDimenId(getActivity(), "sq_h5_sdk_dialog_max_height"));
                mContentView.setBackgroundResource(ResourceMan.getDrawableId(getActivity(), "sq_h5_sdk_dialog_default_max_bg"));
            } else {
                height = getResources().getDimensionPixelOffset(ResourceMan.getDimenId(getActivity(), "sq_h5_sdk_dialog_height"));
            }
            // For example, when isMaxHeight is true, the height comes from
            // sq_h5_sdk_dialog_max_height instead of sq_h5_sdk_dialog_height.
            mContentView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
        initView();
        return mContentView;
    }

    protected boolean isMaxHeight() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty click listener makes the root clickable, so taps on blank areas are consumed
        // there.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });
    }

    public void init() {
    }

    public void initView() {
        // The logo is optional per layout and is shown only when AccountManager allows it.
        iv_sdk_logo = (LogoView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "iv_sdk_logo"));
        if (iv_sdk_logo != null) {
            iv_sdk_logo.setVisibility(AccountManager.getInstance().isShowLogo() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 注册点击键盘确定事件
     */
    public void registerSoftInputDoneEvent(EditText editText, final SoftInputDoneEvent softInputDoneEvent) {
        // Does nothing if either argument is null.
        if (editText == null || softInputDoneEvent == null) {
            return;
        }

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // Hides the keyboard before calling the event. A failure there is printed,
                        // and the event still runs.
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(v.getContext().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    softInputDoneEvent.doneEvent();

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 注册EditText输入框内容清空事件，默认的清空按钮为 iv_clean
     */
    public void registerCleanEditText(EditText cleanEditText) {
        // Uses the default clear-button id "iv_clean".
        registerCleanEditText(cleanEditText, "iv_clean");
    }

    /**
     * 注册EditText输入框内容清空事件
     *
     * @param cleanEditText 触发清空的输入框
     * @param cleanResStr   清空按钮id
     */
    public void registerCleanEditText(final EditText cleanEditText, final String cleanResStr) {
        if (cleanEditText == null) {
            return;
        }

        if (TextUtils.isEmpty(cleanResStr)) {
            Logger.e("registerCleanEditText fail! cleanResStr is NULL!");
            return;
        }

        // The button is looked up by name in mContentView. If the layout lacks it, nothing is
        // wired.
        final View cleanBtn = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), cleanResStr));
        if (cleanBtn != null) {
            // Initial visibility follows the current text: hidden when the field is empty.
            if (cleanEditText.getText().toString().length() <= 0) {
                cleanBtn.setVisibility(View.GONE);
            } else {
                cleanBtn.setVisibility(View.VISIBLE);
            }

            cleanBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger.i("cleanResStr:" + cleanResStr + ",click!");
                    // The text is captured before clearing, so cleanDone receives what was
                    // removed.
                    String inputStr = cleanEditText.getText().toString();
                    if (cleanEditText != null) {
                        cleanEditText.setText("");
                    }
                    cleanDone(inputStr);
                }
            });

            // Keeps the button's visibility in step with later edits to the field.
            com.branefen.baselibs.utils.TextUtils.addInputTextWatcher(cleanEditText, new com.branefen.baselibs.utils.TextUtils.Callback() {
                @Override
                public void callback() {
                    if (cleanEditText.getText().toString().length() <= 0) {
                        cleanBtn.setVisibility(View.GONE);
                    } else {
                        cleanBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 输入框被清空后回调，子类按需复写
     */
    protected void cleanDone(String content) {

    }

    /**
     * Makes the field focusable first, because a non-focusable view ignores requestFocus.
     */
    public void requestFocus(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.requestFocus();
    }

    /**
     * Callback that registerSoftInputDoneEvent runs when the keyboard's Done action fires.
     */
    interface SoftInputDoneEvent {
        public void doneEvent();
    }
}
