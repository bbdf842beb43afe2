// Stand-in for the Mob SMS SDK's cn.smssdk.EventHandler (not served): what SMSSDK calls back.
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
