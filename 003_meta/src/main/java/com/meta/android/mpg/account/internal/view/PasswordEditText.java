/*
 * Provides a password field whose trailing compound drawable acts as a toggle between masked and
 * plain text. A touch landing in the icon's horizontal span flips passwordVisible, which drives
 * both the input type and which of two icons is drawn; other touches go to the normal EditText
 * handling. The flag is saved and restored with the view's instance state through PwdSavedState,
 * and restoring re-applies the input type and icon so the field matches it. The field starts
 * masked, showing the hide icon.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ScreenUtils;

/**
 * 密码输入框，可以切换密码可见性
 */
public class PasswordEditText extends EditText {

    @DrawableRes
    private final int hideIconRes = ResourceUtil.getDrawableId("mpg_icon_pwd_hide");
    @DrawableRes
    private final int showIconRes = ResourceUtil.getDrawableId("mpg_icon_pwd_show");

    /**
     * False means masked; it selects both the input type and the icon, so all three must change
     * together.
     */
    private boolean passwordVisible;

    /**
     * Drawable last set as the right-hand icon; when null, onTouchEvent skips icon hit-testing and
     * behaves like a plain EditText.
     */
    private Drawable currentIcon;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The show icon is drawn while the text is visible and the hide icon while it is masked; the
     * shown callers always pass true.
     */
    private void updateIcon(boolean show) {

        if (show) {
            Drawable drawable;
            if (passwordVisible) {
                drawable = ContextCompat.getDrawable(getContext(), showIconRes);
            } else {
                drawable = ContextCompat.getDrawable(getContext(), hideIconRes);
            }
            // Intrinsic bounds give the drawable its size, which onTouchEvent later reads to
            // locate the icon's left edge.
            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            currentIcon = drawable;
        } else {
            currentIcon = null;
        }
    }

    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        updateInputType(passwordVisible);
        updateIcon(true);
    }

    /**
     * The selection call afterwards places the cursor after the last character once the input type
     * has changed.
     */
    private void updateInputType(boolean show) {
        if (show) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        setSelection(getText().length());
    }

    public void init() {
        setCompoundDrawablePadding(ScreenUtils.dpToPx(getContext(), 2.0F));
        // passwordVisible defaults to false, so the field starts masked and updateIcon picks the
        // hide icon.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        updateIcon(true);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superParcelable = super.onSaveInstanceState();
        return new PwdSavedState(superParcelable, passwordVisible);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state produced by onSaveInstanceState here; any other Parcelable would fail
        // this cast.
        PwdSavedState ss = (PwdSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.passwordVisible = ss.isPasswordVisible();
        updateInputType(this.passwordVisible);
        updateIcon(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentIcon == null) {
            return super.onTouchEvent(event);
        }
        Rect bounds = currentIcon.getBounds();
        int x = (int) event.getX();
        // The hit area is the rightmost icon-wide strip: a 600 px wide field with a 48 px icon
        // toggles for x from 552 upward.
        int leftIcon = getWidth() - bounds.width();
        LogUtils.i(new Object[]{"x:" + x + ">>leftIcon:" + leftIcon});
        // A touch on the trailing icon toggles visibility instead of moving the cursor
        if (x >= leftIcon) {
            togglePasswordVisibility();
            // Returning false on ACTION_DOWN means the rest of the gesture is not delivered to
            // this view, so one tap toggles once; the event is marked as a cancel first.
            event.setAction(MotionEvent.ACTION_CANCEL);
            return false;
        }

        return super.onTouchEvent(event);
    }

    protected static class PwdSavedState extends BaseSavedState {

        private final boolean passwordVisible;

        private PwdSavedState(Parcelable superState, boolean passwordVisible) {
            super(superState);
            this.passwordVisible = passwordVisible;
        }

        private PwdSavedState(Parcel source) {
            super(source);
            // Must read in the same order writeToParcel writes: superclass data first, then one
            // byte where any nonzero value means visible.
            this.passwordVisible = source.readByte() != 0;
        }

        public boolean isPasswordVisible() {
            return passwordVisible;
        }

        /**
         * Lets the framework rebuild the state from a Parcel through the private Parcel
         * constructor.
         */
        public static final Creator<PwdSavedState> CREATOR = new Creator<PwdSavedState>() {
            @Override
            public PwdSavedState createFromParcel(Parcel source) {
                return new PwdSavedState(source);
            }

            @Override
            public PwdSavedState[] newArray(int size) {
                return new PwdSavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (this.passwordVisible ? 1 : 0));
        }
    }

}
