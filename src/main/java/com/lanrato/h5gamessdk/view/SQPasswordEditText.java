/*
 * Builds a password input as a FrameLayout that stacks an EditText, a clear button, a show/hide
 * toggle and a one-pixel bottom divider. Every constructor routes to init, which reads layout
 * attributes by name into fields. It then creates the children in a fixed order: the edit text
 * comes first, because the toggle's setup calls showPassword and that method touches the edit
 * text; then the toggle, the clear button and the divider follow. The frame registers itself as
 * the edit text's TextWatcher, so the clear button's visibility follows whether text is present.
 * Most public methods forward to the inner EditText, which holds the actual value.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description (密码输入框，包含小眼睛，清除,分割线)
 */
public class SQPasswordEditText extends FrameLayout implements TextWatcher {
    /**
     * A value of -1 means no textSize attribute was read; otherwise the field holds pixels.
     */
    private int textSize = -1;
    /**
     * As a color int, -1 is opaque white, so it cannot mean "unset". The matching flags on the
     * textColorSet line record whether a color was actually read.
     */
    private int textColor = -1;

    private int textColorHint = -1;

    private int imeOptions = -1;

    private String digits;
    private String hint;

    /**
     * A length filter is installed only for values above zero.
     */
    private int maxLength = -1;

    /**
     * Extra gap in pixels added to the clear button's right margin, placing it between the clear
     * button and the toggle.
     */
    private int iconPadding;

    /**
     * Pixels reserved under the edit text, above the divider. Half of this value lifts both icons
     * off the divider.
     */
    private int dividerPadding;

    private int dividerColor = -1;

    private boolean textColorSet, textColorHintSet, dividerColorSet;

    /**
     * Resource id given to the inner EditText; it stays -1 when no editId attribute is read.
     */
    private int editId = -1;

    private int cleanIconId = -1;
    private Drawable cleanIcon;
    /**
     * Width and height used for both icons. The default is WRAP_CONTENT, a negative constant,
     * which the padding logic treats as having no fixed size.
     */
    private int cleanIconSize = LayoutParams.WRAP_CONTENT;

    /**
     * Current toggle state: true shows the characters. Each toggle click flips it.
     */
    private boolean passwordVisibility;
    private Drawable passwordVisibleIcon, passwordGoneIcon;
    /**
     * Divider thickness in pixels. It is also added to margins so the other children clear the
     * divider.
     */
    private final int dividerHeight = 1;

    private EditText editText;
    private ImageView cleanButton;
    private ImageView passwordVisibilityButton;

    private View dividerView;

    public SQPasswordEditText(Context context) {
        super(context);
        init(context, null);
    }

    public SQPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SQPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With no attributes (the one-argument constructor), no attribute is read and the child
        // views are built with their defaults.
        if (attrs == null) {
            ensureEditText(context);
            ensurePasswordVisibilityButton();
            ensureCleanButton();
            ensureDividerView();
            return;
        }
        // attributeSet keeps the framework resource id of each recognised attribute in XML order.
        // attributeNames maps that id back to its name so the TypedArray loop can dispatch on it.
        List<Integer> attributeSet = new ArrayList<>();
        SparseArray<String> attributeNames = new SparseArray<>(8);

        // Attributes are matched by local name only, so these names are picked up from any
        // namespace. Unmatched names are ignored.
        for (int i = 0, size = attrs.getAttributeCount(); i < size; i++) {
            int attribute = attrs.getAttributeNameResource(i);
            String attributeName = attrs.getAttributeName(i);

            switch (attributeName) {
                case "textSize":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "textSize");
                    break;
                case "textColor":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "textColor");
                    break;
                case "hint":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "hint");
                    break;
                case "textColorHint":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "textColorHint");
                    break;
                case "imeOptions":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "imeOptions");
                    break;
                case "digits":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "digits");
                    break;
                case "maxLength":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "maxLength");
                    break;
                case "dividerColor":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "dividerColor");
                    break;
                case "editId":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "editId");
                    break;
                case "cleanIconId":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "cleanIconId");
                    break;
                case "cleanIcon":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "cleanIcon");
                    break;
                case "cleanIconSize":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "cleanIconSize");
                    break;
                case "passwordVisibility":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "passwordVisibility");
                    break;
                case "passwordVisibleIcon":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "passwordVisibleIcon");
                    break;
                case "passwordGoneIcon":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "passwordGoneIcon");
                    break;
                case "dividerPadding":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "dividerPadding");
                    break;
                case "iconPadding":
                    attributeSet.add(attribute);
                    attributeNames.put(attribute, "iconPadding");
                    break;
            }
        }

        // obtainStyledAttributes needs a plain int array of the ids collected above.
        int[] set = new int[attributeSet.size()];
        for (int i = 0; i < attributeSet.size(); i++) {
            set[i] = attributeSet.get(i);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, set);

        // getIndex(i) gives a position in set, and because set and attributeSet share one order,
        // that position also indexes attributeSet. This yields the id, and from the id the name.
        // Example: if the XML lists hint then maxLength, index 1 gives maxLength's id and then
        // "maxLength".
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            switch (attributeNames.get(attributeSet.get(typedArray.getIndex(i)))) {
                case "textSize":
                    // Dimensions arrive already converted to pixels, which is why ensureEditText
                    // applies the size with COMPLEX_UNIT_PX.
                    textSize = typedArray.getDimensionPixelSize(typedArray.getIndex(i), -1);
                    break;
                case "textColor":
                    textColor = typedArray.getColor(typedArray.getIndex(i), -1);
                    textColorSet = true;
                    break;
                case "hint":
                    hint = typedArray.getString(typedArray.getIndex(i));
                    break;
                case "textColorHint":
                    textColorHint = typedArray.getColor(typedArray.getIndex(i), -1);
                    textColorHintSet = true;
                    break;
                case "imeOptions":
                    imeOptions = typedArray.getInt(typedArray.getIndex(i), -1);
                    break;
                case "digits":
                    digits = typedArray.getString(typedArray.getIndex(i));
                    break;
                case "maxLength":
                    maxLength = typedArray.getInt(typedArray.getIndex(i), -1);
                    break;
                case "dividerColor":
                    dividerColor = typedArray.getColor(typedArray.getIndex(i), -1);
                    dividerColorSet = true;
                    break;
                case "editId":
                    editId = typedArray.getResourceId(typedArray.getIndex(i), -1);
                    break;
                case "cleanIconId":
                    cleanIconId = typedArray.getResourceId(typedArray.getIndex(i), -1);
                    break;
                case "cleanIcon":
                    cleanIcon = typedArray.getDrawable(typedArray.getIndex(i));
                    break;
                case "cleanIconSize":
                    cleanIconSize = typedArray.getDimensionPixelSize(typedArray.getIndex(i), -1);
                    break;
                case "passwordVisibility":
                    passwordVisibility = typedArray.getBoolean(typedArray.getIndex(i), false);
                    break;
                case "passwordVisibleIcon":
                    passwordVisibleIcon = typedArray.getDrawable(typedArray.getIndex(i));
                    break;
                case "passwordGoneIcon":
                    passwordGoneIcon = typedArray.getDrawable(typedArray.getIndex(i));
                    break;
                case "dividerPadding":
                    dividerPadding = typedArray.getDimensionPixelSize(typedArray.getIndex(i), 0);
                    break;
                case "iconPadding":
                    iconPadding = typedArray.getDimensionPixelSize(typedArray.getIndex(i), 0);
                    break;
            }
        }
        // The TypedArray is recycled only after every value has been copied into a field.
        typedArray.recycle();
        ensureEditText(context);
        ensurePasswordVisibilityButton();
        ensureCleanButton();
        ensureDividerView();
    }

    /**
     * Builds the inner field from the fields init filled, and attaches the frame as its
     * TextWatcher. It runs once per init; a second call would add another EditText.
     */
    private void ensureEditText(Context context) {
        editText = new EditText(context);
        // The background is removed because the divider view draws the underline instead.
        editText.setBackground(null);
        editText.setIncludeFontPadding(false);
        if (editId != 1) {
            editText.setId(editId);
        }
        if (textSize != -1)
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (textColorSet) {
            editText.setTextColor(textColor);
        }
        editText.setHint(hint);
        if (textColorHintSet) {
            editText.setHintTextColor(textColorHint);
        }
        // This goes through the public setter, which forwards to editText, so editText must
        // already be assigned at this point.
        if (imeOptions != -1) {
            setImeOptions(imeOptions);
        }
        // The input type stays the plain text class; masking is applied later through the
        // transformation method, not the input type.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        if (!TextUtils.isEmpty(digits)) {
            // Replacing the key listener limits accepted characters to those listed in digits.
            editText.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
        // Existing filters are kept and a LengthFilter is appended. For example, with no filters
        // the array is copied to length 1 and the new filter fills slot 0.
        if (maxLength > 0) {
            InputFilter[] inputFilter = editText.getFilters();
            if (inputFilter == null) {
                inputFilter = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            } else {
                inputFilter = Arrays.copyOf(inputFilter, inputFilter.length + 1);
                inputFilter[inputFilter.length - 1] = new InputFilter.LengthFilter(maxLength);
            }
            editText.setFilters(inputFilter);
        }
        editText.addTextChangedListener(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the text area above the divider strip. With dividerPadding 10 and a 1px divider,
        // the field stops 11px above the bottom.
        layoutParams.bottomMargin = dividerPadding + dividerHeight;
        editText.setLayoutParams(layoutParams);
        this.addView(editText);
    }

    /**
     * Swaps both the toggle's icon and the transformation method, so editText and
     * passwordVisibilityButton must already exist. It does not update passwordVisibility; only the
     * toggle click changes that field.
     */
    public void showPassword(boolean showPassword){
        // 记录光标的位置
        int position = editText.getSelectionEnd();
        if (showPassword) {//密码可见
            passwordVisibilityButton.setImageDrawable(passwordVisibleIcon);
            //设置EditText的字符为可见
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {//密码不可见
            passwordVisibilityButton.setImageDrawable(passwordGoneIcon);
            //设置EditText的字符为不可见
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        //把光标设置到当前的位置
        editText.setSelection(position);
    }

    /**
     * Creates the clear button once, then applies its size, margins and icon. When there is no
     * cleanIcon, the button is kept out of the layout.
     */
    private void ensureCleanButton() {
        if (cleanButton == null) {
            cleanButton = new ImageView(getContext());
            if (cleanIconId != -1) {
                cleanButton.setId(cleanIconId);
            }
            cleanButton.setBackground(null);
            cleanButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cleanButton.setVisibility(GONE);
            // Clearing with setText("") fires afterTextChanged, which hides this button again.
            cleanButton.setOnClickListener(v -> editText.setText(""));
        }
        LayoutParams layoutParams = (LayoutParams) cleanButton.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(cleanIconSize, cleanIconSize);
            // 清除图标padding有两部分
            // 1. dividerPadding的一半+dividerHeight，这个是下划线的高度
            // 2. 跟边框的水平padding+1个清除图标的宽度
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // Shifts the button left by one icon width plus iconPadding, so it sits beside the
            // toggle at the right edge. For example, size 40 and padding 8 give a 48px margin.
            layoutParams.rightMargin = cleanIconSize + iconPadding;
        } else {
            layoutParams.width = cleanIconSize;
            layoutParams.height = cleanIconSize;
        }
        // Uses integer division: dividerPadding 7 gives 3, plus 1 for the divider, for a 4px
        // margin.
        layoutParams.bottomMargin = dividerPadding / 2 + dividerHeight;
        cleanButton.setLayoutParams(layoutParams);
        if (cleanIcon != null) {
            cleanButton.setImageDrawable(cleanIcon);
            if (cleanButton.getParent() == null)
                addView(cleanButton);
            // Right padding of two icon widths keeps text from running under both icons. This is
            // skipped when the size is WRAP_CONTENT, because that value is negative.
            if (cleanIconSize >= 0) {
                editText.setPadding(0, 0, cleanIconSize * 2, 0);
            }
        } else {
            if (cleanButton.getParent() != null)
                removeView(cleanButton);
            // Reserves one icon width on the right, for the toggle alone.
            editText.setPadding(0, 0, cleanIconSize, 0);
        }
    }

    /**
     * Builds the toggle once, pinned to the right edge at vertical centre, then syncs its icon and
     * masking to passwordVisibility. At first layout this masks the text unless the
     * passwordVisibility attribute was true.
     */
    private void ensurePasswordVisibilityButton() {
        if (passwordVisibilityButton == null) {
            passwordVisibilityButton = new ImageView(getContext());
            passwordVisibilityButton.setBackground(null);
            passwordVisibilityButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            passwordVisibilityButton.setOnClickListener(v -> {
                //切换可见模式
                passwordVisibility = !passwordVisibility;
                showPassword(passwordVisibility);
            });
            // The button was just created and not yet added, so getLayoutParams returns null and
            // the first branch is the one taken here.
            LayoutParams layoutParams = (LayoutParams) passwordVisibilityButton.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(cleanIconSize, cleanIconSize);
                layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            } else {
                layoutParams.width = cleanIconSize;
                layoutParams.height = cleanIconSize;
            }
            // dividerPadding的一半+dividerHeight，这个是下划线的高度
            layoutParams.bottomMargin = dividerPadding / 2 + dividerHeight;
            passwordVisibilityButton.setLayoutParams(layoutParams);
            addView(passwordVisibilityButton);
        }
        showPassword(passwordVisibility);
    }

    private void ensureDividerView() {
        if (dividerView == null) {
            dividerView = new View(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight, Gravity.BOTTOM);
            dividerView.setLayoutParams(layoutParams);
            addView(dividerView);
        }
        // Without a dividerColor attribute the divider has no background, so it draws nothing
        // visible.
        if (dividerColorSet)
            dividerView.setBackgroundColor(dividerColor);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Called after every edit, including programmatic setText. cleanButton is still null between
     * the point where ensureEditText registers the watcher and the point where ensureCleanButton
     * runs, hence the null check.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (cleanButton != null) {
            if (s.length() > 0) {
                cleanButton.setVisibility(VISIBLE);
            } else {
                cleanButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Applies the color directly. dividerColorSet is left unchanged, since that flag only guides
     * ensureDividerView.
     */
    public void setDividerColor(int color) {
        this.dividerColor = color;
        dividerView.setBackgroundColor(color);
    }

    /**
     * Returns the current text of the inner field as a String, not the EditText view.
     */
    public String getEditText(){
        return editText.getText().toString();
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    /**
     * Overrides the frame's own listener so focus callbacks come from the inner EditText instead;
     * the frame itself never receives the listener.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    public boolean requestFocusEditText(){
        return editText.requestFocus();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Added watchers run alongside the frame's own watcher, which toggles the clear button.
     */
    public  void addTextChangedListener (TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    };

}
