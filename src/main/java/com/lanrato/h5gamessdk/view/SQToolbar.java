/*
 * Builds a toolbar from four child views made in code: a navigation icon at the top start, a close
 * icon at the top end, a logo centred at the top, and a full-width centred title. init first reads
 * the supported XML attributes by name into the fields, then the ensure methods build each child
 * from those fields, and then the show and enable calls set which children are visible. The fields
 * must therefore be filled before any ensure call. Every constructor runs init, so the public
 * setters can rely on all four children existing. showLogo and showTitle both go through
 * setupTitle, which puts the title below the logo when both are shown, or gives it its own top
 * margin when it is shown without the logo.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar view
 * Contains navigation icon, logo, close icon and title.
 */
public class SQToolbar extends RelativeLayout {

    /**
     * These ids are created once when the class loads, so every instance shares them; they only
     * need to be distinct among this layout's children, and setupTitle uses the logo id for its
     * BELOW rule.
     */
    private static final int ID_NAVIGATION_BUTTON = generateViewId();
    private static final int ID_LOGO_VIEW = generateViewId();
    private static final int ID_TITLE_VIEW = generateViewId();
    private static final int ID_CLOSE_BUTTON = generateViewId();

    private ImageView navigationButton;
    private ImageView logoView;
    private TextView titleView;
    private ImageView closeButton;

    private Drawable logo;
    private String title;

    private Drawable navigationIcon;
    private Drawable closeIcon;

    private int logoPaddingTop;
    /**
     * Sizes default to WRAP_CONTENT and are used directly as layout parameter widths and heights,
     * so an unset size lets the drawable decide.
     */
    private int logoHeight = LayoutParams.WRAP_CONTENT;
    private int logoWidth = LayoutParams.WRAP_CONTENT;
    private int navigationIconSize = LayoutParams.WRAP_CONTENT;
    private int navigationIconPaddingTop;
    private int closeIconSize = LayoutParams.WRAP_CONTENT;
    private int closeIconPaddingTop;
    private int titleHeight = LayoutParams.WRAP_CONTENT;
    private int titleTextColor = Color.WHITE;
    /**
     * -1 means no size was given, and ensureTitleView then keeps the TextView's own default text
     * size.
     */
    private int titleTextSize = -1;//unit is pixel
    private int titleLogoPadding;
    /**
     * Top margin given to the title by setupTitle when the logo is hidden; titleLogoPadding is the
     * gap used instead when the title sits below the logo.
     */
    private int titleLogoGonePaddingTop;

    public SQToolbar(Context context) {
        super(context);
        init(context, null);
    }

    public SQToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SQToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    /**
     * init default view and attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // With no attributes, the four child views are created with their defaults and stay
        // hidden until the public setters below show them.
        if (attrs == null) {
            ensureLogoView();
            ensureTitleView();
            ensureNavigationButton();
            ensureCloseButton();
            return;
        }
        // set keeps the resource id of each recognised attribute in the order it appears in attrs,
        // and resMap turns such an id back into the name the second switch tests.
        List<Integer> set = new ArrayList<>();
        SparseArray<String> resMap = new SparseArray<>(8);

        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            int nameResource = attrs.getAttributeNameResource(i);
            String name = attrs.getAttributeName(i);
            // Attributes are matched by name alone, and any name not listed falls to default and
            // is ignored.
            switch (name) {
                case "logo":
                    set.add(nameResource);
                    resMap.put(nameResource, "logo");
                    break;

                case "logoWidth":
                    set.add(nameResource);
                    resMap.put(nameResource, "logoWidth");
                    break;

                case "logoHeight":
                    set.add(nameResource);
                    resMap.put(nameResource, "logoHeight");
                    break;

                case "logoPaddingTop":
                    set.add(nameResource);
                    resMap.put(nameResource, "logoPaddingTop");
                    break;

                case "navigationIcon":
                    set.add(nameResource);
                    resMap.put(nameResource, "navigationIcon");
                    break;

                case "navigationIconSize":
                    set.add(nameResource);
                    resMap.put(nameResource, "navigationIconSize");
                    break;

                case "navigationIconPaddingTop":
                    set.add(nameResource);
                    resMap.put(nameResource, "navigationIconPaddingTop");
                    break;

                case "closeIcon":
                    set.add(nameResource);
                    resMap.put(nameResource, "closeIcon");
                    break;

                case "closeIconSize":
                    set.add(nameResource);
                    resMap.put(nameResource, "closeIconSize");
                    break;

                case "closeIconPaddingTop":
                    set.add(nameResource);
                    resMap.put(nameResource, "closeIconPaddingTop");
                    break;

                case "title":
                    set.add(nameResource);
                    resMap.put(nameResource, "title");
                    break;

                case "titleHeight":
                    set.add(nameResource);
                    resMap.put(nameResource, "titleHeight");
                    break;

                case "titleTextColor":
                    set.add(nameResource);
                    resMap.put(nameResource, "titleTextColor");
                    break;

                case "titleTextSize":
                    set.add(nameResource);
                    resMap.put(nameResource, "titleTextSize");
                    break;

                case "titleLogoPadding":
                    set.add(nameResource);
                    resMap.put(nameResource, "titleLogoPadding");
                    break;

                case "titleLogoGonePaddingTop":
                    set.add(nameResource);
                    resMap.put(nameResource, "titleLogoGonePaddingTop");
                    break;
                default:
                    break;
            }

        }

        // obtainStyledAttributes needs a plain int array, so the list is copied; position i in
        // attrArr is the same attribute as position i in set.
        int[] attrArr = new int[set.size()];
        for (int i = 0; i < set.size(); i++) {
            attrArr[i] = set.get(i);
        }

        // Only ids found in attrs are requested. Entries without a defined value are skipped by
        // the TypedArray, so getIndex maps each position back to its entry in set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, attrArr);
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            // For example, with attrs holding title then logo, set is [titleId, logoId]; if
            // getIndex returns 1, set gives logoId and resMap gives "logo".
            String s = resMap.get(set.get(typedArray.getIndex(i)));

            switch (s) {
                case "logo":
                    logo = typedArray.getDrawable(typedArray.getIndex(i));
                    break;
                case "logoWidth":
                    // getDimensionPixelSize converts dp or sp values to whole pixels, and the
                    // default applies only when the value is not a dimension.
                    logoWidth = typedArray.getDimensionPixelSize(typedArray.getIndex(i), LayoutParams.WRAP_CONTENT);
                    break;
                case "logoHeight":
                    logoHeight = typedArray.getDimensionPixelSize(typedArray.getIndex(i), LayoutParams.WRAP_CONTENT);
                    break;
                case "logoPaddingTop":
                    logoPaddingTop = typedArray.getDimensionPixelSize(typedArray.getIndex(i), 0);
                    break;
                case "navigationIcon":
                    navigationIcon = typedArray.getDrawable(typedArray.getIndex(i));
                    break;
                case "navigationIconSize":
                    navigationIconSize = typedArray.getDimensionPixelSize(typedArray.getIndex(i), LayoutParams.WRAP_CONTENT);
                    break;
                case "navigationIconPaddingTop":
                    navigationIconPaddingTop = typedArray.getDimensionPixelSize(typedArray.getIndex(i), 0);
                    break;
                case "closeIcon":
                    closeIcon = typedArray.getDrawable(typedArray.getIndex(i));
                    break;
                case "closeIconSize":
                    closeIconSize = typedArray.getDimensionPixelSize(typedArray.getIndex(i), LayoutParams.WRAP_CONTENT);
                    break;
                case "closeIconPaddingTop":
                    closeIconPaddingTop = typedArray.getDimensionPixelSize(typedArray.getIndex(i), 0);
                    break;
                case "title":
                    title = typedArray.getString(typedArray.getIndex(i));
                    break;
                case "titleHeight":
                    titleHeight = typedArray.getDimensionPixelSize(typedArray.getIndex(i), LayoutParams.WRAP_CONTENT);
                    break;
                case "titleTextColor":
                    titleTextColor = typedArray.getColor(typedArray.getIndex(i), Color.WHITE);
                    break;
                case "titleTextSize":
                    titleTextSize = typedArray.getDimensionPixelSize(typedArray.getIndex(i), -1);
                    break;
                case "titleLogoPadding":
                    titleLogoPadding = typedArray.getDimensionPixelSize(typedArray.getIndex(i), 0);
                    break;
                case "titleLogoGonePaddingTop":
                    titleLogoGonePaddingTop = typedArray.getDimensionPixelSize(typedArray.getIndex(i), 0);
                    break;
                default:
                    break;
            }
        }
        // The TypedArray is returned to the system here and must not be read after this point.
        typedArray.recycle();

        // The children are built only now, so their layout parameters take the sizes and margins
        // just read; showLogo and showTitle come after all four exist because each reads the other
        // view's visibility.
        ensureLogoView();
        ensureTitleView();
        ensureNavigationButton();
        ensureCloseButton();
        // At startup a part is shown only when XML gave it content: a logo drawable, a non-empty
        // title, or an icon.
        showLogo(logo != null);
        showTitle(!TextUtils.isEmpty(title));
        setNavigationEnabled(navigationIcon != null);
        setCloseEnabled(closeIcon != null);
    }

    /**
     * To initializes navigation button.
     */
    private void ensureNavigationButton() {
        // The null check lets the method run more than once while creating the button only on the
        // first call.
        if (navigationButton == null) {
            navigationButton = new ImageView(getContext());
            navigationButton.setId(ID_NAVIGATION_BUTTON);

            navigationButton.setImageDrawable(navigationIcon);
            // The button is square, navigationIconSize on each side, and ALIGN_PARENT_START
            // follows the layout direction.
            RelativeLayout.LayoutParams params = new LayoutParams(navigationIconSize, navigationIconSize);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = navigationIconPaddingTop;
            navigationButton.setLayoutParams(params);

            // The button starts hidden; init shows it only when a navigation icon was given, and
            // callers can change that through setNavigationEnabled.
            navigationButton.setVisibility(GONE);
            this.addView(navigationButton);
        }
    }

    /**
     * To initializes close button.
     */
    private void ensureCloseButton() {
        if (closeButton == null) {
            closeButton = new ImageView(getContext());
            closeButton.setId(ID_CLOSE_BUTTON);

            closeButton.setImageDrawable(closeIcon);
            LayoutParams params = new LayoutParams(closeIconSize, closeIconSize);
            // The close button mirrors the navigation button at the end edge, so the title margins
            // below are computed from both sizes.
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = closeIconPaddingTop;
            closeButton.setLayoutParams(params);

            closeButton.setVisibility(GONE);
            this.addView(closeButton);
        }
    }

    /**
     * To initializes logo.
     */
    private void ensureLogoView() {
        if (logoView == null) {
            logoView = new ImageView(getContext());
            logoView.setId(ID_LOGO_VIEW);

            logoView.setImageDrawable(logo);
            // CENTER_INSIDE scales a large logo down to fit logoWidth by logoHeight without
            // cropping, and leaves a smaller one unscaled.
            logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams params = new LayoutParams(logoWidth, logoHeight);
            // Only the horizontal position is set; RelativeLayout places the logo at the top by
            // default, and logoPaddingTop moves it down.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = logoPaddingTop;
            logoView.setLayoutParams(params);

            logoView.setVisibility(GONE);
            this.addView(logoView);
        }
    }

    /**
     * To initializes title.
     */
    private void ensureTitleView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setId(ID_TITLE_VIEW);

            // The title spans the full width, and its side margins are made equal in total on both
            // sides so the centred text stays centred in the toolbar.
            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // For example, with navigationIconSize 48, paddingStart 10, closeIconSize 40 and
            // paddingEnd 0, 58 beats 40, so leftMargin is 48 and rightMargin is 58; each side then
            // reserves 58 pixels. The paddings are read only at this point.
            if (navigationIconSize + getPaddingStart() > closeIconSize + getPaddingEnd()) {
                params.leftMargin = navigationIconSize;
                params.rightMargin = navigationIconSize + getPaddingStart() - getPaddingEnd();
            } else {
                params.leftMargin = closeIconSize + getPaddingEnd() - getPaddingStart();
                params.rightMargin = closeIconSize;
            }
            titleView.setLayoutParams(params);

            titleView.setGravity(Gravity.CENTER);
            // Turning off font padding drops the extra space above and below the glyphs, so
            // titleHeight and the top margins line up with the visible text.
            titleView.setIncludeFontPadding(false);
            titleView.setText(title);
            titleView.setTextColor(titleTextColor);
            if(titleTextSize != -1)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

            titleView.setVisibility(GONE);
            this.addView(titleView);
        }
    }

    /**
     * Show or hide this SQToolbar's navigation button.
     */
    public void setNavigationEnabled(boolean enabled) {
        // This needs no null check because every constructor builds navigationButton through init.
        navigationButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Register a callback to be invoked when this navigation button is clicked.
     */
    public void setNavigationListener(View.OnClickListener listener) {
        navigationButton.setOnClickListener(listener);
    }

    /**
     * Show or hide this SQToolbar's close button.
     */
    public void setCloseEnabled(boolean enabled) {
        closeButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Register a callback to be invoked when this close button is clicked.
     */
    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * Set the visible state of this SQToolbar's logo.
     */
    public void showLogo(boolean show) {
        // Hiding the logo uses GONE, so it takes no space and the title can move up to
        // titleLogoGonePaddingTop.
        logoView.setVisibility(show ? VISIBLE : GONE);
        // The title's current visibility is passed on, so a visible title is placed again to match
        // the new logo state.
        setupTitle(titleView.getVisibility() == VISIBLE, show);
    }

    /**
     * Set the visible state of this SQToolbar's title.
     */
    public void showTitle(boolean show) {
        titleView.setVisibility(show ? VISIBLE : GONE);
        setupTitle(show, logoView.getVisibility() == VISIBLE);
    }

    /**
     * When isShowTitle is false the rules are left unchanged and only set back. When both are
     * shown, the title sits below the logo with a gap of titleLogoPadding. When only the title is
     * shown, the BELOW rule is removed and titleLogoGonePaddingTop becomes its top margin.
     */
    private void setupTitle(boolean isShowTitle, boolean isShowLogo) {
        RelativeLayout.LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        if (isShowTitle) {
            if (isShowLogo) {
                // show logo and title
                params.addRule(BELOW, logoView.getId());
                params.topMargin = titleLogoPadding;
            } else {
                // only title
                params.removeRule(BELOW);
                params.topMargin = titleLogoGonePaddingTop;
            }
        }
        // Setting the parameters again asks for a new layout, so the changed rule and margin take
        // effect.
        titleView.setLayoutParams(params);
    }

    /**
     * Only the text changes: a title that was hidden at startup because it was empty stays hidden
     * until showTitle(true) is called, and the title field keeps its value from init.
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
