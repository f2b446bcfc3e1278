/*
 * Splash screen. It sets the shared PreferencesManager context and loads CustomFont first. Then it
 * either closes with a toast when CheckDevice rejects the device, or sleeps one second on a worker
 * thread, opens ActivityIntro and finishes.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.common.checkdevice.CheckDevice;

public class ActivityFront extends Activity


{
	@Override
	protected void
		onCreate(Bundle savedInstanceState)
	{
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PreferencesManager.context = getApplicationContext();
		new CustomFont(getApplicationContext());
		setContentView(R.layout.front);

		if (CheckDevice.isValidatedDevice() == false) {
			Toast.makeText(this, "*Failed, Checkdevice.isCertifiedDevice()", Toast.LENGTH_LONG).show();
			finish();
		} else {
			Thread splashTread = new Thread() {
				@Override
				public void
					run()
				{
					try {
						Thread.sleep(1000);
					} catch (Throwable e) {
					}

					Intent i = new Intent(ActivityFront.this, ActivityIntro.class);
					startActivity(i);
					finish();
				}
			};

			splashTread.start();
		}
	}

	@Override
	protected void
		onPause()
	{
		super.onPause();
	}

}
