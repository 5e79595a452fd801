/*
 * A text input widget built as a FrameLayout that stacks a borderless EditText, an optional clear
 * button and an optional action button at the end, and a one-pixel divider along the bottom. init
 * matches the attributes it knows by name, resolves their values into fields, and then builds the
 * children from those fields. The edit text must be built first, because the two button builders
 * call resetEditViewPadding, which pads the edit text. The widget registers itself as a
 * TextWatcher on its edit text so the clear button shows only while there is text. Most public
 * methods forward to the inner edit text.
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
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SQEditText extends FrameLayout implements TextWatcher {

    /**
     * Both buttons are ImageViews anchored to the end edge; the clear button sits to the left of
     * the action button.
     */
    private ImageView cleanButton;
    private ImageView actionButton;

    /**
     * Only records the last value passed to setActionSelected; it drives which drawable the action
     * button shows.
     */
    private boolean actionSelected;
    private Drawable actionSelectedIcon;

    /**
     * While false, the action button is hidden and its width is left out of the edit text's right
     * padding.
     */
    private boolean actionEnabled = true;

    private View dividerView;

    /**
     * When non-empty, restricts typed characters to the ones in this string.
     */
    private String digits;
    private String hint;

    /**
     * A value of -1 in these fields means the attribute was absent from the layout, and the
     * matching setter is skipped. The three colors instead use their own presence flags.
     */
    private int textSize = -1;
    private int textColor = -1;
    private int textColorHint = -1;
    /**
     * These flags exist because -1 cannot mark a missing color: it equals 0xFFFFFFFF, opaque
     * white, which is a legitimate value.
     */
    private boolean textColorSet;
    private boolean textColorHintSet;
    private boolean dividerColorSet;
    private int inputType = -1;
    private int maxLength = -1;
    private int dividerColor = -1;
    private int editId = -1;
    private int actionIconId = -1;
    private int cleanIconId = -1;
    private int imeOptions = -1;

    private Drawable cleanIcon;
    private Drawable actionIcon;

    /**
     * For the clear button, -1 falls back to WRAP_CONTENT; for the action button, -1 means no
     * action button is built at all.
     */
    private int cleanIconSize = -1;
    private int actionIconSize = -1;

    /**
     * The gap kept above the divider; the edit text reserves all of it and the buttons half of it.
     */
    private int dividerPadding;
    /**
     * Pixels, because LayoutParams sizes are in pixels.
     */
    private final int dividerHeight = 1;

    /**
     * Read only by setActionEnabled(true), which adds it to the clear button's right margin.
     */
    private int iconPadding;

    private EditText editText;

    private OnEditTextCleanListener onEditTextCleanListener;

    /**
     * Without attributes, no action button is built, since actionIconSize stays -1, and the clear
     * button has no icon, so it is not attached.
     */
    public SQEditText(Context context) {
        super(context);
        init(context, null);
    }

    public SQEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SQEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With no AttributeSet, the child views are built from the default field values.
        if (attrs == null) {
            ensureEditText(context);
            ensureActionButton();
            ensureCleanButton();
            ensureDividerView();
            return;
        }
        // Attribute resource ids are collected in document order, and a SparseArray maps each id
        // back to the name that matched, so the resolved values can be routed by name later.
        List<Integer> resourceIds = new ArrayList<>();
        SparseArray<String> resourceNames = new SparseArray<>(8);
        int attrCount = attrs.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            int resourceId = attrs.getAttributeNameResource(i);
            String attrName = attrs.getAttributeName(i);
            switch (attrName) {
                case "textSize":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "textSize");
                    break;
                case "textColor":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "textColor");
                    break;
                case "hint":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "hint");
                    break;
                case "textColorHint":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "textColorHint");
                    break;
                case "imeOptions":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "imeOptions");
                    break;
                case "inputType":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "inputType");
                    break;
                case "digits":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "digits");
                    break;
                case "maxLength":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "maxLength");
                    break;
                case "dividerColor":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "dividerColor");
                    break;
                case "editId":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "editId");
                    break;
                case "cleanIconId":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "cleanIconId");
                    break;
                case "cleanIcon":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "cleanIcon");
                    break;
                case "cleanIconSize":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "cleanIconSize");
                    break;
                case "actionIconSize":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "actionIconSize");
                    break;
                case "actionIconId":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "actionIconId");
                    break;
                case "actionIcon":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "actionIcon");
                    break;
                case "actionSelectedIcon":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "actionSelectedIcon");
                    break;
                case "dividerPadding":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "dividerPadding");
                    break;
                case "iconPadding":
                    resourceIds.add(resourceId);
                    resourceNames.put(resourceId, "iconPadding");
                    break;
            }
        }

        // obtainStyledAttributes needs a plain int array of the collected ids.
        int[] attrArray = new int[resourceIds.size()];
        for (int i = 0; i < resourceIds.size(); i++) {
            attrArray[i] = resourceIds.get(i);
        }
        TypedArray array = context.obtainStyledAttributes(attrs, attrArray);
        // getIndexCount covers only the entries that actually resolved to a value, so absent
        // attributes leave their field defaults untouched.
        for (int i = 0; i < array.getIndexCount(); i++) {
            // getIndex(i) gives the position within attrArray, and so within resourceIds, for both
            // the name and the value.
            String attrName = resourceNames.get(resourceIds.get(array.getIndex(i)));
            switch (attrName) {
                case "textSize":
                    // The dimension arrives already converted to pixels, which is why
                    // ensureEditText applies it with COMPLEX_UNIT_PX.
                    textSize = array.getDimensionPixelSize(array.getIndex(i), -1);
                    break;
                case "textColor":
                    textColor = array.getColor(array.getIndex(i), -1);
                    textColorSet = true;
                    break;
                case "hint":
                    hint = array.getString(array.getIndex(i));
                    break;
                case "textColorHint":
                    textColorHint = array.getColor(array.getIndex(i), -1);
                    textColorHintSet = true;
                    break;
                case "imeOptions":
                    imeOptions = array.getInt(array.getIndex(i), -1);
                    break;
                case "inputType":
                    inputType = array.getInt(array.getIndex(i), -1);
                    break;
                case "digits":
                    digits = array.getString(array.getIndex(i));
                    break;
                case "maxLength":
                    maxLength = array.getInt(array.getIndex(i), -1);
                    break;
                case "dividerColor":
                    dividerColor = array.getColor(array.getIndex(i), -1);
                    dividerColorSet = true;
                    break;
                case "editId":
                    // Id references are kept as resource ids and applied later with setId on the
                    // child views.
                    editId = array.getResourceId(array.getIndex(i), -1);
                    break;
                case "cleanIconId":
                    cleanIconId = array.getResourceId(array.getIndex(i), -1);
                    break;
                case "cleanIcon":
                    cleanIcon = array.getDrawable(array.getIndex(i));
                    break;
                case "cleanIconSize":
                    cleanIconSize = array.getDimensionPixelSize(array.getIndex(i), -1);
                    break;
                case "actionIconSize":
                    actionIconSize = array.getDimensionPixelSize(array.getIndex(i), -1);
                    break;
                case "actionIconId":
                    actionIconId = array.getResourceId(array.getIndex(i), -1);
                    break;
                case "actionIcon":
                    actionIcon = array.getDrawable(array.getIndex(i));
                    break;
                case "actionSelectedIcon":
                    actionSelectedIcon = array.getDrawable(array.getIndex(i));
                    break;
                case "dividerPadding":
                    dividerPadding = array.getDimensionPixelSize(array.getIndex(i), 0);
                    break;
                case "iconPadding":
                    iconPadding = array.getDimensionPixelSize(array.getIndex(i), 0);
                    break;
            }
        }
        // The values are all copied into fields, so the array can be recycled before the child
        // views are built from them.
        array.recycle();
        ensureEditText(context);
        ensureActionButton();
        ensureCleanButton();
        ensureDividerView();
    }

    /**
     * Creates a fresh EditText on each call and adds it to the frame; only init calls it, once per
     * instance.
     */
    private void ensureEditText(Context context) {
        editText = new EditText(context);

        // Dropping the platform background leaves the separate divider view as the only bottom
        // line.
        editText.setBackground(null);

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

        // A missing hint passes null, which leaves the field without a hint.
        editText.setHint(hint);

        if (textColorHintSet) {
            editText.setHintTextColor(textColorHint);
        }

        if (imeOptions != -1) {
            setImeOptions(imeOptions);
        }

        if (inputType != -1) {
            editText.setInputType(inputType);
        }

        // Runs after the inputType step, so a digits value overrides any layout input type with
        // plain text plus a key listener that accepts only the listed characters.
        if (!TextUtils.isEmpty(digits)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance(digits);
            editText.setKeyListener(digitsKeyListener);
        }

        // A length of 0 or -1 adds no limit. The new LengthFilter is appended to the existing
        // filters rather than replacing them; for example, an empty filter array becomes a
        // one-element array holding just the limit.
        if (maxLength > 0) {
            InputFilter[] filters = editText.getFilters();

            if (filters == null) {
                filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            } else {
                filters = Arrays.copyOf(filters, filters.length + 1);
                filters[filters.length - 1] = new InputFilter.LengthFilter(maxLength);
            }
            editText.setFilters(filters);
        }

        // Lets afterTextChanged toggle the clear button on every edit.
        editText.addTextChangedListener(this);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // With dividerPadding 8, the bottom margin is 9 px: the 8 px gap plus the 1 px divider.
        params.bottomMargin = dividerPadding + dividerHeight;
        editText.setLayoutParams(params);
        addView(editText);
    }

    /**
     * Returns before creating anything when no size was given, so actionButton stays null and
     * every public action method depends on actionIconSize having been set.
     */
    private void ensureActionButton(){
        if (actionIconSize == -1){
            return;
        }

        if (actionButton == null){
            actionButton = new ImageView(getContext());
            if (actionIconId != -1){
                actionButton.setId(actionIconId);
            }
            actionButton.setBackground(null);
            actionButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        LayoutParams params = (LayoutParams) actionButton.getLayoutParams();
        if (params == null){
            params = new LayoutParams(actionIconSize, actionIconSize);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        }else {
            params.width = actionIconSize;
            params.height = actionIconSize;
        }
        // Half the divider gap plus the divider; with dividerPadding 8 this is 4 + 1 = 5 px.
        params.bottomMargin = dividerPadding / 2 + dividerHeight;

        actionButton.setLayoutParams(params);

        // The button is attached only when it has an icon and is enabled; otherwise an attached
        // button is removed, so repeated calls converge on one child at most.
        if (actionIcon!=null && actionEnabled) {
            actionButton.setImageDrawable(actionIcon);
            if (actionButton.getParent() == null) {
                addView(actionButton);
            }
        }else if (actionButton.getParent() != null){
            removeView(actionButton);
        }

        resetEditViewPadding();
    }

    /**
     * The clear button is always created, but it is attached to the frame only when a clean icon
     * exists.
     */
    private void ensureCleanButton() {
        if (cleanButton == null) {
            cleanButton = new ImageView(getContext());
            if (cleanIconId != -1) {
                cleanButton.setId(cleanIconId);
            }
            cleanButton.setBackground(null);
            cleanButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Starts hidden, because the edit text starts empty; afterTextChanged shows it later.
            cleanButton.setVisibility(GONE);
            cleanButton.setOnClickListener(v -> {
                // The text is read before clearing so the listener receives what was removed;
                // setText("") also fires afterTextChanged, which hides this button again.
                String codeText = getEditText();
                editText.setText("");
                if (onEditTextCleanListener != null) {
                    onEditTextCleanListener.onEditTextCleaned(codeText);
                }
            });
        }

        LayoutParams params = (LayoutParams) cleanButton.getLayoutParams();
        int cleanSize = cleanIconSize != -1 ? cleanIconSize : LayoutParams.WRAP_CONTENT;
        if (params == null) {
            params = new LayoutParams(cleanSize, cleanSize);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        } else {
            params.width = cleanSize;
            params.height = cleanSize;
        }
        params.bottomMargin = dividerPadding / 2 + dividerHeight;
        // Shifts the clear button left by the action button's width so the two icons do not
        // overlap; -1 means there is no action button to clear.
        if (actionIconSize>=0){
            params.rightMargin = actionIconSize;
        }
        cleanButton.setLayoutParams(params);

        if (cleanIcon != null) {
            cleanButton.setImageDrawable(cleanIcon);
            if (cleanButton.getParent() == null) {
                addView(cleanButton);
            }
        }else if (cleanButton.getParent() != null){
            removeView(cleanButton);
        }

        resetEditViewPadding();
    }

    private void ensureDividerView() {
        if (dividerView == null) {
            dividerView = new View(getContext());
            // Full width, one pixel tall and pinned to the bottom; created only once.
            dividerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight, Gravity.BOTTOM));
            addView(dividerView);
        }
        // Without a configured color the divider keeps no background and draws nothing.
        if (dividerColorSet) {
            dividerView.setBackgroundColor(dividerColor);
        }
    }

    /**
     * Reserves right padding so typed text does not run under the icons; for example, an enabled
     * 24 px action icon plus a 20 px clear icon gives 44 px.
     */
    private void resetEditViewPadding(){
        int paddingRight = 0;
        if (actionEnabled && actionIconSize>=0){
            paddingRight+=actionIconSize;
        }
        // The clear size is reserved whenever it was configured, even while the button is GONE.
        if (cleanIconSize>=0){
            paddingRight+=cleanIconSize;
        }
        // Left, top and bottom padding are always reset to 0.
        editText.setPadding(0,0,paddingRight,0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Guards the null case, but init always creates the clear button; visibility has no
        // visible effect while the button is not attached.
        if (cleanButton != null) {
            if (s.length() > 0) {
                cleanButton.setVisibility(View.VISIBLE);
            } else {
                cleanButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This needs the divider, which init creates.
     */
    public void setDividerColor(int color) {
        // Updates the field but not dividerColorSet.
        dividerColor = color;
        dividerView.setBackgroundColor(color);
    }

    /**
     * Returns "" rather than null when the edit text has no Editable.
     */
    public String getEditText() {
        Editable editable = editText.getText();
        return editable != null ? editable.toString() : "";
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * Redirects focus callbacks to the inner edit text, so the listener reports its focus changes
     * rather than the frame's.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    public boolean requestEditFocus() {
        return editText.requestFocus();
    }

    public void setOnEditTextCleanListener(OnEditTextCleanListener listener) {
        onEditTextCleanListener = listener;
    }

    /**
     * Fires this widget's afterTextChanged, so setting non-empty text also reveals the clear
     * button.
     */
    public void setText(String text) {
        editText.setText(text);
    }

    public void setSelection(int index){
        editText.setSelection(index);
    }

    /**
     * Adds watchers alongside the widget's own, so the clear button toggling keeps working.
     */
    public void addTextChangedListener(TextWatcher textWatcher){
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Requires an action button, which exists only when actionIconSize was set in the layout.
     */
    public void setActionClickListener(OnClickListener listener){
        actionButton.setOnClickListener(listener);
    }

    public boolean isActionSelected() {
        return actionSelected;
    }

    public void setActionSelected(boolean actionSelected) {
        this.actionSelected = actionSelected;
        // A null selected icon leaves the action button with no image while selected.
        if (actionSelected){
            actionButton.setImageDrawable(actionSelectedIcon);
        }else {
            actionButton.setImageDrawable(actionIcon);
        }
    }

    /**
     * Hides or shows the button through visibility rather than attaching or detaching it, then
     * moves the clear button and recomputes the padding. With a 24 px icon and iconPadding 8,
     * enabling gives the clear button a 32 px right margin; disabling resets it to 0.
     */
    public void setActionEnabled(boolean enabled){
        actionEnabled = enabled;
        if (actionEnabled){
            actionButton.setVisibility(VISIBLE);
            LayoutParams params = (LayoutParams) cleanButton.getLayoutParams();
            params.rightMargin = actionIconSize + iconPadding;
            cleanButton.setLayoutParams(params);
        }else {
            actionButton.setVisibility(GONE);
            LayoutParams params = (LayoutParams) cleanButton.getLayoutParams();
            params.rightMargin = 0;
            cleanButton.setLayoutParams(params);
        }
        resetEditViewPadding();
    }

    public void setTransformationMethod(TransformationMethod transformationMethod){
        editText.setTransformationMethod(transformationMethod);
    }

    /**
     * Receives the text as it was just before the clear button emptied the field.
     */
    public interface OnEditTextCleanListener {
        void onEditTextCleaned(String codeText);
    }
}
