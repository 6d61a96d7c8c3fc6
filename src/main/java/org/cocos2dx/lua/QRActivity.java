/*
 * Renders a QR code for the guild id passed in its intent extras and returns the saved file's path
 * to its caller. `onCreate` inflates its layout by resource name and reads the extras. It then
 * starts a background thread that writes a 200×200 JPEG, with the app launcher icon supplied as
 * the logo bitmap, into the app's files directory. On success it sets the result with a "filePath"
 * extra and finishes; on failure it does neither, and the activity stays open.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

public class QRActivity extends Activity {
	private LinearLayout qrLayout;
	private ImageView qrImage;
	public int callback = 0;
	private static QRActivity s_instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The worker thread sets the result through this static reference, which each `onCreate`
		// overwrites.
		s_instance = this;
		setContentView(Utility.getResIdByName(this,"layout","activity_qr"));
		qrLayout = findViewById(Utility.getResIdByName(this,"id","qrLayout"));
		qrImage = findViewById(Utility.getResIdByName(this,"id","qrImage"));
		Bundle bundle = this.getIntent().getExtras();
		bundle.getString("filename");
		final String guildId = bundle.getString("guildid");
		callback = bundle.getInt("callback");
		// The timestamp gives each image a distinct name, for example `<root>/qr_<millis>.jpg`.
		final String filePath =getFileRoot(this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
		new Thread(new Runnable() {		
			@Override
			public void run() {
				boolean isSucess = QRCodeUtil.createQRImage(guildId, 200, 200, BitmapFactory.decodeResource(AppActivity.getContext().getResources(),  Utility.getResIdByName(AppActivity.getInstance(), "mipmap", "ic_launcher")),filePath);
        
         		if(isSucess)
            {   
            		Intent intent = new Intent();
            		intent.putExtra("filePath", filePath);
            		// Result code 0 equals `RESULT_CANCELED`, so the caller must read the
            		// "filePath" extra regardless of the code.
            		s_instance.setResult(0, intent);
            		QRActivity.this.finish();
             }
        }
    }).start();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
		}
		return super.onTouchEvent(event);
	}
	
	private String getFileRoot(Context context) {
		 // Uses the app-specific external directory when storage is mounted, and falls back to
		 // internal storage when it is not mounted or `getExternalFilesDir` returns null.
		 if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
	            File external = context.getExternalFilesDir(null);
	            if( external != null ) {
	                return external.getAbsolutePath();
	            }
	        }

	        return context.getFilesDir().getAbsolutePath();
    }	
}
