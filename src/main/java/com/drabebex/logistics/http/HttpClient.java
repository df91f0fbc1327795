/*
 * Turns each backend call into a form body and queues it. Every public method passes its url and
 * alternating field names and values to post, which encodes them with form and submits a
 * RequestManager2 job to the shared AsyncQueue. Nothing waits here; the outcome reaches the caller
 * only through the JobCallback. Field names are sent exactly as written, so renaming one changes
 * the request the server sees.
 */
package com.drabebex.logistics.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.drabebex.logistics.asyncjob.AsyncQueue;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.RequestManager2;

/**
 * The backend calls: each posts its arguments as a UTF-8 url-encoded form to the given url through the job queue.
 */
public class HttpClient {

	/**
	 * role is sent as its decimal text; a null registrationId goes out as an empty value, as form
	 * does for any null.
	 */
	public void login(JobCallback callback, String phone, String password, int role, String device, String registrationId, String url) {
		post(callback, url, "phone", phone, "password", password, "role", role, "device", device, "registrationId", registrationId);
	}

	public void getCode(JobCallback callback, String phone, int type, String url) {
		post(callback, url, "phone", phone, "type", type);
	}

	public void forgetPassword(JobCallback callback, String phone, String code, String password, String url) {
		post(callback, url, "phone", phone, "code", code, "password", password);
	}

	/**
	 * All three password fields are posted as given; nothing here checks that newPassword and
	 * againPassword match.
	 */
	public void modifyPassword(JobCallback callback, String userId, String oldPassword, String newPassword, String againPassword, String url) {
		post(callback, url, "userId", userId, "oldPassword", oldPassword, "newPassword", newPassword, "againPassword", againPassword);
	}

	/**
	 * Takes userId as an int, while getUserInfo takes it as a String; both reach the form as the
	 * same decimal text.
	 */
	public void logOut(JobCallback callback, int userId, String url) {
		post(callback, url, "userId", userId);
	}

	public void getUserInfo(JobCallback callback, String userId, String url) {
		post(callback, url, "userId", userId);
	}

	public void feadBack(JobCallback callback, int userId, String content, String url) {
		post(callback, url, "userId", userId, "content", content);
	}

	public void updateVersion(JobCallback callback, String version, String url) {
		post(callback, url, "version", version);
	}

	/**
	 * Posts an empty body, since no pairs are given and form then returns an empty string.
	 */
	public void getCarType(JobCallback callback, String url) {
		post(callback, url);
	}

	/**
	 * Null filter strings are sent as empty values rather than left out, so every field is always
	 * present in the body.
	 */
	public void viewCar(JobCallback callback, int page, String start, String end, String weight, String carType, String carLength, int type, String url) {
		post(callback, url, "page", page, "start", start, "end", end, "weight", weight, "carType", carType, "carLength", carLength, "type", type);
	}

	/**
	 * lat and lng go through Double.toString, so 31.5 stays 31.5 and a whole number such as 120
	 * becomes 120.0.
	 */
	public void carInfo(JobCallback callback, int userId, int driverId, double lat, double lng, String url) {
		post(callback, url, "userId", userId, "driverId", driverId, "lat", lat, "lng", lng);
	}

	public void favOrCancelFav(JobCallback callback, int userId, int driverId, String url) {
		post(callback, url, "userId", userId, "driverId", driverId);
	}

	public void favMine(JobCallback callback, String userId, int page, String url) {
		post(callback, url, "userId", userId, "page", page);
	}

	public void myGoodsList(JobCallback callback, int userId, int driverId, String url) {
		post(callback, url, "userId", userId, "driverId", driverId);
	}

	/**
	 * Overload that adds driverId; the shorter form below sends the same fields without it.
	 */
	public void pushGoods(JobCallback callback, int type, int userId, int driverId, int orderId, String url) {
		post(callback, url, "type", type, "userId", userId, "driverId", driverId, "orderId", orderId);
	}

	public void pushGoods(JobCallback callback, int type, int userId, int orderId, String url) {
		post(callback, url, "type", type, "userId", userId, "orderId", orderId);
	}

	public void getOrder(JobCallback callback, String userId, int page, String url) {
		post(callback, url, "userId", userId, "page", page);
	}

	public void rushOrderList(JobCallback callback, String userId, String orderId, int page, String url) {
		post(callback, url, "userId", userId, "orderId", orderId, "page", page);
	}

	public void selectDriver(JobCallback callback, String userId, String rushId, String price, String url) {
		post(callback, url, "userId", userId, "rushId", rushId, "price", price);
	}

	public void revokeSelectDriver(JobCallback callback, String userId, String orderId, String url) {
		post(callback, url, "userId", userId, "orderId", orderId);
	}

	public void mallList(JobCallback callback, int page, String url) {
		post(callback, url, "page", page);
	}

	public void pointLog(JobCallback callback, int userId, int page, String url) {
		post(callback, url, "userId", userId, "page", page);
	}

	/**
	 * point and num arrive as strings and are sent unchanged, so no numeric check happens before
	 * the post.
	 */
	public void doExchange(JobCallback callback, int userId, int goodsId, String address, String phone, String name, String remark, String point, String num, String url) {
		post(callback, url, "userId", userId, "goodsId", goodsId, "address", address, "phone", phone, "name", name, "remark", remark, "point", point, "num", num);
	}

	public void exchangeLog(JobCallback callback, int userId, int page, String url) {
		post(callback, url, "userId", userId, "page", page);
	}

	public void invite(JobCallback callback, int userId, String phone, int type, String url) {
		post(callback, url, "userId", userId, "phone", phone, "type", type);
	}

	public void messageInfo(JobCallback callback, int userId, int messageId, String url) {
		post(callback, url, "userId", userId, "messageId", messageId);
	}

	/**
	 * Overload without userId, for a lookup keyed only by messageId.
	 */
	public void messageInfo(JobCallback callback, int messageId, String url) {
		post(callback, url, "messageId", messageId);
	}

	public void setRead(JobCallback callback, int userId, int messageId, String url) {
		post(callback, url, "userId", userId, "messageId", messageId);
	}

	public void delMyMessage(JobCallback callback, int userId, int messageId, String url) {
		post(callback, url, "userId", userId, "messageId", messageId);
	}

	public void sysNotification(JobCallback callback, int type, int page, String url) {
		post(callback, url, "type", type, "page", page);
	}

	public void myBankCard(JobCallback callback, String userId, int page, String url) {
		post(callback, url, "userId", userId, "page", page);
	}

	public void register(JobCallback callback, String phone, String code, String password, String inviteCode, String url) {
		post(callback, url, "phone", phone, "code", code, "password", password, "inviteCode", inviteCode);
	}

	/**
	 * These fields keep the underscore names given here, unlike the camel-case names of other
	 * calls; driverIds is one string sent as a single field.
	 */
	public void publishGoods(JobCallback callback, int userId, String start_date, String pickup_addr, String pickup_fulladdr, String delivery_addr, String delivery_full_addr, String type, String weight, String car_type, String car_length, String acceptance_phone, String hope_price, String note, String driverIds, String url) {
		post(callback, url, "userId", userId, "start_date", start_date, "pickup_addr", pickup_addr, "pickup_fulladdr", pickup_fulladdr, "delivery_addr", delivery_addr, "delivery_full_addr", delivery_full_addr, "type", type, "weight", weight, "car_type", car_type, "car_length", car_length, "acceptance_phone", acceptance_phone, "hope_price", hope_price, "note", note, "driverIds", driverIds);
	}

	public void orderInfo(JobCallback callback, int userId, int orderId, String url) {
		post(callback, url, "userId", userId, "orderId", orderId);
	}

	public void authenticateInfo(JobCallback callback, int userId, String url) {
		post(callback, url, "userId", userId);
	}

	public void authenticate(JobCallback callback, int userId, String realName, String cardNum, String orgName, String url) {
		post(callback, url, "userId", userId, "realName", realName, "cardNum", cardNum, "orgName", orgName);
	}

	public void addBankCard(JobCallback callback, int userId, String name, String cardNum, String url) {
		post(callback, url, "userId", userId, "name", name, "cardNum", cardNum);
	}

	/**
	 * Returns at once; the job runs on the queue, and the callback is the only way its result
	 * comes back.
	 */
	private void post(JobCallback callback, String url, Object... pairs) {
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, form(pairs), url));
	}

	/**
	 * pairs must alternate name then value and have even length, since pairs[i + 1] is read for
	 * every even i. Only the values are URL-encoded: the pairs phone, a b, type, 2 give
	 * phone=a+b&type=2.
	 */
	private String form(Object... pairs) {
		StringBuilder builder = new StringBuilder();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				// The separator goes before every pair but the first, so no leading or trailing
				// ampersand appears.
				if (i > 0) {
					builder.append("&");
				}
				Object value = pairs[i + 1];
				// A null value becomes an empty string, so the name is still sent with nothing
				// after the equals sign.
				builder.append(pairs[i]).append("=").append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
		return builder.toString();
	}
}
