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

	public void login(JobCallback callback, String phone, String password, int role, String device, String registrationId, String url) {
		String params = form("phone", phone, "password", password, "role", role, "device", device, "registrationId", registrationId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void getCode(JobCallback callback, String phone, int type, String url) {
		String params = form("phone", phone, "type", type);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void forgetPassword(JobCallback callback, String phone, String code, String password, String url) {
		String params = form("phone", phone, "code", code, "password", password);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void modifyPassword(JobCallback callback, String userId, String oldPassword, String newPassword, String againPassword, String url) {
		String params = form("userId", userId, "oldPassword", oldPassword, "newPassword", newPassword, "againPassword", againPassword);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void logOUt(JobCallback callback, int userId, String url) {
		String params = form("userId", userId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void getUserInfo(JobCallback callback, String userId, String url) {
		String params = form("userId", userId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void feadBack(JobCallback callback, int userId, String content, String url) {
		String params = form("userId", userId, "content", content);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void updateVersion(JobCallback callback, String version, String url) {
		String params = form("version", version);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void getCarType(JobCallback callback, String url) {
		String params = form();
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void viewCar(JobCallback callback, int page, String start, String end, String weight, String carType, String carLength, int type, String url) {
		String params = form("page", page, "start", start, "end", end, "weight", weight, "carType", carType, "carLength", carLength, "type", type);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void carInfo(JobCallback callback, int userId, int driverId, double lat, double lng, String url) {
		String params = form("userId", userId, "driverId", driverId, "lat", lat, "lng", lng);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void favOrCancelFav(JobCallback callback, int userId, int driverId, String url) {
		String params = form("userId", userId, "driverId", driverId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void favMine(JobCallback callback, String userId, int page, String url) {
		String params = form("userId", userId, "page", page);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void myGoodsList(JobCallback callback, int userId, int driverId, String url) {
		String params = form("userId", userId, "driverId", driverId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void pushGoods(JobCallback callback, int type, int userId, int driverId, int orderId, String url) {
		String params = form("type", type, "userId", userId, "driverId", driverId, "orderId", orderId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void pushGoods(JobCallback callback, int type, int userId, int orderId, String url) {
		String params = form("type", type, "userId", userId, "orderId", orderId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void getOrder(JobCallback callback, String userId, int page, String url) {
		String params = form("userId", userId, "page", page);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void rushOrderList(JobCallback callback, String userId, String orderId, int page, String url) {
		String params = form("userId", userId, "orderId", orderId, "page", page);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void selectDriver(JobCallback callback, String userId, String rushId, String price, String url) {
		String params = form("userId", userId, "rushId", rushId, "price", price);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void revokeSelectDriver(JobCallback callback, String userId, String orderId, String url) {
		String params = form("userId", userId, "orderId", orderId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void mallList(JobCallback callback, int page, String url) {
		String params = form("page", page);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void pointLog(JobCallback callback, int userId, int page, String url) {
		String params = form("userId", userId, "page", page);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void doExchange(JobCallback callback, int userId, int goodsId, String address, String phone, String name, String remark, String point, String num, String url) {
		String params = form("userId", userId, "goodsId", goodsId, "address", address, "phone", phone, "name", name, "remark", remark, "point", point, "num", num);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void exchangeLog(JobCallback callback, int userId, int page, String url) {
		String params = form("userId", userId, "page", page);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void invite(JobCallback callback, int userId, String phone, int type, String url) {
		String params = form("userId", userId, "phone", phone, "type", type);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void messageInfo(JobCallback callback, int userId, int messageId, String url) {
		String params = form("userId", userId, "messageId", messageId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void messageInfo(JobCallback callback, int messageId, String url) {
		String params = form("messageId", messageId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void setRead(JobCallback callback, int userId, int messageId, String url) {
		String params = form("userId", userId, "messageId", messageId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void delMyMessage(JobCallback callback, int userId, int messageId, String url) {
		String params = form("userId", userId, "messageId", messageId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void sysNoftification(JobCallback callback, int type, int page, String url) {
		String params = form("type", type, "page", page);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void myBankCard(JobCallback callback, String userId, int page, String url) {
		String params = form("userId", userId, "page", page);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void register(JobCallback callback, String phone, String code, String password, String inviteCode, String url) {
		String params = form("phone", phone, "code", code, "password", password, "inviteCode", inviteCode);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void publishGoods(JobCallback callback, int userId, String start_date, String pickup_addr, String pickup_fulladdr, String delivery_addr, String delivery_full_addr, String type, String weight, String car_type, String car_length, String acceptance_phone, String hope_price, String note, String driverIds, String url) {
		String params = form("userId", userId, "start_date", start_date, "pickup_addr", pickup_addr, "pickup_fulladdr", pickup_fulladdr, "delivery_addr", delivery_addr, "delivery_full_addr", delivery_full_addr, "type", type, "weight", weight, "car_type", car_type, "car_length", car_length, "acceptance_phone", acceptance_phone, "hope_price", hope_price, "note", note, "driverIds", driverIds);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void orderInfo(JobCallback callback, int userId, int orderId, String url) {
		String params = form("userId", userId, "orderId", orderId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void authenticateInfo(JobCallback callback, int userId, String url) {
		String params = form("userId", userId);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void authenticate(JobCallback callback, int userId, String realName, String cardNum, String orgName, String url) {
		String params = form("userId", userId, "realName", realName, "cardNum", cardNum, "orgName", orgName);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	public void addBankCard(JobCallback callback, int userId, String name, String cardNum, String url) {
		String params = form("userId", userId, "name", name, "cardNum", cardNum);
		AsyncQueue.getInstance().submitJob(new RequestManager2(callback, params, url));
	}

	private String form(Object... pairs) {
		StringBuilder builder = new StringBuilder();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				if (i > 0) {
					builder.append("&");
				}
				Object value = pairs[i + 1];
				builder.append(pairs[i]).append("=").append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return builder.toString();
	}
}
