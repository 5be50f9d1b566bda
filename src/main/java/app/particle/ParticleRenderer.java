/*
 * Runs a drawing loop on the view's surface that animates every heart over 2000 ms from its start
 * time. Each frame clears the canvas, moves each heart along a thrown arc that falls under
 * gravity, scales, rotates and fades it, and then removes hearts whose animation has finished. The
 * loop runs until stopped is set or the surface can no longer be locked.
 */
package app.particle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Date;
import java.util.List;

public final class ParticleRenderer extends ParticleSurfaceView implements SurfaceHolder.Callback, Runnable {


    public ParticleRenderer(Context context, SurfaceView surface){
        super(context,surface);
    }

    /**
     * 更新ループ
     */
    @Override
    public void run() {
        // Both bitmaps are read once; if either is missing, the loop never starts.
        Bitmap heartBmp =heartBitmap;
        Bitmap heartsBmp =heartsBitmap;
        if(heartBmp==null||heartsBmp==null){
            return;
        }

        while (!stopped) {
            Canvas canvas;
            // One timestamp per frame, so every heart in the frame advances by the same clock.
            long now = new Date().getTime();


            if ((canvas = holder.lockCanvas()) != null) {
                //全消し
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                //生成したパーティクルを回す
                List<Heart> particleList = kotlin.collections.CollectionsKt.toList(this.particles);
                // Iterates over a copy, so the live list can change while the frame is drawn.
                for (Heart particle : particleList) {
                    int layer= particle.heartType;
                    Bitmap targetBmp=layer==0?heartBmp:heartsBmp;

                    int heartWidth= targetBmp.getWidth();
                    int heartHeight= targetBmp.getHeight();

                    long start =  particle.start;
                    double duration = 2000.0;
                    double deltaR = 20.0;


                    long diffN = now - start;

                    // Progress from 0 to 1: 500 ms after start gives 0.25, anything past 2000 ms
                    // gives 1, and a start in the future gives a negative value.
                    double xp = diffN > duration ? 1.0 : ((double) (diffN) / duration);
                    if(xp<0){
                        //表示タイミングになっていない
                        continue;
                    }

                    //実際はスケールを進行に伴って変更
                    double beginScale = particle.beginScale / 10.0;
                    double lastScale = particle.lastScale / 10.0;

                    // With beginScale 5 and lastScale 15, that is 0.5 and 1.5; at progress 0.5 the
                    // scale is 0.5 + 1.0 × 0.5 = 1.0.
                    float vScale = (float) (beginScale + (Math.abs(beginScale - lastScale) * xp));
                    double rad = particle.rad;
                    //X座標は速度*時間
                    double x_diff = particle.speed * (deltaR * xp);
                    //Y座標は速度*時間に重力による落下分を加えて計算
                    double y_diff = Math.sin(rad) * x_diff + Math.pow(deltaR * xp, 2) * -4.9;

                    double rotDeg = particle.lastAngle * xp;

                    Paint paintLocal = new Paint();
                    paintLocal.setFilterBitmap(true);
                    // Alpha falls from 100 to 0, for example 75 at progress 0.25.
                    paintLocal.setAlpha((int) (100 * (1.0 - xp)));

                    float halfWidth = (float) (targetBmp.getWidth() / 2.0);
                    float halfHeight = (float) (targetBmp.getHeight() / 2.0);
                    // A quarter of the bitmap size: an 80 px wide bitmap gives halfWidth 40 and
                    // offsetX 20.
                    float offsetX = halfWidth / 2;
                    float offsetY = halfHeight / 2;

                    // With speed 2, progress 0.5 and rad 0, x_diff is 20, so the heart sits 20 px
                    // right of defaultX, less the offset. y_diff is then -490, so posY moves 490
                    // px down the screen.
                    particle.posX = particle.defaultX + (int) (x_diff * Math.cos(rad)) - (int) (offsetX * beginScale);
                    particle.posY = particle.defaultY - (int) y_diff - (int) (offsetY * beginScale);


                    Matrix mat = new Matrix();
                    mat.preScale(vScale, vScale);
                    mat.postRotate((float) rotDeg, halfWidth, halfHeight);

                    // A new scaled and rotated bitmap is built for each heart on each frame.
                    Bitmap createBitmap = Bitmap.createBitmap(targetBmp, 0, 0, heartWidth, heartHeight, mat, true);

                    mat = new Matrix();
                    mat.setTranslate(particle.posX - offsetX * vScale, particle.posY - offsetY * vScale);

                    canvas.drawBitmap(createBitmap, mat , paintLocal);

                    // Finished hearts are only marked here, not removed, because the loop is still
                    // iterating.
                    if (xp >= 1.0) {
                        particle.dispose = true;
                    }
                }

                //Heartを回し表示させ終わったハートを削除
                for (Heart particle : kotlin.collections.CollectionsKt.toList(this.particles)) {
                    // Removal happens in a second pass over another copy, after every heart has
                    // been drawn.
                    if (particle.dispose) {
                        this.particles.remove(particle);
                    }
                }

                holder.unlockCanvasAndPost(canvas);
            } else {
                //surfaceNotFoundで削除
                this.stopped = false;
                // When the surface cannot be locked, all pending hearts are dropped and the loop
                // ends.
                this.particles.clear();
                break;
            }
            //1ms待機
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // An interrupt during the pause is rethrown unchecked, which ends the loop.
                throw sneakyThrow(e);
            }
        }

        return;
    }

    /**
     * 検査例外をラップせずにそのまま投げる
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception pass through without being declared or
        // wrapped.
        throw (T) thrown;
    }

}
