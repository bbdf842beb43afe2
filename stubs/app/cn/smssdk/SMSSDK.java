// Stand-in for the Mob SMS SDK's cn.smssdk.SMSSDK (not served by any registry): no SMS is sent; the code is
// printed to System.out, checked on submit, and the handlers hear of both off the main thread.
package cn.smssdk;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final HashMap<String, String> codes = new HashMap<String, String>();

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + new Random().nextInt(9000));
		synchronized (codes) {
			codes.put(country + phone, code);
		}
		System.out.println("SMS code for " + phone + ": " + code);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		boolean ok;
		synchronized (codes) {
			// This stub checks the code locally against the last one made for this country and
			// phone, whereas the real SDK checks it with its online service.
			ok = code != null && code.equals(codes.get(country + phone));
		}
		if (ok) {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
		}
	}

	private static void afterEvent(final int event, final int result, final Object data) {
		new Thread() {
			@Override
			public void run() {
				for (EventHandler h : handlers) {
					h.afterEvent(event, result, data);
				}
			}
		}.start();
	}
}
