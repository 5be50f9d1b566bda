package app.camera;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationTracker implements LocationListener{
  public Context context;
  /**
   * Both stay 0 until the first fix, indistinguishable from a real reading at 0,0.
   */
  public double latitude=0d;
  public double longitude=0d;
  public LocationManager locationManager;

  /**
   * The fields change only while start() has it registered for updates.
   */
  public LocationTracker(Context context){
    this.context=context;
    locationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * Registers for GPS updates; the location permission must be granted.
   */
  @SuppressWarnings("MissingPermission")
  public void start() {
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this);
  }

  public void stop() {
    locationManager.removeUpdates(this);
  }

  @Override
  public void onLocationChanged(Location location) {
    latitude=location.getLatitude();
    longitude=location.getLongitude();
  }

  /**
   * 未使用
   */
  public void onStatusChanged(String s, int i, Bundle bundle) {
  }

  /**
   * 未使用
   */
  public void onProviderEnabled(String s) {
  }

  /**
   * 未使用
   */
  public void onProviderDisabled(String s) {
  }
}
