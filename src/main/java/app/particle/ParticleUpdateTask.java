/*
 * A timer task that, when it fires, posts its heart to the view's handler, so spawnParticle runs
 * on the handler's thread rather than the timer's thread.
 */
package app.particle;

import java.util.TimerTask;

public final class ParticleUpdateTask extends TimerTask {
  public final ParticleSurfaceView particleView;
  public final Heart heart;

  public ParticleUpdateTask(ParticleSurfaceView particleView,
                     Heart heart) {
    super();
    this.particleView = particleView;
    this.heart = heart;
  }
  @Override
  public void run() {
    this.particleView.handler.post(new Runnable() {
      @Override
      public final void run() {
        particleView.spawnParticle(heart);
      }
    });
  }
}
