package jp.draratro.soundar.nijimeguri.camera;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button that dims while it is pressed. A disabled one shows no press.
 */
public class ImageButtonWithPress extends AppCompatImageButton {
    public boolean disabled = false;

    public ImageButtonWithPress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (!disabled) {
            setAlpha(pressed ? 0.5f : 1.0f);
        }
    }
}
