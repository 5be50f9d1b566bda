package jp.draratro.soundar.nijimeguri.camera;

import b.d.b.e1;

/**
 * Keeps the listener that started the capture, and through it the activity.
 */
public class TakePictureCallback extends e1.l {

    public final TakePictureListener listener;

    /** Creates a {@link TakePictureCallback} with a given {@link TakePictureListener}. */
    public TakePictureCallback(TakePictureListener listener) {
        this.listener = listener;
    }

}
