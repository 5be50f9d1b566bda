package jp.draratro.soundar.nijimeguri.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The layer over the camera preview that holds the character image. The image is placed by ratios
 * of this view's size and can then be dragged by the user.
 */
public class ImageControllView extends FrameLayout {
    public ImageView limitedImageView;
    private float lastTouchX;
    private float lastTouchY;
    private boolean dragging;

    public ImageControllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Centres the image at (xRatio * width + offsetX, yRatio * height + offsetY) of this view and
     * shows it. For example, ratios 0.5 and 0.5 with no offsets put it in the middle.
     */
    public void setLimitedImageView(ImageView imageView, float xRatio, float yRatio, float offsetX, float offsetY) {
        limitedImageView = imageView;
        if (getWidth() == 0 || getHeight() == 0) {
            // The ratios need this view's size: place the image once it is laid out.
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                    removeOnLayoutChangeListener(this);
                    setLimitedImageView(imageView, xRatio, yRatio, offsetX, offsetY);
                }
            });
            return;
        }
        Drawable drawable = imageView.getDrawable();
        int imageWidth = drawable == null ? imageView.getWidth() : drawable.getIntrinsicWidth();
        int imageHeight = drawable == null ? imageView.getHeight() : drawable.getIntrinsicHeight();
        imageView.setX(getWidth() * xRatio + offsetX - imageWidth / 2f);
        imageView.setY(getHeight() * yRatio + offsetY - imageHeight / 2f);
        imageView.setVisibility(View.VISIBLE);
    }

    /** Turns the image with the on-screen controls. */
    public void setRotationOfImageView(int degrees) {
        if (limitedImageView != null) {
            limitedImageView.setRotation(degrees);
        }
    }

    /** A drag that starts on the image moves it by the same distance. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ImageView image = limitedImageView;
        if (image == null || image.getVisibility() != View.VISIBLE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = event.getX() >= image.getX() && event.getX() <= image.getX() + image.getWidth()
                        && event.getY() >= image.getY() && event.getY() <= image.getY() + image.getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    image.setX(image.getX() + event.getX() - lastTouchX);
                    image.setY(image.getY() + event.getY() - lastTouchY);
                }
                break;
            default:
                dragging = false;
                break;
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return dragging;
    }
}
