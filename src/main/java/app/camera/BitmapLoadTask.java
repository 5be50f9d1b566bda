/*
 * Downloads one image over HTTP GET on a background thread and hands it to a listener on the UI
 * thread. doInBackground records any failure in error and returns null; onPostExecute then picks
 * onError or onSuccess from whether error is set.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("StaticFieldLeak")
public class  BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
  /**
   * リスナー
   */
  public Listener listener;
  /**
   * エラーがあった場合はセット
   */
  public Exception error;
  public void setOnListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public Bitmap doInBackground(String[] params) {
    String urlStr = params[0];
    Bitmap bmp = null;
    HttpURLConnection con=null;
    try {
      con = (HttpURLConnection)new URL(urlStr).openConnection();
      con.setReadTimeout(15000);
      con.setConnectTimeout(15000);
      con.setRequestMethod("GET");
      // Redirects are not followed, so a 301 or 302 reply fails the status check below and is
      // reported as an error.
      con.setInstanceFollowRedirects(false);
      con.connect();

      final int resp = con.getResponseCode();
      // Any status other than 200 is recorded and the body is never read.
      if(resp!=HttpURLConnection.HTTP_OK){
        error = new Exception("http response:"+resp);
        return null;
      }
      try (InputStream in = con.getInputStream()) {
        // A body that cannot be decoded yields null, which is reported through onError.
        bmp = BitmapFactory.decodeStream(in);
        if (bmp == null) error = new Exception("no image");
      }
    }catch (IOException e) {
      e.printStackTrace();
      error = e;
    }catch(Exception e){
      e.printStackTrace();
      error = e;
    }finally {
      // con stays null when the URL could not be built or opened.
      if(con!=null){
        con.disconnect();
      }
    }
    return bmp;
  }

  @Override
  public void onPostExecute(Bitmap bitmap) {
    // A recorded error takes precedence, so onSuccess is only ever given a decoded, non-null
    // bitmap.
    if(error!=null){
      if(listener!=null){
        listener.onError(error);
      }
    }else{
      if(listener!=null){
        listener.onSuccess(bitmap);
      }
    }
  }

  @Override
  public void onProgressUpdate(Void[] values) {
  }

  /**
   * イベントリスナー
   */
  public interface Listener{
    void onSuccess(Bitmap bitmap);
    void onError(Exception e);
  }
}
