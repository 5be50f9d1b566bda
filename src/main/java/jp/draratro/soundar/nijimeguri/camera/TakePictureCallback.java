package jp.draratro.soundar.nijimeguri.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import b.d.b.e1;
import b.d.b.s1;

import jp.draratro.soundar.nijimeguri.R;

/**
 * Keeps the listener that started the capture, and through it the activity. The captured photo gets
 * what the screen shows over the preview (the character as placed, without its frame, and the
 * logos) and is saved as a JPEG in the photos folder; the library button's thumbnail then shows it.
 */
public class TakePictureCallback extends e1.l {

    public final TakePictureListener listener;

    /** Creates a {@link TakePictureCallback} with a given {@link TakePictureListener}. */
    public TakePictureCallback(TakePictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCaptureSuccess(s1 image, int rotationDegrees) {
        CameraActivity activity = listener.activity;
        Bitmap captured = CameraActivity.imageToBitmap(activity, image);
        image.close();
        if (captured == null) {
            onError(0, "the captured image cannot be read", null);
            return;
        }
        Bitmap photo = captured.copy(Bitmap.Config.ARGB_8888, true);
        captured.recycle();

        // Screen coordinates over the preview map onto the photo by the two sizes.
        Canvas canvas = new Canvas(photo);
        canvas.scale((float) photo.getWidth() / activity.previewView.getWidth(),
                (float) photo.getHeight() / activity.previewView.getHeight());
        ImageView character = activity.findViewById(R.id.character);
        if (activity.characterBitmap != null && character.getVisibility() == View.VISIBLE) {
            drawOver(canvas, activity.characterBitmap, character);
        }
        for (ImageView logo : new ImageView[] {activity.logoLeftTopView, activity.logoRightTopView}) {
            if (logo.getDrawable() instanceof BitmapDrawable) {
                drawOver(canvas, ((BitmapDrawable) logo.getDrawable()).getBitmap(), logo);
            }
        }

        File directory = CameraActivity.photosDirectory();
        directory.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        try (FileOutputStream out = new FileOutputStream(new File(directory, name))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            onError(0, e.getMessage(), e);
            return;
        } finally {
            photo.recycle();
        }
        activity.runOnUiThread(activity::loadLastPhotoThumbnail);
    }

    @Override
    public void onError(int imageCaptureError, String message, Throwable cause) {
        CameraActivity activity = listener.activity;
        activity.runOnUiThread(() -> Toast.makeText(activity, "写真を保存できませんでした/" + message, Toast.LENGTH_LONG).show());
    }

    /** Draws a bitmap where the view shows it, turned as the view is. */
    private static void drawOver(Canvas canvas, Bitmap bitmap, View view) {
        RectF bounds = new RectF(view.getX(), view.getY(), view.getX() + view.getWidth(), view.getY() + view.getHeight());
        canvas.save();
        canvas.rotate(view.getRotation(), bounds.centerX(), bounds.centerY());
        canvas.drawBitmap(bitmap, null, bounds, null);
        canvas.restore();
    }
}
