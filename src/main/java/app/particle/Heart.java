/*
 * Holds one heart particle: its fixed identity and type, the launch values it starts from, and the
 * position the renderer writes back each frame. ParticleRenderer reads the launch fields to work
 * out offset, scale, rotation and fade. It stores posX and posY, and sets dispose once the
 * animation has ended so the heart is removed. equals and hashCode cover every field, including
 * the mutable ones, so a heart's hash changes whenever the renderer moves it.
 */
package app.particle;

public final class Heart {
  /**
   * ObjectID
   */
  public final int id;
  /**
   * 描画するハートの種類
   */
  public final int heartType;

  /**
   * 現在のX座標
   */
  public int posX;
  /**
   * 現在のy座標
   */
  public int posY;

  /**
   * Launch time in epoch milliseconds, compared with Date.getTime(); while it lies in the future,
   * the renderer skips the heart.
   */
  public long start;
  /**
   * Launch angle in radians; the renderer uses its cosine for the horizontal share of travel and
   * its sine for the vertical share.
   */
  public double rad;
  /**
   * Origin the travel offsets are added to.
   */
  public int defaultX;
  public int defaultY;
  /**
   * Ten times the starting scale; the renderer divides by 10, so 5 means 0.5.
   */
  public double beginScale;
  public double lastScale;
  /**
   * Rotation in degrees reached at the end, applied in proportion to progress.
   */
  public double lastAngle;
  /**
   * Multiplies the 20-unit travel distance scaled by progress.
   */
  public double speed;
  /**
   * Set to true by the renderer once progress reaches 1.
   */
  public boolean dispose;

  public Heart(int id, int heartType, int posX, int posY, long start,
               double rad, int defaultX, int defaultY, double beginScale,
               double lastScale, double lastAngle, double speed, boolean dispose) {
    this.id = id;
    this.heartType=heartType;
    this.posX = posX;
    this.posY = posY;
    this.start = start;
    this.rad = rad;
    this.defaultX = defaultX;
    this.defaultY = defaultY;
    this.beginScale = beginScale;
    this.lastScale = lastScale;
    this.lastAngle = lastAngle;
    this.speed = speed;
    this.dispose = dispose;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Heart)) return false;

    Heart heart = (Heart) o;

    if (id != heart.id) return false;
    if (heartType != heart.heartType) return false;
    if (posX != heart.posX) return false;
    if (posY != heart.posY) return false;
    if (start != heart.start) return false;
    // Double.compare treats NaN as equal to itself and tells 0.0 from -0.0, matching the
    // doubleToLongBits hashing below.
    if (Double.compare(heart.rad, rad) != 0) return false;
    if (defaultX != heart.defaultX) return false;
    if (defaultY != heart.defaultY) return false;
    if (Double.compare(heart.beginScale, beginScale) != 0) return false;
    if (Double.compare(heart.lastScale, lastScale) != 0) return false;
    if (Double.compare(heart.lastAngle, lastAngle) != 0) return false;
    if (Double.compare(heart.speed, speed) != 0) return false;
    return dispose == heart.dispose;
  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    // Each field is folded in with a multiplier of 31; long values first XOR their high half into
    // their low half.
    result = id;
    result = 31 * result + heartType;
    result = 31 * result + posX;
    result = 31 * result + posY;
    result = 31 * result + (int) (start ^ (start >>> 32));
    temp = Double.doubleToLongBits(rad);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + defaultX;
    result = 31 * result + defaultY;
    temp = Double.doubleToLongBits(beginScale);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(lastScale);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(lastAngle);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(speed);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (dispose ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "Heart(id=" + this.id + ", heartType=" + this.heartType + ", x=" + this.posX + ", y=" + this.posY + ", start=" + this.start + ", rad=" + this.rad + ", defaultX=" + this.defaultX + ", defaultY=" + this.defaultY + ", beginScale=" + this.beginScale + ", lastScale=" + this.lastScale + ", lastAngle=" + this.lastAngle + ", speed=" + this.speed + ", dispose=" + this.dispose + ")";
  }
}
