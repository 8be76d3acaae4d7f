package israel14.mobile.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * A form field that remembers whether the user has typed in it and shows its check result: the
 * error popup and a red underline, or a green underline when the value is accepted.
 */
public class CustomEditText extends AppCompatEditText {

    private static final int COLOR_OK = 0xFF4CAF50;
    private static final int COLOR_ERROR = 0xFFF44336;

    private boolean modified;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added before any caller's watcher, so the caller already sees the first keystroke as
        // an edit. Text set while the field has no focus (e.g. restored state) is not an edit.
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (hasFocus()) {
                    modified = true;
                }
            }
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public boolean isModified() {
        return modified;
    }

    public boolean hasError() {
        return getError() != null;
    }

    public void setError(int resId) {
        setError(getContext().getString(resId));
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        super.setError(error, icon);
        setSupportBackgroundTintList(error != null ? ColorStateList.valueOf(COLOR_ERROR) : null);
    }

    public void setSuccess() {
        setError(null);
        setSupportBackgroundTintList(ColorStateList.valueOf(COLOR_OK));
    }
}
