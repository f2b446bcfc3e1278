package co.kr.cynelix.cowontwit;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's rule for service intents as the platform applies it: implicit intents are refused
 * only for apps targeting Lollipop or later (this app targets SDK 8 and starts TwitService by its
 * action). Robolectric refuses them for every app.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PlatformContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
