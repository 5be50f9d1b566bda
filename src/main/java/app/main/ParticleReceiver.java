/*
 * Turns particle broadcasts into calls on two optional callbacks that the owner assigns. Start and
 * fire actions build a Heart at the given or default coordinates and pass it to particleListener.
 * Stop and activity actions run stopAction.
 */
package app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Objects;

import app.particle.Heart;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/*
 * ローカルで何か起こった時に通知を受け取る箇所
 */
public final class ParticleReceiver extends BroadcastReceiver {

    public static final String TAG = ParticleReceiver.class.getSimpleName();

    public Function0<Unit> stopAction;
    public Function2<? super String, ? super Heart, Unit> particleListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // An intent with no action is logged and dropped, the same as an unknown action.
        if (action == null) {
            Log.w(TAG, "レシーバが登録されていません");
            return;
        }

        switch (action) {
            case "particleStart":
            case "particleFire": {

                String type = Objects.requireNonNull(intent.getAction());

                // particleFire gives shape 0 and particleStart gives shape 1; the action string
                // itself is passed on as the type.
                int shape = Objects.equals(intent.getAction(), "particleFire") ? 0 : 1;

                // 座標の指定が無い場合は既定の位置から発生させる
                double x = intent.getDoubleExtra("x", 160.0);
                // With no extras the Heart starts at (160, 510), and an x of 42.9 becomes 42 after
                // the int cast.
                double y = intent.getDoubleExtra("y", 510.0);

                Function2<? super String, ? super Heart, Unit> listener = particleListener;
                // Both callbacks stay null until assigned, so a broadcast that arrives earlier is
                // dropped without an error.
                if (listener != null) {
                    listener.invoke(type,
                        new Heart(0, shape, (int) x, (int) y,
                            0L, 0.0, 0, 0, 1.0, 1.0, 0.0, 10.0, false));
                }
                break;
            }

            // particleStop と particleActivity はどちらも同じ処理を行う
            case "particleActivity":
            case "particleStop": {
                Function0<Unit> stop = stopAction;
                if (stop != null) {
                    stop.invoke();
                }
                break;
            }
            default:
                Log.w(TAG, "レシーバが登録されていません");
                break;
        }
    }
}
