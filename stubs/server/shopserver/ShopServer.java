// Stand-in for the shop's own server (the index.php routes the app calls). It serves the catalogue of
// shopserver/seed.json, keeps users, favourites, comments, addresses, orders and balances in memory,
// and draws its own placeholder images at /img/<name>.png.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ShopServer {

	private static final List<String> PATHS = Arrays.asList("/zishenghuo/app/index.php", "/shop/app/index.php", "/app/index.php");

	private final HttpServer server;
	private final ExecutorService pool;
	private final String url;
	private final JSONObject db;
	private final Map<String, String> verifyCodes = new HashMap<>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final Random random = new Random();

	private ShopServer(int port) throws IOException {
		System.setProperty("sun.net.httpserver.nodelay", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		try (InputStream in = ShopServer.class.getClassLoader().getResourceAsStream("shopserver/seed.json")) {
			String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${url}", url);
			db = JSON.parseObject(seed, Feature.OrderedField);
		}
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "shopserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return url;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	// For tests: takes a brand and its goods out of the shop, as its merchant would.
	public synchronized void removeBrand(String brandId) {
		db.getJSONArray("brands").remove(find("brands", "brand_id", brandId));
		db.getJSONArray("goods").removeIf(g -> brandId.equals(((JSONObject) g).getString("brand_id")));
	}

	// For tests: gives a good other option groups (its attr_list, as JSON), as its merchant would.
	public synchronized void setOptions(String goodsId, String attrList) {
		find("goods", "goods_id", goodsId).put("attr_list", JSON.parseArray(attrList));
	}

	// For tests: takes every category out of the shop, as its merchant would.
	public synchronized void removeCategories() {
		db.getJSONArray("categories").clear();
	}

	// For tests: lists a row (a good, a news item) count more times under new ids, as its merchant would.
	public synchronized void copy(String table, String idKey, String id, int count) {
		for (int i = 0; i < count; i++) {
			insert(table, idKey, (JSONObject) find(table, idKey, id).clone());
		}
	}

	public static void main(String[] a) {
		ShopServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8765);
		System.out.println(s.url());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/") && path.endsWith(".png")) {
				String name = path.substring(5, path.length() - 4);
				byte[] png = uploads.containsKey(name) ? uploads.get(name) : images.computeIfAbsent(name, ShopServer::png);
				send(ex, 200, "image/png", png);
				return;
			}
			if (!PATHS.contains(path)) {
				sendJson(ex, 404, fail("接口不存在"));
				return;
			}
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			Map<String, String> p = new HashMap<>(query);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			if (type != null && type.startsWith("multipart/form-data")) {
				file = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), p);
			} else if (body.length > 0) {
				p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
			}
			String route = (query.getOrDefault("c", "") + "/" + query.getOrDefault("a", "")).toLowerCase();
			JSONObject reply;
			synchronized (this) {
				reply = route(route, query, p, file);
			}
			sendJson(ex, 200, reply);
		} catch (RuntimeException e) {
			sendJson(ex, 200, fail("服务器错误"));
		} finally {
			ex.close();
		}
	}

	private void sendJson(HttpExchange ex, int code, JSONObject reply) throws IOException {
		send(ex, code, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private static Map<String, String> parseForm(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			if (!k.isEmpty()) {
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	// Puts the text fields into p and returns the bytes of the first file part.
	private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = headerParam(head, "name");
				if (headerParam(head, "filename") != null) {
					if (file == null) {
						file = content;
					}
				} else if (name != null) {
					p.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
		return file;
	}

	private static String headerParam(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// A square PNG of one colour picked from the name.
	private static byte[] png(String name) {
		int[][] palette = {{233, 87, 63}, {246, 187, 66}, {140, 193, 82}, {59, 175, 218}, {150, 122, 220}, {215, 112, 173}, {55, 188, 155}, {101, 109, 120}};
		int[] c = palette[Math.floorMod(name.hashCode(), palette.length)];
		int size = 64;
		byte[] raw = new byte[size * (size * 3 + 1)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int o = y * (size * 3 + 1) + 1 + x * 3;
				raw[o] = (byte) c[0];
				raw[o + 1] = (byte) c[1];
				raw[o + 2] = (byte) c[2];
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- replies and helpers ----

	private static JSONObject reply(String status, String msg, Object info) {
		JSONObject r = new JSONObject(true);
		r.put("status", status);
		r.put("msg", msg);
		r.put("info", info == null ? new JSONObject() : info);
		return r;
	}

	private static JSONObject ok(String msg, Object info) {
		return reply("1", msg, info);
	}

	private static JSONObject fail(String msg) {
		return reply("0", msg, null);
	}

	private List<JSONObject> table(String name) {
		return db.getJSONArray(name).stream().map(o -> (JSONObject) o).collect(Collectors.toList());
	}

	private List<JSONObject> where(String name, Predicate<JSONObject> test) {
		return table(name).stream().filter(test).collect(Collectors.toList());
	}

	private JSONObject find(String name, String key, String value) {
		return table(name).stream().filter(o -> value != null && value.equals(o.getString(key))).findFirst().orElse(null);
	}

	private JSONObject insert(String name, String idKey, JSONObject row) {
		JSONArray rows = db.getJSONArray(name);
		if (idKey != null) {
			int max = 0;
			for (int i = 0; i < rows.size(); i++) {
				max = Math.max(max, Integer.parseInt(rows.getJSONObject(i).getString(idKey)));
			}
			row.put(idKey, String.valueOf(max + 1));
		}
		rows.add(row);
		return row;
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p, int defaultRows) {
		int rows = toInt(p.get("rows"), defaultRows);
		if (rows <= 0) {
			return all;
		}
		int from = Math.min(all.size(), (Math.max(1, toInt(p.get("page"), 1)) - 1) * rows);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static BigDecimal money(String s) {
		return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			o.put(k, from.get(k));
		}
		return o;
	}

	private int sales(String goodsId) {
		return where("sales", s -> s.getString("goods_id").equals(goodsId)).stream().mapToInt(s -> toInt(s.getString("goods_number"), 0)).sum();
	}

	private String collectCount(String goodsId) {
		return String.valueOf(where("collects", c -> c.getString("goods_id").equals(goodsId)).size());
	}

	private JSONObject goodsItem(JSONObject g) {
		JSONObject o = pick(g, "goods_id", "goods_name", "cat_id", "brand_id", "shop_price", "market_price", "goods_brief", "add_time");
		o.put("original_img", g.get("goods_img"));
		o.put("goods_img", g.get("goods_img"));
		o.put("goods_thumb", g.get("goods_img"));
		o.put("collentCount", collectCount(g.getString("goods_id")));
		o.put("sales", String.valueOf(sales(g.getString("goods_id"))));
		return o;
	}

	private List<JSONObject> goodsItems(List<JSONObject> goods) {
		return goods.stream().map(this::goodsItem).collect(Collectors.toList());
	}

	private static Comparator<JSONObject> byNumber(String key) {
		return Comparator.comparing(o -> new BigDecimal(o.getString(key)));
	}

	private JSONObject brandItem(JSONObject b) {
		return pick(b, "brand_id", "brand_name", "brand_logo", "discount", "endtime");
	}

	private JSONObject userItem(JSONObject u) {
		return pick(u, "user_id", "user_name", "mobile_phone", "sex", "header", "signature", "address", "user_money", "rongyun_token");
	}

	// ---- routes ----

	private JSONObject route(String route, Map<String, String> query, Map<String, String> p, byte[] file) {
		switch (route) {
			case "index/": return home();
			case "goods/getcategory": return category();
			case "goods/getgoodslistbycate": return goodsByCate(p);
			case "goods/brandgoogssort": return brandSort(p);
			case "goods/salesgoodssort": return salesSort(p);
			case "goods/getnewgoodslist": return newGoods(p);
			case "goods/searchgoods": return search(p);
			case "brand/getbrandlist": return ok("", page(table("brands"), p, 0).stream().map(this::brandItem).collect(Collectors.toList()));
			case "goods/getgoodinfobyid": return goodsInfo(p);
			case "goods/getgoodscommentbyid": return comments(p);
			case "goods/getgoodssellbyid": return salesRecords(p);
			case "goods/addcollectgood": return addCollect(p);
			case "goods/getcollectgoodslist": return collects(p);
			case "goods/delcollectgood": return delCollect(p);
			case "goods/addgoodscomment": return addComment(p);
			case "index/getnews": return news(p);
			case "user/login": return login(p);
			case "index/getverify": return verify(p);
			case "user/reg": return register(p);
			case "user/resetpassword": return resetPassword(p);
			case "user/editnickname": return editUser(p, "user_name", p.get("nickName"));
			case "user/editsex": return "0".equals(p.get("sex")) || "1".equals(p.get("sex")) ? editUser(p, "sex", p.get("sex")) : fail("性别不正确");
			case "user/editsignature": return editUser(p, "signature", p.get("signature"));
			case "user/edithead": return editHead(p, file);
			case "user/feedback": return feedback(p);
			case "user/getuseraddressbyid": return ok("", where("addresses", a -> a.getString("uid").equals(p.get("uid"))).stream()
					.map(a -> pick(a, "address_id", "consignee", "mobile", "address")).collect(Collectors.toList()));
			case "user/addaddress": return addAddress(p);
			case "user/editpassword": return editPassword(p);
			case "user/getconsumelist": return ok("", where("vouchers", v -> v.getString("uid").equals(p.get("uid")) && "0".equals(v.getString("status"))).stream()
					.map(v -> pick(v, "id", "money", "tallmoney", "password", "endline", "cat_name", "card", "cate_id", "status")).collect(Collectors.toList()));
			case "user/chongzhitouser": return recharge(p);
			case "cart/createorder": return createOrder(p);
			case "order/getorderlistbyuid": return orders(p);
			case "order/delorder": return cancelOrder(p);
			case "order/upateordershopstatus": return receive(query.get("status"), p);
			case "order/wx_cancleorder": return wxResult(p);
			case "order/shiporder": return ship(p);
			default: return fail("接口不存在");
		}
	}

	private JSONObject home() {
		JSONObject info = new JSONObject(true);
		info.put("ad_list", where("ads", a -> a.getString("type").equals("0")).stream().map(a -> pick(a, "ad_code")).collect(Collectors.toList()));
		info.put("brandList", table("brands").stream().limit(9).map(this::brandItem).collect(Collectors.toList()));
		info.put("DazhebrandList", where("brands", b -> !empty(b.getString("discount"))).stream().map(this::brandItem).collect(Collectors.toList()));
		return ok("", info);
	}

	private JSONObject category() {
		List<JSONObject> parents = new ArrayList<>();
		for (JSONObject c : where("categories", c -> c.getString("parent_id").equals("0"))) {
			JSONObject o = pick(c, "cat_id", "cat_name", "catpic");
			o.put("sublist", where("categories", s -> s.getString("parent_id").equals(c.getString("cat_id"))).stream()
					.map(s -> pick(s, "cat_id", "cat_name", "catpic")).collect(Collectors.toList()));
			parents.add(o);
		}
		return ok("", parents);
	}

	private JSONObject goodsByCate(Map<String, String> p) {
		String id = p.get("catid");
		List<JSONObject> goods;
		if ("brand".equals(p.get("type"))) {
			goods = where("goods", g -> g.getString("brand_id").equals(id));
		} else {
			goods = where("goods", g -> g.getString("cat_id").equals(id) || id != null && id.equals(find("categories", "cat_id", g.getString("cat_id")).getString("parent_id")));
		}
		return ok("", page(goodsItems(goods), p, 0));
	}

	private JSONObject brandSort(Map<String, String> p) {
		List<JSONObject> goods = goodsItems(where("goods", g -> g.getString("brand_id").equals(p.get("brand_id"))));
		String type = p.get("type");
		if ("goods_id".equals(type) || "shop_price".equals(type)) {
			goods.sort(byNumber(type));
		} else if ("add_time".equals(type)) {
			goods.sort(Comparator.comparing((JSONObject o) -> o.getString("add_time")).reversed());
		} else {
			return fail("排序方式不正确");
		}
		return ok("", page(goods, p, 0));
	}

	private JSONObject salesSort(Map<String, String> p) {
		List<JSONObject> goods = goodsItems(where("goods", g -> g.getString("brand_id").equals(p.get("brand_id"))));
		goods.sort(byNumber("sales").reversed().thenComparing(byNumber("goods_id")));
		return ok("", page(goods, p, 0));
	}

	private JSONObject newGoods(Map<String, String> p) {
		List<JSONObject> goods = goodsItems(table("goods"));
		goods.sort(Comparator.comparing((JSONObject o) -> o.getString("add_time")).reversed());
		return ok("", page(goods, p, 20));
	}

	private JSONObject search(Map<String, String> p) {
		String kw = p.get("keyword");
		if (empty(kw)) {
			return fail("请输入搜索关键字");
		}
		String k = kw.trim().toLowerCase();
		return ok("", page(goodsItems(where("goods", g -> (g.getString("goods_name") + " " + g.getString("keywords") + " "
				+ find("brands", "brand_id", g.getString("brand_id")).getString("brand_name")).toLowerCase().contains(k))), p, 0));
	}

	private JSONObject goodsInfo(Map<String, String> p) {
		JSONObject g = find("goods", "goods_id", p.get("id"));
		if (g == null) {
			return fail("商品不存在");
		}
		JSONObject o = pick(g, "goods_id", "cat_id", "brand_id", "goods_name", "shop_price", "market_price", "goods_brief", "goods_desc", "attr_list");
		o.put("nums", String.valueOf(sales(g.getString("goods_id"))));
		o.put("goods_thumb", g.get("goods_img"));
		o.put("original_img", g.get("goods_img"));
		o.put("thumb_list", g.getJSONArray("thumb_list").stream().map(u -> new JSONObject().fluentPut("img_url", u)).collect(Collectors.toList()));
		o.put("commentCount", String.valueOf(where("comments", c -> c.getString("goods_id").equals(g.getString("goods_id"))).size()));
		o.put("collCount", collectCount(g.getString("goods_id")));
		return ok("", o);
	}

	private JSONObject comments(Map<String, String> p) {
		List<JSONObject> list = where("comments", c -> c.getString("goods_id").equals(p.get("id")));
		list.sort(Comparator.comparing((JSONObject c) -> c.getString("times")).reversed());
		return ok("", page(list, p, 0).stream().map(c -> {
			JSONObject u = find("users", "user_id", c.getString("uid"));
			JSONObject o = pick(u != null ? u : c, "user_name", "header");
			o.putAll(pick(c, "content", "times"));
			return o;
		}).collect(Collectors.toList()));
	}

	private JSONObject salesRecords(Map<String, String> p) {
		JSONObject g = find("goods", "goods_id", p.get("id"));
		if (g == null) {
			return fail("商品不存在");
		}
		List<JSONObject> list = where("sales", s -> s.getString("goods_id").equals(g.getString("goods_id")));
		list.sort(Comparator.comparing((JSONObject s) -> s.getString("pay_time")).reversed());
		return ok("", page(list, p, 0).stream().map(s -> {
			JSONObject o = pick(s, "header", "user_name", "pay_time", "goods_number");
			o.put("goods_name", g.getString("goods_name"));
			return o;
		}).collect(Collectors.toList()));
	}

	private JSONObject addCollect(Map<String, String> p) {
		JSONObject u = find("users", "user_id", p.get("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (find("goods", "goods_id", p.get("goods_id")) == null) {
			return fail("商品不存在");
		}
		if (!where("collects", c -> c.getString("uid").equals(p.get("uid")) && c.getString("goods_id").equals(p.get("goods_id"))).isEmpty()) {
			return fail("您已收藏过该商品");
		}
		insert("collects", "rec_id", new JSONObject(true).fluentPut("uid", p.get("uid")).fluentPut("goods_id", p.get("goods_id")));
		return ok("收藏成功", null);
	}

	private JSONObject collects(Map<String, String> p) {
		List<JSONObject> list = where("collects", c -> c.getString("uid").equals(p.get("uid")));
		list.sort(byNumber("rec_id").reversed());
		return ok("", page(list, p, 0).stream().map(c -> {
			JSONObject g = find("goods", "goods_id", c.getString("goods_id"));
			JSONObject o = pick(c, "rec_id", "goods_id");
			o.putAll(pick(g, "goods_name", "shop_price", "market_price"));
			o.put("catpic", g.get("goods_img"));
			return o;
		}).collect(Collectors.toList()));
	}

	private JSONObject delCollect(Map<String, String> p) {
		JSONObject c = find("collects", "rec_id", p.get("rec_id"));
		if (c == null || !c.getString("uid").equals(p.get("uid"))) {
			return fail("收藏不存在");
		}
		db.getJSONArray("collects").remove(c);
		return ok("已取消收藏", null);
	}

	private JSONObject addComment(Map<String, String> p) {
		String uid = p.get("uid");
		String goodsId = p.get("goods_id");
		if (find("users", "user_id", uid) == null) {
			return fail("请先登录");
		}
		if (find("goods", "goods_id", goodsId) == null) {
			return fail("商品不存在");
		}
		if (empty(p.get("content"))) {
			return fail("请输入评价内容");
		}
		insert("comments", null, new JSONObject(true).fluentPut("goods_id", goodsId).fluentPut("uid", uid)
				.fluentPut("content", p.get("content").trim()).fluentPut("times", now("yyyy-MM-dd HH:mm:ss")));
		for (JSONObject o : where("orders", o -> o.getString("uid").equals(uid) && "2".equals(o.getString("shipping_status")))) {
			if (o.getJSONArray("goodList").stream().anyMatch(g -> goodsId.equals(((JSONObject) g).getString("goods_id")))) {
				o.put("commented", true);
			}
		}
		return ok("评价成功", null);
	}

	private JSONObject news(Map<String, String> p) {
		String type = p.get("type");
		if (!"1".equals(type) && !"2".equals(type)) {
			return fail("类型不正确");
		}
		List<JSONObject> list = where("news", n -> n.getString("type").equals(type));
		list.sort(Comparator.comparing((JSONObject n) -> n.getString("add_time")).reversed());
		JSONObject info = new JSONObject(true);
		info.put("goodList", page(list, p, 0).stream().map(n -> {
			JSONObject o = goodsItem(find("goods", "goods_id", n.getString("goods_id")));
			o.putAll(pick(n, "news_id", "title", "description", "add_time"));
			return o;
		}).collect(Collectors.toList()));
		info.put("adList", where("ads", a -> a.getString("type").equals(type)).stream().map(a -> pick(a, "ad_code")).collect(Collectors.toList()));
		return ok("", info);
	}

	private JSONObject login(Map<String, String> p) {
		JSONObject u = find("users", "login_name", p.get("username"));
		if (u == null || !u.getString("password").equals(p.get("password"))) {
			return fail("用户名或密码错误");
		}
		return ok("登录成功", userItem(u));
	}

	private JSONObject verify(Map<String, String> p) {
		String mobile = p.getOrDefault("mobile", "").trim();
		if (!mobile.matches("1\\d{10}")) {
			return fail("手机号码不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		verifyCodes.put(mobile, code);
		return ok("验证码已发送", new JSONObject(true).fluentPut("verify", code));
	}

	// A code must have been sent to this mobile and the "verify" parameter must match it; it is used up here.
	private boolean takeCode(Map<String, String> p) {
		String mobile = p.getOrDefault("mobile", "").trim();
		String code = verifyCodes.get(mobile);
		if (code == null || !code.equals(p.get("verify"))) {
			return false;
		}
		verifyCodes.remove(mobile);
		return true;
	}

	private JSONObject register(Map<String, String> p) {
		String name = p.getOrDefault("username", "").trim();
		String mobile = p.getOrDefault("mobile", "").trim();
		if (name.isEmpty() || empty(p.get("password"))) {
			return fail("用户名和密码不能为空");
		}
		if (find("users", "login_name", name) != null) {
			return fail("用户名已存在");
		}
		if (find("users", "mobile_phone", mobile) != null) {
			return fail("该手机号已注册");
		}
		if (!takeCode(p)) {
			return fail("验证码不正确");
		}
		insert("users", "user_id", new JSONObject(true).fluentPut("login_name", name).fluentPut("user_name", name)
				.fluentPut("password", p.get("password")).fluentPut("mobile_phone", mobile).fluentPut("sex", "1")
				.fluentPut("header", url + "/img/user.png").fluentPut("signature", p.getOrDefault("signature", ""))
				.fluentPut("address", "").fluentPut("user_money", "0.00").fluentPut("rongyun_token", "token-" + name));
		return ok("注册成功", null);
	}

	private JSONObject resetPassword(Map<String, String> p) {
		JSONObject u = find("users", "mobile_phone", p.getOrDefault("mobile", "").trim());
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (empty(p.get("newPwd"))) {
			return fail("密码不能为空");
		}
		if (!takeCode(p)) {
			return fail("验证码不正确");
		}
		u.put("password", p.get("newPwd"));
		return ok("密码已重置", null);
	}

	private JSONObject editUser(Map<String, String> p, String key, String value) {
		JSONObject u = find("users", "user_id", p.get("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (value == null || !key.equals("signature") && value.trim().isEmpty()) {
			return fail("内容不能为空");
		}
		u.put(key, value.trim());
		return ok("修改成功", null);
	}

	private JSONObject editHead(Map<String, String> p, byte[] file) {
		JSONObject u = find("users", "user_id", p.get("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (file == null || file.length == 0) {
			return fail("请选择图片");
		}
		String name = "head" + u.getString("user_id") + "_" + (uploads.size() + 1);
		uploads.put(name, file);
		u.put("header", url + "/img/" + name + ".png");
		return ok("上传成功", new JSONObject(true).fluentPut("header", u.getString("header")));
	}

	private JSONObject feedback(Map<String, String> p) {
		if (empty(p.get("content"))) {
			return fail("请输入反馈信息");
		}
		insert("feedback", null, new JSONObject(true).fluentPut("uid", p.get("uid")).fluentPut("content", p.get("content")).fluentPut("add_time", now("yyyy-MM-dd HH:mm:ss")));
		return ok("提交反馈信息成功", null);
	}

	private JSONObject addAddress(Map<String, String> p) {
		if (find("users", "user_id", p.get("uid")) == null) {
			return fail("请先登录");
		}
		if (empty(p.get("consignee")) || empty(p.get("mobile")) || empty(p.get("address"))) {
			return fail("请填写完整的收货信息");
		}
		JSONObject a = insert("addresses", "address_id", new JSONObject(true).fluentPut("uid", p.get("uid")).fluentPut("consignee", p.get("consignee").trim())
				.fluentPut("mobile", p.get("mobile").trim()).fluentPut("address", p.get("address").trim()));
		return ok("添加成功", pick(a, "address_id", "consignee", "mobile", "address"));
	}

	private JSONObject editPassword(Map<String, String> p) {
		JSONObject u = find("users", "user_id", p.get("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (!u.getString("password").equals(p.get("oldPwd"))) {
			return fail("原密码错误");
		}
		if (empty(p.get("newPwd"))) {
			return fail("新密码不能为空");
		}
		u.put("password", p.get("newPwd"));
		return ok("密码修改成功", null);
	}

	private JSONObject recharge(Map<String, String> p) {
		JSONObject u = find("users", "user_id", p.get("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		JSONObject card = find("cards", "card", p.getOrDefault("cardID", "").trim());
		if (card == null || !card.getString("pwd").equals(p.getOrDefault("pwd", "").trim())) {
			return fail("卡号或密码错误");
		}
		if (!empty(card.getString("uid"))) {
			return fail("该充值卡已被使用");
		}
		card.put("uid", u.getString("user_id"));
		u.put("user_money", money(u.getString("user_money")).add(money(card.getString("money"))).toPlainString());
		return ok("充值成功", new JSONObject().fluentPut("info", new JSONObject().fluentPut("totalMoney", u.getString("user_money"))));
	}

	private JSONObject createOrder(Map<String, String> p) {
		JSONObject u = find("users", "user_id", p.get("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		String pay = p.getOrDefault("paystatus", "");
		if (!Arrays.asList("0", "1", "2").contains(pay)) {
			return fail("请选择支付方式");
		}
		if (empty(p.get("consignee")) || empty(p.get("tel")) || empty(p.get("address"))) {
			return fail("请选择收货地址");
		}
		String[] ids = p.getOrDefault("idList", "").split(",");
		String[] nums = p.getOrDefault("numList", "").split(",");
		String[] attrs = p.getOrDefault("goods_attr", "").split("=", -1);
		if (ids[0].isEmpty() || ids.length != nums.length) {
			return fail("请选择商品");
		}
		JSONArray lines = new JSONArray();
		for (int i = 0; i < ids.length; i++) {
			JSONObject g = find("goods", "goods_id", ids[i].trim());
			int n = toInt(nums[i], 0);
			if (g == null || n <= 0) {
				return fail("商品信息不正确");
			}
			String attr = i < attrs.length ? attrs[i].trim() : "";
			BigDecimal price = money(g.getString("shop_price"));
			for (Object group : g.getJSONArray("attr_list")) {
				for (Object a : ((JSONObject) group).getJSONArray("info")) {
					if (Arrays.asList(attr.split(",")).contains(((JSONObject) a).getString("attr_value"))) {
						price = price.add(money(((JSONObject) a).getString("attr_price")));
					}
				}
			}
			JSONObject line = pick(g, "goods_id", "goods_name", "goods_img", "market_price");
			line.put("goods_attr", attr);
			line.put("goods_price", price.toPlainString());
			line.put("goods_number", String.valueOf(n));
			lines.add(line);
		}
		List<JSONObject> vouchers = new ArrayList<>();
		for (String vid : p.getOrDefault("vid", "").split(",")) {
			if (vid.trim().isEmpty()) {
				continue;
			}
			JSONObject v = find("vouchers", "id", vid.trim());
			if (v == null || !v.getString("uid").equals(u.getString("user_id")) || !"0".equals(v.getString("status")) || vouchers.contains(v)) {
				return fail("代金券不可用");
			}
			vouchers.add(v);
		}
		BigDecimal amount;
		try {
			amount = money(p.get("totalMoney"));
		} catch (RuntimeException e) {
			return fail("金额不正确");
		}
		if (amount.signum() < 0) {
			return fail("金额不正确");
		}
		BigDecimal total = amount;
		for (JSONObject v : vouchers) {
			total = total.add(new BigDecimal(v.getString("money")));
		}
		for (JSONObject v : vouchers) {
			if (total.compareTo(new BigDecimal(v.getString("tallmoney"))) < 0) {
				return fail("未满" + v.getString("tallmoney") + "元，代金券不可用");
			}
		}
		if (pay.equals("2")) {
			BigDecimal balance = money(u.getString("user_money"));
			if (balance.compareTo(amount) < 0) {
				return fail("余额不足无法支付");
			}
			u.put("user_money", balance.subtract(amount).toPlainString());
		}
		JSONObject o = insert("orders", "order_id", new JSONObject(true));
		o.put("order_sn", now("yyyyMMddHHmmss") + String.format("%04d", Integer.parseInt(o.getString("order_id"))));
		o.put("uid", u.getString("user_id"));
		o.put("order_status", "0");
		o.put("shipping_status", "0");
		o.put("pay_id", pay);
		o.put("pay_name", new String[]{"支付宝支付", "微信支付", "余额支付"}[Integer.parseInt(pay)]);
		o.put("consignee", p.get("consignee"));
		o.put("mobile", p.get("tel"));
		o.put("address", p.get("address"));
		o.put("postscript", p.getOrDefault("postscript", ""));
		o.put("add_time", now("yyyy-MM-dd HH:mm:ss"));
		o.put("totalprices", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
		o.put("order_amount", amount.toPlainString());
		o.put("goodList", lines);
		o.put("cancelled", false);
		o.put("commented", false);
		for (JSONObject v : vouchers) {
			v.put("status", "1");
			v.put("order_id", o.getString("order_id"));
		}
		if (pay.equals("2")) {
			paid(o);
		}
		return ok("订单已生成", new JSONObject(true).fluentPut("order_id", o.getString("order_id"))
				.fluentPut("order_sn", o.getString("order_sn")).fluentPut("goods_amount", o.getString("order_amount")));
	}

	private void paid(JSONObject o) {
		o.put("order_status", "2");
		o.put("shipping_status", "0");
		JSONObject u = find("users", "user_id", o.getString("uid"));
		for (Object l : o.getJSONArray("goodList")) {
			JSONObject line = (JSONObject) l;
			insert("sales", null, new JSONObject(true).fluentPut("goods_id", line.getString("goods_id")).fluentPut("user_name", u.getString("user_name"))
					.fluentPut("header", u.getString("header")).fluentPut("goods_number", line.getString("goods_number")).fluentPut("pay_time", now("yyyy-MM-dd HH:mm:ss")));
		}
	}

	private JSONObject orders(Map<String, String> p) {
		Map<String, Predicate<JSONObject>> types = new HashMap<>();
		types.put("all", o -> true);
		types.put("ToBePay", o -> o.getString("order_status").equals("0"));
		types.put("toBeSend", o -> o.getString("order_status").equals("2") && o.getString("shipping_status").equals("0"));
		types.put("tobeFlow", o -> o.getString("order_status").equals("2") && o.getString("shipping_status").equals("1"));
		types.put("tobeComment", o -> o.getString("order_status").equals("2") && o.getString("shipping_status").equals("2") && !o.getBooleanValue("commented"));
		Predicate<JSONObject> type = types.get(p.get("type"));
		if (type == null) {
			return fail("订单类型不正确");
		}
		List<JSONObject> list = where("orders", o -> o.getString("uid").equals(p.get("uid")) && !o.getBooleanValue("cancelled") && type.test(o));
		list.sort(byNumber("order_id").reversed());
		return ok("", page(list, p, 0).stream().map(o -> pick(o, "order_id", "order_sn", "order_status", "shipping_status", "pay_id", "pay_name",
				"add_time", "totalprices", "order_amount", "consignee", "address", "mobile", "postscript", "goodList")).collect(Collectors.toList()));
	}

	private JSONObject cancelOrder(Map<String, String> p) {
		JSONObject o = find("orders", "order_id", p.get("orderId"));
		if (o == null || !o.getString("uid").equals(p.get("uid")) || o.getBooleanValue("cancelled") || !o.getString("order_status").equals("0")) {
			return fail("该订单不能取消");
		}
		o.put("cancelled", true);
		for (JSONObject v : where("vouchers", v -> o.getString("order_id").equals(v.getString("order_id")))) {
			v.put("status", "0");
			v.put("order_id", "");
		}
		return ok("订单已取消", null);
	}

	private JSONObject ship(Map<String, String> p) {
		JSONObject o = find("orders", "order_id", p.get("order_id"));
		if (o == null || o.getBooleanValue("cancelled") || !o.getString("order_status").equals("2") || !o.getString("shipping_status").equals("0")) {
			return fail("该订单不能发货");
		}
		o.put("shipping_status", "1");
		return ok("已发货", null);
	}

	private JSONObject receive(String status, Map<String, String> p) {
		JSONObject o = find("orders", "order_id", p.get("order_id"));
		if (!"2".equals(status) || o == null || o.getBooleanValue("cancelled") || !o.getString("order_status").equals("2") || !o.getString("shipping_status").equals("1")) {
			return fail("该订单不能确认收货");
		}
		o.put("shipping_status", "2");
		return ok("已确认收货", null);
	}

	private JSONObject wxResult(Map<String, String> p) {
		List<JSONObject> list = new ArrayList<>();
		for (String sn : p.getOrDefault("order_sns", "").split(",")) {
			JSONObject o = find("orders", "order_sn", sn.trim());
			if (o == null || o.getBooleanValue("cancelled") || !o.getString("order_status").equals("0")) {
				return fail("订单不存在或已支付");
			}
			list.add(o);
		}
		if (!"0".equals(p.get("code"))) {
			return fail("支付未完成");
		}
		list.forEach(this::paid);
		return ok("支付成功", null);
	}
}
