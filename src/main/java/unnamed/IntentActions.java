/*
 * Action strings for broadcast intents: the two platform screen-on and screen-off actions, plus
 * app-defined background, foreground and network-change actions. The fields are not final.
 */
package unnamed;

public class IntentActions
{
	public static String	screenOnAction			= "android.intent.action.SCREEN_ON";
	public static String	screenOffAction			= "android.intent.action.SCREEN_OFF";
	public static String	appBackgroundAction		= "com.obrilia.android.ACTION_APP_BRINGTO_BACKGROUND";
	public static String	appForegroundAction		= "com.obrilia.android.ACTION_APP_BRINGTO_FOREGROUND";
	public static String	networkChangeAction		= "com.obrilia.android.ACTION_NETWORK_CHANGE";
}
