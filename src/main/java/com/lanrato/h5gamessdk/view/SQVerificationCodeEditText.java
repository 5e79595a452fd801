/*
 * A verification-code input built as a FrameLayout with three children: a full-size EditText, an
 * end-aligned TextView used as the code button, and a one-pixel divider along the bottom. Each
 * constructor calls init, which reads a fixed set of XML attributes by name into fields and then
 * creates the children from those fields in a set order. The public setters act on those children
 * directly. Setting the button text also pads the EditText on the right by the text's measured
 * width, so typed text stays clear of the button.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branefen.baselibs.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 电话或邮箱的验证码输入框
 */
public class SQVerificationCodeEditText extends FrameLayout {

    private String hint;
    /**
     * -1 means "not set" for these fields. The color fields, where -1 is also opaque white
     * (0xFFFFFFFF), use their own presence flags instead.
     */
    private int textSize = -1;
    private int textColor = -1;
    private int textColorHint = -1;
    private int imeOptions = -1;
    private int inputType = -1;
    private int maxLength = -1;
    private int dividerPadding;
    private int dividerColor = -1;
    /**
     * Raw pixels, not dp. Both the EditText and the button reserve this height plus dividerPadding
     * as a bottom margin, which keeps them above the divider.
     */
    private final int dividerHeight = 1;
    /**
     * Reused by setVerificationCodeBottonText to hold measured text bounds, so no new Rect is made
     * per call.
     */
    private final Rect rect = new Rect();
    /**
     * Gap added after the measured button text width when padding the EditText. init sets it to
     * 4dp converted to pixels on both of its paths.
     */
    private int buttonPadding;
    private int editId = -1;
    private int btnCodeId = -1;
    private int verificationCodeTextSize = -1;
    private int verificationCodeEnabledTextColor = -1;
    private int verificationCodeDisabledTextColor = -1;
    private boolean textColorSet, textColorHintSet, dividerColorSet,
            verificationCodeEnabledTextColorSet, verificationCodeDisabledTextColorSet;

    /**
     * Assigned only by the ensure* methods during init; every public method below reads them.
     */
    private EditText editText;
    private TextView verificationCodeButton;
    private View dividerView;

    public SQVerificationCodeEditText(Context context) {
        super(context);
        init(context, null);
    }

    public SQVerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQVerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SQVerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes the child views are still built with default values, because every
        // setter below uses those children.
        if (attrs == null) {
            buttonPadding = ViewUtils.dp2px(context, 4);
            ensureEditText();
            ensureCodeButton();
            ensureDividerView();
            return;
        }

        // stackable holds attribute resource ids in the order they appear in the XML.
        // stackable_name maps each id back to its attribute name, so TypedArray results can be
        // dispatched by name.
        final List<Integer> stackable = new ArrayList<>();
        SparseArray<String> stackable_name = new SparseArray<>(8);

        for (int i = 0, count = attrs.getAttributeCount(); i < count; i++) {
            int index = attrs.getAttributeNameResource(i);
            String name = attrs.getAttributeName(i);

            // Names not listed here are skipped by this loop, so attributes such as layout_width
            // reach only the FrameLayout super constructor.
            switch (name) {
                case "textSize":
                    stackable.add(index);
                    stackable_name.put(index, "textSize");
                    break;
                case "textColor":
                    stackable.add(index);
                    stackable_name.put(index, "textColor");
                    break;
                case "hint":
                    stackable.add(index);
                    stackable_name.put(index, "hint");
                    break;
                case "textColorHint":
                    stackable.add(index);
                    stackable_name.put(index, "textColorHint");
                    break;
                case "imeOptions":
                    stackable.add(index);
                    stackable_name.put(index, "imeOptions");
                    break;
                case "inputType":
                    stackable.add(index);
                    stackable_name.put(index, "inputType");
                    break;
                case "maxLength":
                    stackable.add(index);
                    stackable_name.put(index, "maxLength");
                    break;
                case "dividerColor":
                    stackable.add(index);
                    stackable_name.put(index, "dividerColor");
                    break;
                case "editId":
                    stackable.add(index);
                    stackable_name.put(index, "editId");
                    break;
                case "btnCodeId":
                    stackable.add(index);
                    stackable_name.put(index, "btnCodeId");
                    break;
                case "verificationCodeTextSize":
                    stackable.add(index);
                    stackable_name.put(index, "verificationCodeTextSize");
                    break;
                case "verificationCodeEnabledTextColor":
                    stackable.add(index);
                    stackable_name.put(index, "verificationCodeEnabledTextColor");
                    break;
                case "verificationCodeDisabledTextColor":
                    stackable.add(index);
                    stackable_name.put(index, "verificationCodeDisabledTextColor");
                    break;
                case "dividerPadding":
                    stackable.add(index);
                    stackable_name.put(index, "dividerPadding");
                    break;
            }
        }

        // obtainStyledAttributes takes a primitive int[], so the boxed list is copied over in the
        // same order.
        int[] array = new int[stackable.size()];

        for (int i = 0; i < stackable.size(); i++) {
            array[i] = stackable.get(i);
        }

        TypedArray attributes = context.obtainStyledAttributes(attrs, array);

        // getIndexCount counts only the requested attributes that hold a value. For example, if
        // the XML lists hint and then textSize, array is [hintId, textSizeId]. A getIndex result
        // of 1 then gives stackable.get(1) = textSizeId, which maps to "textSize".
        for (int i = 0, count = attributes.getIndexCount(); i < count; i++) {
            // attributes.getIndex(i) gives the position within array, and so within stackable.
            switch (stackable_name.get(stackable.get(attributes.getIndex(i)))) {
                case "textSize":
                    // getDimensionPixelSize converts sp or dp to pixels, which is why later
                    // setTextSize calls pass COMPLEX_UNIT_PX.
                    textSize = attributes.getDimensionPixelSize(attributes.getIndex(i), -1);
                    break;
                case "textColor":
                    textColor = attributes.getColor(attributes.getIndex(i), -1);
                    textColorSet = true;
                    break;
                case "hint":
                    hint = attributes.getString(attributes.getIndex(i));
                    break;
                case "textColorHint":
                    textColorHint = attributes.getColor(attributes.getIndex(i), -1);
                    textColorHintSet = true;
                    break;
                case "imeOptions":
                    imeOptions = attributes.getInt(attributes.getIndex(i), -1);
                    break;
                case "inputType":
                    inputType = attributes.getInt(attributes.getIndex(i), -1);
                    break;
                case "maxLength":
                    maxLength = attributes.getInt(attributes.getIndex(i), -1);
                    break;
                case "dividerColor":
                    dividerColor = attributes.getColor(attributes.getIndex(i), -1);
                    dividerColorSet = true;
                    break;
                case "editId":
                    editId = attributes.getResourceId(attributes.getIndex(i), -1);
                    break;
                case "btnCodeId":
                    btnCodeId = attributes.getResourceId(attributes.getIndex(i), -1);
                    break;
                case "verificationCodeTextSize":
                    verificationCodeTextSize = attributes.getDimensionPixelSize(attributes.getIndex(i), -1);
                    break;
                case "verificationCodeEnabledTextColor":
                    verificationCodeEnabledTextColor = attributes.getColor(attributes.getIndex(i), -1);
                    verificationCodeEnabledTextColorSet = true;
                    break;
                case "verificationCodeDisabledTextColor":
                    verificationCodeDisabledTextColor = attributes.getColor(attributes.getIndex(i), -1);
                    verificationCodeDisabledTextColorSet = true;
                    break;
                case "dividerPadding":
                    // The default is 0, not -1, because this value is added straight into the
                    // bottom margins and needs no "unset" marker.
                    dividerPadding = attributes.getDimensionPixelSize(attributes.getIndex(i), 0);
                    break;
            }
        }

        // The TypedArray goes back to the pool here and must not be read after this call.
        attributes.recycle();

        buttonPadding = ViewUtils.dp2px(context, 4);

        // 输入框
        ensureEditText();
        // 验证码按钮
        ensureCodeButton();
        // 分割线
        ensureDividerView();
    }

    /**
     * Each call creates and adds a new EditText, configured from the fields that init has filled
     * in.
     */
    private void ensureEditText() {
        // editText
        editText = new EditText(getContext());
        // Removing the default background leaves the divider view as the only underline.
        editText.setBackgroundDrawable(null);
        editText.setIncludeFontPadding(false);

        if (editId != -1) {
            editText.setId(editId);
        }

        if (textSize != -1) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (textColorSet) {
            editText.setTextColor(textColor);
        }

        // If the hint attribute was absent, hint is null and setHint(null) shows no hint.
        editText.setHint(hint);

        if (textColorHintSet) {
            editText.setHintTextColor(textColorHint);
        }

        // Goes through the public setImeOptions, which writes to editText, so it must run after
        // editText is assigned above.
        if (imeOptions != -1) {
            setImeOptions(imeOptions);
        }

        if (inputType != -1) {
            editText.setInputType(inputType);
        }

        // Both 0 and -1 mean no limit. The LengthFilter is appended to the existing filters
        // instead of replacing them. For example, with one existing filter, the copy has length 2
        // and the new filter goes at index 1.
        if (maxLength > 0) {
            InputFilter[] filters = editText.getFilters();
            if (filters == null) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            } else {
                filters = Arrays.copyOf(filters, filters.length + 1);
                filters[filters.length - 1] = new InputFilter.LengthFilter(maxLength);
                editText.setFilters(filters);
            }
        }

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // For example, dividerPadding 8px gives a bottom margin of 9px, which leaves 8px between
        // the content and the 1px divider.
        lp.bottomMargin = dividerPadding + dividerHeight;
        editText.setLayoutParams(lp);

        addView(editText);
    }

    private void ensureCodeButton() {
        // verificationCodeButton
        verificationCodeButton = new TextView(getContext());
        if (btnCodeId != -1) {
            verificationCodeButton.setId(btnCodeId);
        }

        // The button uses its own size if one is set. Otherwise it falls back to the EditText's
        // textSize, and if neither is set the TextView default applies.
        if (verificationCodeTextSize != -1) {
            verificationCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, verificationCodeTextSize);
        } else if (textSize != -1) {
            verificationCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // The button starts enabled, so only the enabled color applies at creation. The disabled
        // color is used by setVerificationCodeBottonEnabled.
        if (verificationCodeEnabledTextColorSet) {
            verificationCodeButton.setTextColor(verificationCodeEnabledTextColor);
        }

        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // END places the button on the trailing edge. Full height combined with CENTER_VERTICAL
        // text gravity centers its label vertically on the input line.
        lp1.gravity = Gravity.END;
        lp1.bottomMargin = dividerPadding + dividerHeight;
        verificationCodeButton.setLayoutParams(lp1);
        verificationCodeButton.setGravity(Gravity.CENTER_VERTICAL);

        addView(verificationCodeButton);
    }

    private void ensureDividerView() {
        // dividerView
        if (dividerView == null) {
            dividerView = new View(getContext());
            dividerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight, Gravity.BOTTOM));
            addView(dividerView);
        }

        if (dividerColorSet) {
            dividerView.setBackgroundColor(dividerColor);
        }
    }

    /**
     * Applies the color to the divider at once. dividerColorSet is left unchanged because only
     * construction reads it.
     */
    public void setDividerColor(int color) {
        dividerColor = color;
        dividerView.setBackgroundColor(dividerColor);
    }

    /**
     * Resolves the string resource and delegates to the String overload, which also adjusts the
     * EditText padding.
     */
    public void setVerificationCodeBottonText(int resId) {
        setVerificationCodeBottonText(getContext().getString(resId));
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setVerificationCodeButtonClickListener(OnClickListener listener) {
        verificationCodeButton.setOnClickListener(listener);
    }

    /**
     * If no color attribute was given for the new state, the button keeps whatever text color it
     * currently has.
     */
    public void setVerificationCodeBottonEnabled(boolean enabled) {
        verificationCodeButton.setEnabled(enabled);
        if (enabled) {
            if (verificationCodeEnabledTextColorSet) {
                verificationCodeButton.setTextColor(verificationCodeEnabledTextColor);
            }
        } else {
            if (verificationCodeDisabledTextColorSet) {
                verificationCodeButton.setTextColor(verificationCodeDisabledTextColor);
            }
        }
    }

    public void setVerificationCodeBottonText(String text) {
        verificationCodeButton.setText(text);
        // Null or empty text sets all EditText padding to 0, including its top, left and bottom.
        if (TextUtils.isEmpty(text)) {
            editText.setPadding(0, 0, 0, 0);
        } else {
            // Measures the exact text bounds with the button's own Paint. For example, a width of
            // 120px plus buttonPadding of 4dp at density 2 (8px) gives a right padding of 128px.
            verificationCodeButton.getPaint().getTextBounds(text, 0, text.length(), rect);
            editText.setPadding(0, 0, rect.width() + buttonPadding, 0);
        }
    }

    /**
     * Returns the current text as a String, not the EditText view. It is empty when nothing has
     * been typed.
     */
    public String getEditText() {
        return editText.getText().toString();
    }

    /**
     * Returns the result of requestFocus, which is false when the EditText cannot take focus.
     */
    public boolean requestFocusEditText() {
        return editText.requestFocus();
    }
}
