/*
 * Carries everything a CommonDialog needs: the texts for the title, title button, message and the
 * two buttons, the title button's size and colour, which buttons appear, and one listener for each
 * clickable part. Every field starts unset (null, 0 or 0f) and is filled only through setters. The
 * dialog therefore decides what an unset value means. Each listener is handed the CommonDialog
 * that was clicked.
 */
package com.cynono.face.recognition.dialog;

/**
 * CommonDialog 的显示参数
 */
public class DialogParams {

    /**
     * Which of confirm and cancel appear: one, the other or both. The field stays null until it is
     * set.
     */
    public enum ButtonType {
        ONLY_CONFIRM, ONLY_CANCEL, BOTH
    }

    /**
     * The title button, confirm and cancel each have their own listener type; all three receive
     * the clicked dialog.
     */
    public interface ITitleButtonClickListener {
        void onClickListener(CommonDialog dialog);
    }

    public interface IConfirmClickListener {
        void onClickListener(CommonDialog dialog);
    }

    public interface ICancelClickListener {
        void onClickListener(CommonDialog dialog);
    }

    private String title;
    private String titleButtonContent;
    /**
     * 0f until set.
     */
    private float titleButtonSize;
    /**
     * 0 means unset; colours are ARGB and so negative when opaque.
     */
    private int titleButtonColor;
    private String message;
    private String confirmContent;
    private String cancelContent;
    private ButtonType buttonType;
    private ITitleButtonClickListener titleButtonClickListener;
    private IConfirmClickListener confirmClickListener;
    private ICancelClickListener cancelClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleButtonContent() {
        return titleButtonContent;
    }

    public void setTitleButtonContent(String titleButtonContent) {
        this.titleButtonContent = titleButtonContent;
    }

    public float getTitleButtonSize() {
        return titleButtonSize;
    }

    public void setTitleButtonSize(float titleButtonSize) {
        this.titleButtonSize = titleButtonSize;
    }

    public int getTitleButtonColor() {
        return titleButtonColor;
    }

    public void setTitleButtonColor(int titleButtonColor) {
        // Pass a full ARGB int; 0xFF3366CC, for example, is negative as an int. Fully transparent
        // black is also 0 and so reads as unset.
        this.titleButtonColor = titleButtonColor;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getConfirmContent() {
        return confirmContent;
    }

    public void setConfirmContent(String confirmContent) {
        this.confirmContent = confirmContent;
    }

    public String getCancelContent() {
        return cancelContent;
    }

    public void setCancelContent(String cancelContent) {
        this.cancelContent = cancelContent;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public ITitleButtonClickListener getTitleButtonClickListener() {
        return titleButtonClickListener;
    }

    public void setTitleButtonClickListener(ITitleButtonClickListener titleButtonClickListener) {
        this.titleButtonClickListener = titleButtonClickListener;
    }

    public IConfirmClickListener getConfirmClickListener() {
        return confirmClickListener;
    }

    public void setConfirmClickListener(IConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public ICancelClickListener getCancelClickListener() {
        return cancelClickListener;
    }

    public void setCancelClickListener(ICancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }
}
