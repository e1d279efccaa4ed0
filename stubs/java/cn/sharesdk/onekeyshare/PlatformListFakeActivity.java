// Stand-in for ShareSDK's platform chooser: only the button listener type is used.
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {

	public interface OnShareButtonClickListener {
		/** v.getTag() is the tapped Platform. */
		void onClick(View v, List<Object> checkedPlatforms);
	}
}
