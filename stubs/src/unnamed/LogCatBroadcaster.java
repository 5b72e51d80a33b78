// Stand-in for the IDE's log forwarder, which is not to be had here: it sends the app's log
// to the IDE that built it. Nothing listens here, so start() does nothing.
package unnamed;

import android.content.Context;

public class LogCatBroadcaster {

	public static void start(Context context) {
	}
}
