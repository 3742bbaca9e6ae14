/*
 * Part of the school server stand-in: the resource centre (categories, paged lists with their filters,
 * search, detail with files, collect / learn / share) and the shop (products, address, orders).
 * Data comes from seed-resources.json (merged into the server's db) and is changed in memory.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers the resource and shop handlers on a SchoolServer, reading and changing its db tables
 * directly; arr adds a missing table as an empty array. List handlers filter the resources table
 * by the request's parameters, shape each hit with item, which adds the category name and a type
 * label, and page the result with SchoolServer.page. Comparisons go through same, which compares
 * as numbers when the text parses, so "3" matches 3.0, and as text otherwise. Handlers run inside
 * the server's synchronized answerApp, so their updates to counts, collects and learners don't
 * interleave.
 */
class ResourceShop {
	/** Filters ResourceSelTypeListActivity may send; each names the resource field it must equal. */
	private static final String[] FILTERS = {"categoryId", "classify", "subClassify", "gradeId", "subId", "schoolBookId", "sectionId", "loId"};
	private static final String[] TYPE_NAMES = {"文档", "图片", "视频"};

	static void register(SchoolServer s) {
		s.on("app/get_categoryinfo", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : arr(s, "resCategories")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				// A preview of one grid row (the app's grid has 3 columns and shows one row); 更多 lists all.
				JsonArray some = new JsonArray();
				for (JsonElement res : arr(s, "resources"))
					if (some.size() < 3 && same(res.getAsJsonObject().get("categoryId"), text(c, "id")))
						some.add(item(s, res.getAsJsonObject()));
				c.add("catList", some);
				out.add(c);
			}
			return out;
		});
		SchoolServer.Handler list = r -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : arr(s, "resources")) {
				boolean ok = true;
				for (String f : FILTERS) {
					String v = r.p(f);
					if (!v.isEmpty() && !"null".equals(v) && !same(e.getAsJsonObject().get(f), v))
						ok = false;
				}
				if (ok)
					all.add(item(s, e.getAsJsonObject()));
			}
			return SchoolServer.page(all, r);
		};
		s.on("app/getresinfi_byid", list);
		s.on("app/get_res_bycategoryid", list);
		s.on("app/searchresbykey", r -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : arr(s, "resources"))
				if (text(e.getAsJsonObject(), "resName").contains(r.p("key")))
					all.add(item(s, e.getAsJsonObject()));
			return SchoolServer.page(all, r);
		});
		s.on("app/findresinfo_byid", r -> {
			JsonObject res = resource(s, r);
			JsonObject o = item(s, res);
			JsonArray files = new JsonArray();
			for (JsonElement f : res.getAsJsonArray("files")) {
				String name = f.getAsString();
				JsonObject file = new JsonObject();
				if ("2".equals(text(res, "type")))
					file.addProperty("fileName", name);
				else if ("1".equals(text(res, "type")))
					file.addProperty("path", s.url(name));
				else
					file.addProperty("pdfUrl", s.url(name));
				files.add(file);
			}
			o.add("fileList", files);
			return o;
		});
		s.on("app/collect_res", r -> {
			resource(s, r);
			if (collect(s, r) == null) {
				JsonObject c = new JsonObject();
				c.addProperty("accountId", r.n("accountId"));
				c.addProperty("resId", r.n("resId"));
				arr(s, "collects").add(c);
			}
			return null;
		});
		s.on("app/remove_collectres", r -> {
			arr(s, "collects").remove(collect(s, r));
			return null;
		});
		s.on("app/learnres", r -> {
			// studyCount counts learners ("N人已学习"), so each account counts once.
			JsonObject res = resource(s, r);
			if (!res.has("learners"))
				res.add("learners", new JsonArray());
			JsonArray learners = res.getAsJsonArray("learners");
			if (find(learners, "accountId", r.p("accountId")) == null) {
				JsonObject l = new JsonObject();
				l.addProperty("accountId", r.n("accountId"));
				learners.add(l);
				res.addProperty("studyCount", res.get("studyCount").getAsLong() + 1);
			}
			return null;
		});
		s.on("app/shareres", r -> {
			JsonObject res = resource(s, r);
			res.addProperty("shareCount", res.get("shareCount").getAsLong() + 1);
			return null;
		});

		s.on("app/goods", r -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : arr(s, "products")) {
				JsonObject p = e.getAsJsonObject();
				all.add(copy(p, "id", "name", "amount", "desc", "dayCount"));
				last(all).addProperty("imgUrl", s.url(text(p, "img")));
			}
			JsonObject page = SchoolServer.page(all, r);
			// The app's isBuy means "may buy": false once the child has an order.
			page.addProperty("isBuy", find(arr(s, "orders"), "studentId", r.p("studentId")) == null);
			return page;
		});
		s.on("app/getaddress", r -> {
			JsonObject st = find(arr(s, "students"), "id", r.p("studentId"));
			if (st == null)
				throw new SchoolServer.Refused("没有找到该学生");
			JsonObject c = find(arr(s, "classes"), "id", text(st, "classId"));
			JsonObject g = find(arr(s, "grades"), "id", text(c, "gradeId"));
			JsonObject o = copy(find(arr(s, "schoolAreas"), "id", text(g, "schId")), "provinceName", "cityName", "areaName");
			o.addProperty("orgName", text(find(arr(s, "schools"), "id", text(g, "schId")), "name"));
			o.addProperty("gradeName", text(g, "name"));
			o.addProperty("className", text(c, "name"));
			return o;
		});
		s.on("app/orders", r -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : arr(s, "orders")) {
				JsonObject o = e.getAsJsonObject();
				if (!same(o.get("accountId"), r.p("accountId")) || !r.p("studentId").isEmpty() && !same(o.get("studentId"), r.p("studentId")))
					continue;
				JsonObject p = find(arr(s, "products"), "id", text(o, "goodsId"));
				JsonObject out = copy(o, "id", "orderNo", "createTime", "type", "address");
				out.add("goodsName", p.get("name"));
				out.add("amount", p.get("amount"));
				out.add("dayCount", p.get("dayCount"));
				out.addProperty("imgUrl", s.url(text(p, "img")));
				all.add(out);
			}
			return SchoolServer.page(all, r);
		});
	}

	/** One resource as the lists and the detail read it (each screen picks its own names). */
	private static JsonObject item(SchoolServer s, JsonObject res) {
		JsonObject o = copy(res, "id", "resName", "author", "subName", "type", "studyCount", "shareCount", "desc");
		String caName = text(find(arr(s, "resCategories"), "id", text(res, "categoryId")), "caName");
		o.add("resId", res.get("id"));
		o.addProperty("caName", caName);
		o.addProperty("categoryName", caName);
		o.addProperty("resType", TYPE_NAMES[Integer.parseInt(text(res, "type"))]);
		o.addProperty("imgUrl", text(res, "img").isEmpty() ? "" : s.url(text(res, "img")));
		return o;
	}

	private static JsonObject resource(SchoolServer s, SchoolServer.Req r) throws SchoolServer.Refused {
		JsonObject res = find(arr(s, "resources"), "id", r.p("resId"));
		if (res == null)
			throw new SchoolServer.Refused("资源不存在");
		return res;
	}

	private static JsonObject collect(SchoolServer s, SchoolServer.Req r) {
		for (JsonElement e : arr(s, "collects"))
			if (same(e.getAsJsonObject().get("accountId"), r.p("accountId")) && same(e.getAsJsonObject().get("resId"), r.p("resId")))
				return e.getAsJsonObject();
		return null;
	}

	private static JsonArray arr(SchoolServer s, String name) {
		if (!s.db.has(name))
			s.db.add(name, new JsonArray());
		return s.db.getAsJsonArray(name);
	}

	private static JsonObject last(JsonArray a) {
		return a.get(a.size() - 1).getAsJsonObject();
	}

	/** First object whose field equals value (numbers compared as numbers); null when none. */
	private static JsonObject find(JsonArray a, String field, String value) {
		for (JsonElement e : a)
			if (same(e.getAsJsonObject().get(field), value))
				return e.getAsJsonObject();
		return null;
	}

	private static boolean same(JsonElement f, String v) {
		if (f == null || f.isJsonNull())
			return false;
		try {
			return f.getAsDouble() == Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return f.getAsString().equals(v);
		}
	}

	private static String text(JsonObject o, String field) {
		return o == null || !o.has(field) ? "" : o.get(field).getAsString();
	}

	private static JsonObject copy(JsonObject from, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields)
			if (from != null && from.has(f))
				o.add(f, from.get(f));
		return o;
	}
}
