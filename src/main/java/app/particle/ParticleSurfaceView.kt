/*
 * Owns a transparent SurfaceView layered above the window. Each time the surface is created it
 * starts a thread that runs this object's run method, and it stops and joins that thread when the
 * surface is destroyed. spawnParticle vibrates and adds a Heart with randomized values to the
 * shared particles list. run is empty here, so any drawing depends on a subclass override.
 */
package app.particle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Vibrator
import android.view.SurfaceHolder
import android.view.SurfaceView
import jp.draratro.soundar.nijimeguri.R
import java.util.Collections
import java.util.Date
import java.util.Timer
import java.util.concurrent.ThreadLocalRandom
import kotlin.math.PI

abstract class ParticleSurfaceView(
	private val context: Context,
	private val surfaceView: SurfaceView
) : SurfaceHolder.Callback, Runnable {
	
	companion object {
		private val tag = ParticleSurfaceView::class.java.simpleName
	}
	
	@JvmField val holder = surfaceView.holder
	private var thread: Thread? = null
	/**
	 * Written by the surface callbacks on the main thread and read by the render thread, hence
	 * volatile.
	 */
	@Volatile @JvmField var stopped = false
	private var heartCount = 0
	@JvmField var timer: Timer? = null
	// Spawned on the main thread and drawn and removed on the render thread.
	@JvmField val particles: MutableList<Heart> = Collections.synchronizedList(ArrayList<Heart>())
	@JvmField var heartBitmap: Bitmap? = null
	@JvmField var heartsBitmap: Bitmap? = null
	private var maxScale = 5.0f
	@JvmField val handler = Handler()
	
	init {
		holder.setFormat(PixelFormat.TRANSLUCENT)
		holder.addCallback(this)
		surfaceView.setZOrderOnTop(true)
	}
	
	override fun surfaceCreated(holder: SurfaceHolder) {
		heartBitmap = BitmapFactory.decodeResource(
			surfaceView.resources,
			R.drawable.heart
		)
		heartsBitmap = BitmapFactory.decodeResource(
			surfaceView.resources,
			R.drawable.hearts
		)
		thread = Thread(this)
		// Cleared before start because surfaceDestroyed leaves it true.
		stopped = false
		thread?.start()
	}
	
	override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
	}
	
	override fun surfaceDestroyed(holder: SurfaceHolder) {
		stopped = true
		// The surface may not be drawn on once this returns, so the render thread is let finish.
		thread?.join()
	}
	
	override fun run() {
	}
	
	fun spawnParticle(particleInfo: Heart) {
		val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
		vibrator.vibrate(100)
		++heartCount
		// The angle term lies within PI/2 ± PI/12, and a random 0.5 gives exactly PI/2. The later
		// random values fall in [1, maxScale), which is [1, 5), then in [-90, 90) and in [100,
		// 180).
		particles.add(
			Heart(
				heartCount,
				particleInfo.heartType,
				particleInfo.posX,
				particleInfo.posY,
				Date().time,
				PI / 2.0 + (ThreadLocalRandom.current().nextDouble() * 2.0 - 1.0) * (PI / 24) * 2.0,
				particleInfo.posX,
				particleInfo.posY,
				3.0,
				ThreadLocalRandom.current().nextDouble() * (maxScale - 1) + 1,
				ThreadLocalRandom.current().nextDouble() * 180 - 90,
				ThreadLocalRandom.current().nextDouble() * 80 + 100,
				particleInfo.dispose
			)
		)
	}
}
