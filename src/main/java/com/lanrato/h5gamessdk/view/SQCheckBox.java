/*
 * Builds a horizontal row of a state icon followed by a text label, and keeps one checked flag
 * that swaps the icon between two drawables. Every constructor calls init, which reads the
 * supported XML attributes into fields and then builds the icon and text views from them, so
 * attributes must be parsed before the ensure methods run. A click on the row, the icon or the
 * text flips the flag and reports the new value to the checked-state listener. The three-argument
 * setText turns up to two substrings into links that report their own text to the text-click
 * listener instead.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SQCheckBox extends LinearLayout {

  private CharSequence text;
  /**
   * -1 means no size was given, so ensureTextView leaves the TextView at its own default size.
   */
  private int textSize = -1;
  private int textColor = -1;
  private int textColorHighlight = -1;
  private boolean textColorSet, textColorHighlightSet;
  /**
   * Resource id given to the icon view; -1 leaves the ImageView without an id.
   */
  private int checkId = -1;
  private boolean checked = false;
  private Drawable checkedIcon;
  private Drawable uncheckedIcon;

  /**
   * Used as both width and height of the icon, so a 24px attribute gives a 24×24 icon, while the
   * default -2 makes both WRAP_CONTENT.
   */
  private int checkedIconSize = -2;
  //与文字间的padding
  private int checkIconTextPadding;
  /**
   * This and the bottom value become the icon's top and bottom layout margins, not view padding.
   */
  private int checkIconPaddingTop;
  private int checkIconPaddingBottom;

  private TextView textView;
  private ImageView checkButton;
  private OnTextClickListener onTextClickListener;
  private OnCheckedStateListener onCheckedStateListener;

  public SQCheckBox(Context context) {
    super(context);
    init(context, null);
  }

  public SQCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public SQCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  public SQCheckBox(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  public interface OnTextClickListener {
    void onTextClick(String text);
  }

  public interface OnCheckedStateListener {
    void onChecked(boolean isChecked);
  }

  /**
   * Without attributes this builds the icon and text views with default settings and returns
   * before parsing, so setChecked and setText can still be called.
   */
  private void init(Context context, AttributeSet attributeSet) {
    setGravity(Gravity.CENTER_VERTICAL);
    if (attributeSet == null) {
      ensureCheckButton();
      ensureTextView();
      // On this path setChecked is never called, so the icon shows no drawable until a caller sets
      // the state.
      this.setOnClickListener(v -> {
        setChecked(!checked);
        if (onCheckedStateListener != null) {
          onCheckedStateListener.onChecked(checked);
        }
      });
      return;
    }
    // 解析布局文件中自定义的属性
    List<Integer> resources = new ArrayList<>();
    SparseArray<String> nameSparseArray = new SparseArray<>(8);

    for (int i = 0, len = attributeSet.getAttributeCount(); i < len; i++) {
      int resId = attributeSet.getAttributeNameResource(i);
      switch (attributeSet.getAttributeName(i)) {
        case "text":
          resources.add(resId);
          nameSparseArray.put(resId, "text");
          break;
        case "textSize":
          resources.add(resId);
          nameSparseArray.put(resId, "textSize");
          break;
        case "textColor":
          resources.add(resId);
          nameSparseArray.put(resId, "textColor");
          break;
        case "textColorHighlight":
          resources.add(resId);
          nameSparseArray.put(resId, "textColorHighlight");
          break;
        case "checked":
          resources.add(resId);
          nameSparseArray.put(resId, "checked");
          break;
        case "checkId":
          resources.add(resId);
          nameSparseArray.put(resId, "checkId");
          break;
        case "checkedIcon":
          resources.add(resId);
          nameSparseArray.put(resId, "checkedIcon");
          break;
        case "uncheckedIcon":
          resources.add(resId);
          nameSparseArray.put(resId, "uncheckedIcon");
          break;
        case "checkedIconSize":
          resources.add(resId);
          nameSparseArray.put(resId, "checkedIconSize");
          break;
        case "checkIconTextPadding":
          resources.add(resId);
          nameSparseArray.put(resId, "checkIconTextPadding");
          break;
        case "checkIconPaddingTop":
          resources.add(resId);
          nameSparseArray.put(resId, "checkIconPaddingTop");
          break;
        case "checkIconPaddingBottom":
          resources.add(resId);
          nameSparseArray.put(resId, "checkIconPaddingBottom");
          break;
        default:
          break;

      }
    }
    // obtainStyledAttributes needs a primitive int array, so the list is copied in the same order
    // and position i still means resources.get(i).
    int[] ints = new int[resources.size()];
    for (int i = 0; i < resources.size(); i++) {
      ints[i] = resources.get(i);
    }
    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ints);

    for (int i = 0; i < typedArray.getIndexCount(); i++) {
      // getIndex(i) is a position in ints: if checked was the third matched attribute, getIndex
      // gives 2, resources.get(2) gives its resource id and the map gives "checked". Only
      // attributes that hold a value are visited, so the rest keep their field defaults.
      switch (nameSparseArray.get(resources.get(typedArray.getIndex(i)))) {
        case "text":
          text = typedArray.getString(typedArray.getIndex(i));
          break;
        case "textSize":
          textSize = typedArray.getDimensionPixelSize(typedArray.getIndex(i), -1);
          break;
        case "textColor":
          // Opaque white is also -1 as an int, so the flag, not the value, marks it as set.
          textColor = typedArray.getColor(typedArray.getIndex(i), -1);
          textColorSet = true;
          break;
        case "textColorHighlight":
          textColorHighlight = typedArray.getColor(typedArray.getIndex(i), -1);
          textColorHighlightSet = true;
          break;
        case "checked":
          checked = typedArray.getBoolean(typedArray.getIndex(i), false);
          break;
        case "checkId":
          checkId = typedArray.getResourceId(typedArray.getIndex(i), -1);
          break;
        case "checkedIcon":
          checkedIcon = typedArray.getDrawable(typedArray.getIndex(i));
          break;
        case "uncheckedIcon":
          uncheckedIcon = typedArray.getDrawable(typedArray.getIndex(i));
          break;
        case "checkedIconSize":
          // -2 is LayoutParams.WRAP_CONTENT. If the attribute is absent, the field keeps its
          // default of -2 as well.
          checkedIconSize = typedArray
              .getDimensionPixelSize(typedArray.getIndex(i), -2);
          break;
        case "checkIconTextPadding":
          checkIconTextPadding = typedArray
              .getDimensionPixelSize(typedArray.getIndex(i), 0);
          break;
        case "checkIconPaddingTop":
          checkIconPaddingTop = typedArray
              .getDimensionPixelSize(typedArray.getIndex(i), 0);
          break;
        case "checkIconPaddingBottom":
          checkIconPaddingBottom = typedArray
              .getDimensionPixelSize(typedArray.getIndex(i), 0);
          break;
        default:
          break;
      }
    }
    typedArray.recycle();

    // setChecked dereferences checkButton and setText dereferences textView, so each view is
    // created before it is used; the icon is added first so it sits left of the text.
    ensureCheckButton();
    setChecked(checked);
    ensureTextView();
    setText(text);
    //整个控件的点击事件
    this.setOnClickListener(v -> {
      setChecked(!checked);
      if (onCheckedStateListener != null) {
        onCheckedStateListener.onChecked(checked);
      }
    });
  }

  private void ensureCheckButton() {
    if (checkButton == null) {
      checkButton = new ImageView(getContext());
      if (checkId != -1) {
        checkButton.setId(checkId);
      }
      LinearLayout.LayoutParams lp = new LayoutParams(checkedIconSize, checkedIconSize);
      lp.topMargin = checkIconPaddingTop;
      lp.bottomMargin = checkIconPaddingBottom;
      checkButton.setLayoutParams(lp);
      checkButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      // Setting a listener makes the icon clickable so it handles its own taps; it repeats the
      // row's toggle so a tap on the icon still flips and reports the state.
      checkButton.setOnClickListener(v -> {
        setChecked(!checked);
        if (onCheckedStateListener != null) {
          onCheckedStateListener.onChecked(checked);
        }
      });
      addView(checkButton);
    }
  }

  private void ensureTextView() {
    if (textView == null) {
      textView = new TextView(getContext());
      LinearLayout.LayoutParams lp = new LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      lp.leftMargin = checkIconTextPadding;
      lp.gravity = Gravity.CENTER_VERTICAL;
      textView.setLayoutParams(lp);
      textView.setGravity(Gravity.CENTER_VERTICAL);
      // Applied in raw pixels because getDimensionPixelSize has already converted the value.
      if (textSize != -1) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      }
      if (textColorSet) {
        textView.setTextColor(textColor);
      }
      // A transparent highlight hides the selection colour LinkMovementMethod shows on a link
      // while it is pressed.
      textView.setHighlightColor(Color.TRANSPARENT);
      //文字点击事件
      textView.setOnClickListener(v -> {
        setChecked(!checked);
        if (onCheckedStateListener != null) {
          onCheckedStateListener.onChecked(checked);
        }
      });
      addView(textView);
    }
  }

  /**
   * Needs checkButton to exist, which init guarantees; a null drawable for the chosen state leaves
   * the icon blank. The listener is not notified here, so only the click handlers report changes.
   */
  public void setChecked(boolean checked) {
    this.checked = checked;
    checkButton.setImageDrawable(checked ? checkedIcon : uncheckedIcon);
  }

  public boolean isChecked() {
    return checked;
  }

  /**
   * Needs textView from init; text set this way carries no clickable spans of this class.
   */
  public void setText(CharSequence text) {
    this.text = text;
    textView.setText(text);
  }

  /**
   * Only the first occurrence of each click text becomes a link; empty text skips span building
   * and is shown as given.
   */
  public void setText(String text, String clickText1, String clickText2) {
    this.text = text;
    if (!TextUtils.isEmpty(text)) {
      SpannableStringBuilder ssb = new SpannableStringBuilder(text);
      setSpan(ssb, text, clickText1);
      setSpan(ssb, text, clickText2);
      textView.setText(ssb);
      //需要加上这个，ClickableSpan 的点击才会生效
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    } else {
      textView.setText(text);
    }
  }


  private void setSpan(SpannableStringBuilder ssb, String text, final String clickText) {

    // An empty click text, or one not found in the text, leaves that part unlinked.
    if (TextUtils.isEmpty(clickText)) {
      return;
    }
    int start = text.indexOf(clickText);
    if (start < 0) {
      return;
    }
    // For text "Agree to Terms and Privacy" and click text "Terms", start is 9 and the span covers
    // 9 to 14, end exclusive.
    int length = clickText.length();
    ssb.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        if (onTextClickListener != null) {
          onTextClickListener.onTextClick(clickText);
        }
      }
      @Override
      public void updateDrawState(TextPaint ds) {
        if (textColorHighlightSet) {
          ds.setColor(textColorHighlight);
        } else {
          ds.setColor(ds.linkColor);
        }
        ds.bgColor = Color.TRANSPARENT;
        ds.setUnderlineText(false);
      }
    }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  public void setOnTextClickListener(OnTextClickListener listener) {
    this.onTextClickListener = listener;
  }

  public void setOnCheckedStateListener(OnCheckedStateListener listener) {
    this.onCheckedStateListener = listener;
  }
}
