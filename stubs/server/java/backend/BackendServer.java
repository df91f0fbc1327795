// Stand-in for the freight platform's server (www.logistics.example and its other names, port 8888), for the
// tests and README's start command: state in memory, seeded from stubs/server/seed.json; every answer is computed
// from the request and that state.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer implements HttpHandler {

	private static final String HOST = "http://www.logistics.example:8888";
	private static BackendServer running;

	private final Random random = new Random();
	private JsonObject seed;
	private List<JsonObject> owners, drivers, notices, mall, pointLogs, orders, rushes, messages, pushes, favs, invites,
			feedbacks, cards, exchanges;
	private Map<String, String> codes;
	private Map<String, byte[]> files;
	private Map<String, String> q;
	private Map<String, byte[]> parts;
	private int nextId;
	private boolean remote;

	/**
	 * Starts the server once per JVM. When 8888 is already taken (by this server loaded in another class loader, e.g. another
	 * Robolectric sandbox), the instance drives that server's state through its _test/ paths.
	 */
	public static synchronized BackendServer start() {
		if (running == null) {
			BackendServer server = new BackendServer();
			server.reset();
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8888), 50);
				http.createContext("/", server);
				http.start();
			} catch (BindException e) {
				server.remote = true;
			} catch (IOException e) {
				throw new IllegalStateException("cannot listen on 127.0.0.1:8888", e);
			}
			running = server;
		}
		return running;
	}

	public static void main(String[] args) {
		System.out.println(start().remote ? "127.0.0.1:8888 is taken already" : "Backend stand-in listening on http://127.0.0.1:8888 (" + HOST + ")");
	}

	public synchronized void reset() {
		if (remote) {
			control("reset");
			return;
		}
		File seedFile = new File(System.getProperty("backend.seed", "stubs/server/seed.json")).getAbsoluteFile();
		files = new HashMap<>();
		try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(in, JsonObject.class);
			// The seed's images are plain placeholders in upload/ beside it, served like uploaded heads.
			for (File image : new File(seedFile.getParentFile(), "upload").listFiles()) {
				files.put(image.getName(), Files.readAllBytes(image.toPath()));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		owners = seeded("owners");
		drivers = seeded("drivers");
		notices = seeded("notices");
		mall = seeded("mall");
		pointLogs = seeded("pointLogs");
		orders = new ArrayList<>();
		rushes = new ArrayList<>();
		messages = new ArrayList<>();
		pushes = new ArrayList<>();
		favs = new ArrayList<>();
		invites = new ArrayList<>();
		feedbacks = new ArrayList<>();
		cards = new ArrayList<>();
		exchanges = new ArrayList<>();
		codes = new HashMap<>();
		nextId = 1000;
	}

	public synchronized String lastCode(String phone, int type) {
		return remote ? control("lastCode?phone=" + phone + "&type=" + type) : codes.get(phone + "#" + type);
	}

	private String control(String command) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8888/_test/" + command).openConnection();
			JsonObject answer = new Gson().fromJson(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8), JsonObject.class);
			return answer.has("code") ? str(answer, "code") : null;
		} catch (IOException e) {
			throw new IllegalStateException("no backend on 127.0.0.1:8888", e);
		}
	}

	private List<JsonObject> seeded(String key) {
		List<JsonObject> list = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			JsonObject o = e.getAsJsonObject();
			o.addProperty("at", now - num(o, "minutesAgo") * 60000L);
			list.add(o);
		}
		return list;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
		String contentType = "application/json;charset=UTF-8";
		int status = 200;
		byte[] out;
		synchronized (this) {
			if (path.startsWith("upload/") && files.containsKey(path.substring(7))) {
				out = files.get(path.substring(7));
				contentType = path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				q = new HashMap<>();
				parts = new HashMap<>();
				form(ex.getRequestURI().getRawQuery());
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (type.startsWith("multipart/") && m.find()) {
					multipart(body, m.group(1));
				} else {
					form(new String(body, StandardCharsets.UTF_8));
				}
				JsonObject answer = answer(path);
				if (answer == null) {
					status = 404;
					answer = no("接口不存在");
				}
				out = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private JsonObject answer(String path) {
		JsonObject u = find(owners, "id", n("userId"));
		long now = System.currentTimeMillis();
		switch (path) {
		case "basedata/sendCheckCode": {
			String phone = s("phone");
			if (!phone.matches("1\\d{10}")) return no("手机号码格式不正确");
			if (n("type") == 1 && registered(phone)) return no("该手机号已注册");
			if (n("type") == 2 && find(owners, "phone", phone) == null) return no("该手机号未注册");
			if (n("type") != 1 && n("type") != 2) return no("验证码类型有误");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone + "#" + n("type"), code);
			System.out.println("[SMS] to " + phone + " (type " + n("type") + "): code " + code);
			return ok("验证码已发送");
		}
		case "user/signUp": {
			String phone = s("phone");
			if (!phone.matches("1\\d{10}")) return no("手机号码格式不正确");
			if (!s("code").equals(lastCode(phone, 1))) return no("验证码错误");
			if (registered(phone)) return no("该手机号已注册");
			if (!s("password").matches("[A-Za-z0-9]{6,15}")) return no("密码须为6-15位字母或数字");
			JsonObject user = o("id", ++nextId, "phone", phone, "password", s("password"), "name", "", "point", 0,
					"finishCount", 0, "evaluation", "100.00%", "level", 0, "image", "", "personStatus", 0, "companyStatus", 0,
					"inviteCode", s("inviteCode"), "at", now);
			owners.add(user);
			return login(user, "注册成功");
		}
		case "user/signIn": {
			JsonObject user = find(owners, "phone", s("phone"));
			if (user == null) return no("该手机号未注册");
			if (!str(user, "password").equals(s("password"))) return no("密码错误");
			user.addProperty("device", s("device"));
			user.addProperty("registrationId", s("registrationId"));
			return login(user, "登录成功");
		}
		case "user/signOut":
			if (u == null) return no("用户不存在");
			u.remove("registrationId");
			return ok("已退出登录");
		case "user/noPwd": {
			JsonObject user = find(owners, "phone", s("phone"));
			if (user == null) return no("该手机号未注册");
			if (!s("code").equals(lastCode(s("phone"), 2))) return no("验证码错误");
			if (!s("password").matches("[A-Za-z0-9]{6,15}")) return no("密码须为6-15位字母或数字");
			user.addProperty("password", s("password"));
			return ok("密码已重置");
		}
		case "user/havePwd":
			if (u == null) return no("用户不存在");
			if (!str(u, "password").equals(s("oldPassword"))) return no("原密码错误");
			if (!s("newPassword").equals(s("againPassword"))) return no("两次输入的密码不一致");
			if (!s("newPassword").matches("[A-Za-z0-9]{6,15}")) return no("密码须为6-15位字母或数字");
			u.addProperty("password", s("newPassword"));
			return ok("密码修改成功");
		case "user/userInfo": {
			if (u == null) return o("suc", 0, "mes", "用户不存在");
			JsonObject info = cp(u, "phone name finishCount memPoint:point evaluation image userLevel:level personStatus companyStatus companyName");
			boolean unread = messages.stream().anyMatch(m -> num(m, "userId") == num(u, "id") && num(m, "status") == 0);
			return put(info, "suc", 1, "status", certified(u), "haveMessage", unread ? 1 : 0);
		}
		case "user/feedback":
			if (u == null) return no("请先登录");
			if (s("content").trim().isEmpty()) return no("请输入反馈内容");
			feedbacks.add(o("userId", num(u, "id"), "content", s("content"), "at", now));
			return ok("感谢您的反馈");
		case "user/invite":
			if (u == null) return no("请先登录");
			if (!s("phone").matches("1\\d{10}")) return no("手机号码格式不正确");
			if (registered(s("phone"))) return no("该号码已注册");
			if (find(invites, "phone", s("phone")) != null) return no("该号码已被邀请");
			invites.add(o("userId", num(u, "id"), "phone", s("phone"), "type", n("type"), "at", now));
			System.out.println("[SMS] to " + s("phone") + ": invitation from " + str(u, "phone"));
			return ok("邀请成功");
		case "user/memPoint/mine":
			if (u == null) return no("请先登录");
			return put(ok(""), "page", page(mine(pointLogs, u), m -> cp(m, "type point createDate:at")));
		case "user/carousel":
			return put(ok(""), "list", array(seed.getAsJsonArray("banners"), b -> b));
		case "basedata/goodsType":
			return put(ok(""), "goodsType", array(seed.getAsJsonArray("goodsTypes"), v -> o("name", v.getAsString())));
		case "basedata/weight":
			return put(ok(""), "weightList", array(seed.getAsJsonArray("weights"), v -> o("weight", v.getAsString())));
		case "basedata/carType":
			return put(ok(""), "carType", array(seed.getAsJsonArray("carTypes"), v -> o("type", v.getAsString())));
		case "basedata/carLength":
			return put(ok(""), "carLength", array(seed.getAsJsonArray("carLengths"), v -> o("length", v.getAsString())));
		case "basedata/version": {
			JsonObject v = seed.getAsJsonObject("version");
			boolean older = older(s("version"), str(v, "latest"));
			return put(ok(older ? "发现新版本" : "当前已是最新版本"), "isUpdate", older ? 1 : 0, "version", str(v, "latest"), "addr", older ? str(v, "addr") : null);
		}
		case "basedata/sysMessage":
			return put(ok(""), "page", page(reversed(where(notices, m -> n("type") == 0 || num(m, "type") == n("type"))),
					m -> cp(m, "id title message:title send_time:at createDate:at")));
		case "basedata/sysMessage/info": {
			JsonObject m = find(notices, "id", n("messageId"));
			if (m == null) return o("suc", 0, "mes", "消息不存在");
			return o("suc", 1, "message", cp(m, "message:title content createDate:at send_time:at"));
		}
		case "user/message/mine":
			if (u == null) return no("请先登录");
			return put(ok(""), "page", page(mine(messages, u), m -> cp(m, "id orderId status title message start end createDate:at send_time:at")));
		case "user/message/info": {
			JsonObject m = find(mine(messages, u), "id", n("messageId"));
			if (m == null) return o("suc", 0, "mes", "消息不存在");
			return o("suc", 1, "message", cp(m, "message content:message createDate:at send_time:at"));
		}
		case "user/message/setRead":
		case "user/message/del": {
			JsonObject m = find(mine(messages, u), "id", n("messageId"));
			if (m == null) return no("消息不存在");
			if (path.endsWith("del")) {
				messages.remove(m);
				return ok("删除成功");
			}
			m.addProperty("status", "1");
			return ok("已读");
		}
		case "car/search":
		case "car/homeSearch": {
			List<JsonObject> found = where(drivers, d -> (s("start").isEmpty() || s("start").equals(str(d, "city")))
					&& (s("end").isEmpty() || d.getAsJsonArray("routes").contains(new JsonPrimitive(s("end"))))
					&& (s("carType").isEmpty() || s("carType").equals(str(d, "carType")))
					&& (s("carLength").isEmpty() || dbl(d, "carLength") == d("carLength"))
					&& (s("weight").isEmpty() || dbl(d, "load") >= d("weight")));
			return o("suc", 1, "page", page(found, d -> put(cp(d, "userId:id creater:id name phone car_no:carNo car_type:carType car_length:carLength "
					+ "car_image:carImage userLevel:level user_status:userStatus car_status:carStatus lat lng lastPointLat:lat lastPointLng:lng "
					+ "lastPointName:place"), "time", (now - num(d, "at")) / 60000)));
		}
		case "car/info": {
			JsonObject d = find(drivers, "id", n("driverId"));
			if (d == null) return no("司机不存在");
			long metres = Math.round(distance(d("lat"), d("lng"), dbl(d, "lat"), dbl(d, "lng")));
			return put(cp(d, "name imageUrl:head finishCount evaluation memPoint:point pointName:place gpsTime:at"), "suc", "1",
					"distance", String.valueOf(metres), "fav", fav(u, d) != null ? 1 : 0,
					"car", cp(d, "carNo carPhone:phone carType carLength weight:load carImage scalingCarImage:carImage"));
		}
		case "favorites/save":
		case "favorites/callOff": {
			JsonObject d = find(drivers, "id", n("driverId"));
			if (u == null) return no("请先登录");
			if (d == null) return no("司机不存在");
			JsonObject f = fav(u, d);
			if (path.endsWith("save")) {
				if (f != null) return no("已收藏该司机");
				favs.add(o("userId", num(u, "id"), "driverId", num(d, "id"), "at", now));
				return ok("收藏成功");
			}
			if (f == null) return no("未收藏该司机");
			favs.remove(f);
			return ok("已取消收藏");
		}
		case "favorites/mine":
			if (u == null) return no("请先登录");
			return put(ok(""), "page", page(mine(favs, u), f -> cp(find(drivers, "id", num(f, "driverId")), "id name phone car_no:carNo image_url:head userLevel:level")));
		case "goods/publish": {
			if (u == null) return no("请先登录");
			long start = date(s("start_date"));
			if (start < 0) return no("请选择装货日期");
			if (s("pickup_addr").isEmpty() || s("delivery_addr").isEmpty()) return no("请选择出发地和目的地");
			if (s("type").isEmpty()) return no("请选择货物类型");
			if (d("weight") <= 0) return no("请填写货物重量");
			JsonObject g = cp(toJson(q), "pickup_addr pickup_fulladdr delivery_addr delivery_full_addr type weight car_type car_length acceptance_phone note");
			put(g, "id", ++nextId, "orderId", ++nextId, "creater", num(u, "id"), "start_date", start, "hope_price", d("hope_price"),
					"weight_type", "吨", "status", 1, "driver", 0, "price", 0, "at", now);
			orders.add(g);
			int pushed = 0;
			for (String id : s("driverIds").split(",")) {
				JsonObject d = find(drivers, "id", id.trim());
				if (d != null && push(g, d)) pushed++;
			}
			return put(ok("发布成功"), "goodsId", num(g, "id"), "orderId", num(g, "orderId"), "pushCount", pushed);
		}
		case "goods/myGoodsList":
			if (u == null) return no("请先登录");
			return put(ok(""), "list", array(reversed(where(orders, g -> num(g, "creater") == num(u, "id") && num(g, "status") == 1)),
					g -> put(cp(g, "id order_id:orderId creater start_date create_date:at pickup_addr pickup_fulladdr delivery_addr delivery_full_addr "
							+ "type weight weight_type car_type car_length acceptance_phone hope_price note"), "ispush", pushed(g, n("driverId")) ? "1" : null)));
		case "goods/push": {
			JsonObject g = order(u);
			if (g == null) return no("货源不存在");
			if (num(g, "status") != 1) return no("该货源已选定司机");
			if (n("type") == 1) {
				JsonObject d = find(drivers, "id", n("driverId"));
				if (d == null) return no("司机不存在");
				return push(g, d) ? ok("推送成功") : no("已推送给该司机");
			}
			if (n("type") != 3) return no("推送类型有误");
			List<JsonObject> local = where(drivers, d -> str(d, "city").equals(str(g, "pickup_addr")));
			if (local.isEmpty()) return no("该线路暂无司机");
			local.forEach(d -> push(g, d));
			return ok("已通知" + local.size() + "位司机");
		}
		case "order/goodserPendingList":
			if (u == null) return o("suc", 0, "mes", "请先登录");
			return o("suc", 1, "page", page(reversed(where(orders, g -> num(g, "creater") == num(u, "id") && num(g, "status") != 0)),
					g -> put(cp(g, "orderId pickupAddr:pickup_addr deliveryAddr:delivery_addr type weight carType:car_type note status"),
							"start_date", String.valueOf(Math.max(0, (num(g, "start_date") - now) / 3600000)),
							"name", num(g, "status") == 2 ? str(find(drivers, "id", num(g, "driver")), "name") : null,
							"rushCount", where(rushes, r -> num(r, "orderId") == num(g, "orderId")).size())));
		case "order/rushOrderList": {
			JsonObject g = order(u);
			if (g == null) return o("suc", 0, "mes", "订单不存在");
			return o("suc", 1, "page", page(where(rushes, r -> num(r, "orderId") == num(g, "orderId")),
					r -> put(cp(find(drivers, "id", num(r, "driverId")), "driverId:id name phone car_image:carImage car_no:carNo car_type:carType "
							+ "car_length:carLength point_name:place lat lng userLevel:level user_status:userStatus car_status:carStatus"),
							"rushId", num(r, "id"), "status", num(r, "status"), "driverPrice", str(r, "price"), "create_date", num(r, "at"))));
		}
		case "order/selectDriver": {
			JsonObject r = find(rushes, "id", n("rushId"));
			JsonObject g = r == null ? null : find(orders, "orderId", num(r, "orderId"));
			if (u == null || g == null || num(g, "creater") != num(u, "id")) return no("抢单记录不存在");
			if (num(g, "status") != 1) return no("该订单已选择司机");
			if (d("price") <= 0) return no("请输入正确的价格");
			r.addProperty("status", 1);
			put(g, "status", 2, "driver", num(r, "driverId"), "price", d("price"));
			return ok("选择成功");
		}
		case "order/revokeSelectDriver": {
			JsonObject g = order(u);
			if (g == null) return no("订单不存在");
			if (num(g, "status") != 2) return no("该订单尚未选择司机");
			where(rushes, r -> num(r, "orderId") == num(g, "orderId")).forEach(r -> r.addProperty("status", 0));
			put(g, "status", 1, "driver", 0, "price", 0);
			return ok("撤销成功");
		}
		case "order/rush": {
			JsonObject d = find(drivers, "id", n("driverId"));
			JsonObject g = find(orders, "orderId", n("orderId"));
			if (d == null) return no("司机不存在");
			if (g == null) return no("订单不存在");
			if (num(g, "status") != 1) return no("该订单已选定司机");
			if (!where(rushes, r -> num(r, "orderId") == num(g, "orderId") && num(r, "driverId") == num(d, "id")).isEmpty()) return no("您已抢过该订单");
			if (d("price") <= 0) return no("请输入正确的价格");
			JsonObject r = o("id", ++nextId, "orderId", num(g, "orderId"), "driverId", num(d, "id"), "price", s("price"), "status", 0, "at", now);
			rushes.add(r);
			messages.add(o("id", ++nextId, "userId", num(g, "creater"), "orderId", num(g, "orderId"), "status", "0", "title", "新的抢单",
					"message", "司机" + str(d, "name") + "抢了您从" + str(g, "pickup_addr") + "到" + str(g, "delivery_addr") + "的货源，报价" + s("price") + "元",
					"start", str(g, "pickup_addr"), "end", str(g, "delivery_addr"), "at", now));
			return put(ok("抢单成功"), "rushId", num(r, "id"));
		}
		case "order/info": {
			JsonObject g = order(u);
			if (g == null) return no("订单不存在");
			JsonObject d = find(drivers, "id", num(g, "driver"));
			JsonObject info = put(cp(g, "id:orderId code:orderId note cargo_owner:creater driver status car_type car_length price hope_price pickup_addr "
					+ "pickup_fulladdr delivery_addr delivery_full_addr acceptance_phone type weight start_date"), "driver_phone", d == null ? null : str(d, "phone"));
			return put(ok(""), "order", info, "rushCount", where(rushes, r -> num(r, "orderId") == num(g, "orderId")).size(), "isEva", 0, "isMyEva", 0,
					"gps", d == null ? null : cp(d, "id creater:id lat lng point_name:place create_date:at"));
		}
		case "mall/list":
			return merge(ok(""), page(mall, m -> cp(m, "id goods_name goods_img point remark")));
		case "mall/doExchange": {
			JsonObject m = find(mall, "id", n("goodsId"));
			if (u == null) return no("请先登录");
			if (m == null) return no("商品不存在");
			if (n("num") < 1) return no("兑换数量有误");
			long cost = num(m, "point") * n("num");
			if (num(u, "point") < cost) return no("积分不足");
			u.addProperty("point", num(u, "point") - cost);
			exchanges.add(o("userId", num(u, "id"), "goods_name", str(m, "goods_name"), "point", cost, "num", n("num"), "address", s("address"),
					"phone", s("phone"), "name", s("name"), "remark", s("remark"), "at", now));
			pointLogs.add(o("userId", num(u, "id"), "type", "兑换" + str(m, "goods_name"), "point", -cost, "at", now));
			return put(ok("兑换成功"), "point", num(u, "point"));
		}
		case "mall/exchange":
			if (u == null) return no("请先登录");
			return merge(ok(""), page(mine(exchanges, u), e -> cp(e, "goods_name point create_date:at")));
		case "user/bankcard/mine":
			if (u == null) return no("请先登录");
			return put(ok(""), "page", page(mine(cards, u), c -> cp(c, "id name cardNum createDate:at")));
		case "user/bankcard/add":
			if (u == null) return no("请先登录");
			if (s("name").trim().isEmpty() || !s("cardNum").matches("\\d{12,19}")) return no("请填写持卡人姓名和正确的卡号");
			if (find(mine(cards, u), "cardNum", s("cardNum")) != null) return no("该银行卡已添加");
			cards.add(o("id", ++nextId, "userId", num(u, "id"), "name", s("name").trim(), "cardNum", s("cardNum"), "at", now));
			return ok("添加成功");
		case "user/authenticate/info":
			if (u == null) return no("请先登录");
			return put(ok(""), "info", cp(u, "personStatus name:realName IdNo:idNo companyName companyStatus"));
		case "user/authenticate": {
			if (u == null) return no("请先登录");
			boolean person = !s("realName").trim().isEmpty() && s("cardNum").matches("\\d{17}[\\dXx]");
			if (!person && s("orgName").trim().isEmpty()) return no("请填写真实姓名和正确的身份证号，或公司名称");
			if (person) put(u, "realName", s("realName").trim(), "idNo", s("cardNum"), "personStatus", 1);
			if (!s("orgName").trim().isEmpty()) put(u, "companyName", s("orgName").trim(), "companyStatus", 1);
			return ok("认证成功");
		}
		case "user/uploadHeadImg": {
			if (u == null) return no("用户不存在");
			byte[] image = parts.get("image");
			if (image == null || image.length == 0) return no("请选择图片");
			String name = "head" + num(u, "id") + "_" + (++nextId) + (s("image").toLowerCase().endsWith(".png") ? ".png" : ".jpg");
			files.put(name, image);
			u.addProperty("image", HOST + "/upload/" + name);
			return put(ok("上传成功"), "image", str(u, "image"));
		}
		case "_test/reset":
			reset();
			return ok("");
		case "_test/lastCode":
			return put(ok(""), "code", lastCode(s("phone"), n("type")));
		default:
			return null;
		}
	}

	private JsonObject login(JsonObject user, String mes) {
		return put(ok(mes), "userId", num(user, "id"), "name", str(user, "name"), "phone", str(user, "phone"), "status", certified(user),
				"point", num(user, "point"));
	}

	private int certified(JsonObject user) {
		return num(user, "personStatus") == 1 || num(user, "companyStatus") == 1 ? 1 : 0;
	}

	private boolean registered(String phone) {
		return find(owners, "phone", phone) != null || find(drivers, "phone", phone) != null;
	}

	private JsonObject order(JsonObject u) {
		JsonObject g = find(orders, "orderId", n("orderId"));
		return u == null || g == null || num(g, "creater") != num(u, "id") ? null : g;
	}

	private JsonObject fav(JsonObject u, JsonObject d) {
		return u == null ? null : where(favs, f -> num(f, "userId") == num(u, "id") && num(f, "driverId") == num(d, "id")).stream().findFirst().orElse(null);
	}

	private boolean pushed(JsonObject g, long driverId) {
		return !where(pushes, p -> num(p, "orderId") == num(g, "orderId") && num(p, "driverId") == driverId).isEmpty();
	}

	private boolean push(JsonObject g, JsonObject d) {
		if (pushed(g, num(d, "id"))) return false;
		pushes.add(o("orderId", num(g, "orderId"), "driverId", num(d, "id"), "at", System.currentTimeMillis()));
		return true;
	}

	private List<JsonObject> mine(List<JsonObject> list, JsonObject u) {
		return reversed(where(list, x -> u != null && num(x, "userId") == num(u, "id")));
	}

	// request values

	private String s(String key) {
		String v = q.get(key);
		return v == null ? "" : v;
	}

	private int n(String key) {
		try {
			return Integer.parseInt(s(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private double d(String key) {
		try {
			return Double.parseDouble(s(key).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void form(String text) throws IOException {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				boolean isFile = file.find();
				if (isFile) parts.put(name.group(1), data);
				q.put(name.group(1), isFile ? file.group(1) : new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int count; (count = in.read(buffer)) != -1;) out.write(buffer, 0, count);
		return out.toByteArray();
	}

	// values and records

	private static long date(String v) {
		if (v.matches("\\d{9,}")) return Long.parseLong(v);
		try {
			return new SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(v).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	private static boolean older(String sent, String latest) {
		String[] a = sent.split("\\."), b = latest.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) return x < y;
		}
		return false;
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static String str(JsonObject o, String key) {
		JsonElement v = o == null ? null : o.get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	private static long num(JsonObject o, String key) {
		try {
			return Math.round(Double.parseDouble(str(o, key)));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double dbl(JsonObject o, String key) {
		try {
			return Double.parseDouble(str(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonObject find(List<JsonObject> list, String key, Object value) {
		for (JsonObject o : list) {
			if (str(o, key).equals(String.valueOf(value))) return o;
		}
		return null;
	}

	private static List<JsonObject> where(List<JsonObject> list, Predicate<JsonObject> test) {
		return list.stream().filter(test).collect(Collectors.toList());
	}

	private static List<JsonObject> reversed(List<JsonObject> list) {
		List<JsonObject> copy = new ArrayList<>(list);
		Collections.reverse(copy);
		return copy;
	}

	private static <T> JsonArray array(Iterable<T> list, Function<T, JsonElement> map) {
		JsonArray array = new JsonArray();
		for (T e : list) array.add(map.apply(e));
		return array;
	}

	private JsonObject page(List<JsonObject> all, Function<JsonObject, JsonObject> map) {
		int p = Math.max(n("page"), 1), total = all.size(), pages = (total + 9) / 10;
		JsonArray content = new JsonArray();
		for (int i = (p - 1) * 10; i < Math.min(total, p * 10); i++) content.add(map.apply(all.get(i)));
		return o("content", content, "totalPages", pages, "totalElements", total, "last", p >= pages, "number", p, "size", 10);
	}

	private static JsonObject merge(JsonObject answer, JsonObject more) {
		for (Map.Entry<String, JsonElement> e : more.entrySet()) answer.add(e.getKey(), e.getValue());
		return answer;
	}

	/** Copies fields: "a b:c" takes a as a and c as b; absent fields are left out. */
	private static JsonObject cp(JsonObject src, String spec) {
		JsonObject o = new JsonObject();
		for (String field : spec.split(" ")) {
			String[] names = field.split(":");
			JsonElement v = src.get(names[names.length - 1]);
			if (v != null && !v.isJsonNull()) o.add(names[0], v);
		}
		return o;
	}

	private static JsonObject toJson(Map<String, String> map) {
		JsonObject o = new JsonObject();
		map.forEach(o::addProperty);
		return o;
	}

	private static JsonObject o(Object... pairs) {
		return put(new JsonObject(), pairs);
	}

	private static JsonObject put(JsonObject o, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v == null) continue;
			o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	private static JsonObject ok(String mes) {
		return o("suc", "1", "mes", mes);
	}

	private static JsonObject no(String mes) {
		return o("suc", "0", "mes", mes);
	}
}
