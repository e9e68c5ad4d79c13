// Stand-in replacement for the app's backend (the real server can't be had): the state and the 40
// actions of backend.BackendServer, as the app's parsing code reads them.
// State lives in memory, seeded from data/seed.txt; every reply is plain JSON.
package backend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class Backend {

	static final int PAGE_SIZE = 10;

	private final Map<String, List<Map<String, String>>> data = new HashMap<>();
	private final Set<String> readMessages = new HashSet<>();
	private final Map<String, int[]> imageSizes = new HashMap<>();
	final File imageDir;
	final File uploadDir;
	/** Base URL of the request being served, e.g. "http://127.0.0.1:8080/". */
	String base;

	Backend(File dataDir) throws IOException {
		imageDir = new File(dataDir, "images");
		uploadDir = Files.createTempDirectory("drareno-backend-uploads").toFile();
		for (String line : Files.readAllLines(new File(dataDir, "seed.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Map<String, String> r = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				r.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			all(parts[0]).add(r);
		}
		File[] images = imageDir.listFiles();
		for (File f : images == null ? new File[0] : images) {
			measure(f);
		}
	}

	// ---- helpers ----

	private List<Map<String, String>> all(String kind) {
		return data.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private Map<String, String> find(String kind, String id) {
		for (Map<String, String> r : all(kind)) {
			if (id != null && id.equals(r.get("id"))) {
				return r;
			}
		}
		return null;
	}

	private String nextId(String kind) {
		int max = 0;
		for (Map<String, String> r : all(kind)) {
			max = Math.max(max, Integer.parseInt(r.get("id")));
		}
		return String.valueOf(max + 1);
	}

	private Map<String, String> property() {
		return all("property").get(0);
	}

	/** A parameter, with "" and "null" read as absent. */
	static String v(Map<String, String> p, String name) {
		String s = p.get(name);
		return s == null || s.isEmpty() || s.equals("null") ? null : s;
	}

	private static boolean has(String text, String part) {
		return text != null && text.contains(part);
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("status", 1);
		m.putAll(map(kv));
		return m;
	}

	private static Map<String, Object> fail(String message) {
		return map("status", 0, "message", message);
	}

	/** Absolute URL of an image field: seed values name files in data/images, uploads are already absolute. */
	private String img(String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		return value.startsWith("http") ? value : base + "images/" + value;
	}

	/** Stored HTML: {base} resolved, each image a link to itself (the detail pages open image links in the viewer). */
	private String html(String value) {
		return value == null ? null : value.replace("{base}", base).replaceAll("<img src=\"([^\"]+)\"[^>]*>", "<a href=\"$1\">$0</a>");
	}

	void measure(File f) {
		try {
			BufferedImage b = ImageIO.read(f);
			if (b != null) {
				imageSizes.put(f.getName(), new int[] { b.getWidth(), b.getHeight() });
			}
		} catch (IOException e) {
			// not an image: the default size is used
		}
	}

	private int[] size(String image) {
		int[] s = image == null ? null : imageSizes.get(image.substring(image.lastIndexOf('/') + 1));
		return s != null ? s : new int[] { 600, 400 };
	}

	private Map<String, Object> page(Map<String, String> p, List<?> rows, Object... extra) {
		int pageNum = Math.max(1, num(v(p, "pageNum") == null ? "1" : p.get("pageNum"), 1));
		int from = Math.min(rows.size(), (pageNum - 1) * PAGE_SIZE);
		Map<String, Object> m = map("pageNum", pageNum, "pageSize", PAGE_SIZE, "totalRecord", rows.size(),
				"pageList", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))));
		m.putAll(map(extra));
		return m;
	}

	private static <T> List<T> filter(List<T> list, Predicate<T> test) {
		return list.stream().filter(test).collect(Collectors.toList());
	}

	private static <T, R> List<R> each(List<T> list, Function<T, R> f) {
		return list.stream().map(f).collect(Collectors.toList());
	}

	private String columnIcon(String columnId) {
		Map<String, String> c = find("column", columnId);
		return c == null ? null : img(c.get("icon"));
	}

	/** Whether column id lies at or below column ancestor. */
	private boolean inColumn(String id, String ancestor) {
		for (int guard = 0; id != null && guard < 10; guard++) {
			if (id.equals(ancestor)) {
				return true;
			}
			Map<String, String> c = find("column", id);
			id = c == null ? null : c.get("parentId");
		}
		return false;
	}

	private Map<String, String> member(Map<String, String> p) {
		return find("member", v(p, "memberId"));
	}

	private int collect(String memberId, String types, String targetId) {
		for (Map<String, String> f : all("favourite")) {
			if (f.get("memberId").equals(memberId) && f.get("types").equals(types) && f.get("articleId").equals(targetId)) {
				return 1;
			}
		}
		return 0;
	}

	// ---- views ----

	private Map<String, Object> articleItem(Map<String, String> a) {
		String type = a.getOrDefault("contentType", "article");
		Map<String, String> linked = null;
		if (a.get("contentId") != null) {
			linked = find(type.equals("designer") ? "member" : type, a.get("contentId"));
		}
		String cover = a.get("coverImg");
		String big = a.getOrDefault("coverBigImg", cover);
		int[] s = size(big);
		return map("id", linked != null ? linked.get("id") : a.get("id"),
				"columnId", linked != null ? linked.getOrDefault("columnId", "24") : a.get("columnId"),
				"title", a.get("title"), "miniContent", a.get("miniContent"),
				"coverImg", img(cover), "coverBigImg", img(big),
				"width", big == null ? null : s[0], "height", big == null ? null : s[1],
				"publishDate", a.get("publishDate"), "contentType", type,
				"isHot", num(a.getOrDefault("isHot", "0"), 0), "area", a.get("area"),
				"name", linked != null ? linked.get("name") : "");
	}

	private Map<String, Object> articleDetail(Map<String, String> a, String memberId) {
		Map<String, Object> m = articleItem(a);
		m.put("content", html(a.get("content")));
		m.put("collect", collect(memberId, "article", a.get("id")));
		List<Map<String, Object>> comments = new ArrayList<>();
		for (Map<String, String> c : all("comment")) {
			if (c.get("articleId").equals(a.get("id"))) {
				Map<String, String> author = find("member", c.get("memberId"));
				comments.add(map("memberId", c.get("memberId"), "memberName", author == null ? "" : author.get("name"),
						"memberIcon", author == null ? null : img(author.get("icon")), "content", c.get("content"),
						"publishDate", c.get("publishDate"), "status", author == null ? 1 : num(author.get("status"), 1)));
			}
		}
		m.put("commentList", comments);
		return m;
	}

	/** The favourites list's contentType of an article: where its detail opens. */
	private String favType(Map<String, String> a) {
		if (a.get("entId") != null && !"designer".equals(a.get("articleType"))) {
			return find("society", a.get("entId")) != null ? "society" : "ent";
		}
		return inColumn(a.get("columnId"), "6") ? "repository" : "intel";
	}

	private String societies(String memberId) {
		List<String> names = new ArrayList<>();
		for (Map<String, String> r : all("apply")) {
			if (r.get("memberId").equals(memberId) && r.get("state").equals("1")) {
				names.add(find("society", r.get("society")).get("name"));
			}
		}
		return String.join(",", names);
	}

	private Map<String, Object> designer(Map<String, String> m) {
		return map("id", m.get("id"), "name", m.get("name"), "title", m.get("name"), "area", m.get("area"),
				"job", m.get("keyword"), "keyword", m.get("keyword"), "sign", m.get("sign"), "miniContent", m.get("sign"),
				"icon", img(m.get("icon")), "coverImg", img(m.get("icon")), "status", num(m.get("status"), 1),
				"contentType", "designer", "columnId", "24");
	}

	private Map<String, Object> society(Map<String, String> s) {
		return map("id", s.get("id"), "columnId", s.get("columnId"), "name", s.get("name"), "title", s.get("name"),
				"icon", img(s.get("icon")), "coverImg", img(s.get("coverImg")), "miniContent", s.get("miniContent"),
				"area", s.get("area"), "contentType", "society");
	}

	private Map<String, Object> ent(Map<String, String> e) {
		return map("id", e.get("id"), "columnId", e.get("columnId"), "name", e.get("name"), "title", e.get("name"),
				"miniTitle", e.get("miniTitle"), "miniContent", e.get("miniContent"), "miniArea", e.get("miniArea"),
				"icon", img(e.get("icon")), "coverImg", img(e.get("icon")), "rating", Double.parseDouble(e.get("rating")),
				"area", e.get("area"), "contentType", "ent");
	}

	// ---- queries shared by the lists and the search counts ----

	private List<Map<String, String>> articles(Map<String, String> p) {
		String columnId = v(p, "columnId"), keyword = v(p, "keyword"), area = v(p, "area"), entId = v(p, "entId"),
				articleType = v(p, "articleType"), isHot = v(p, "isHot");
		return filter(all("article"), a -> {
			boolean text = keyword == null || has(a.get("title"), keyword) || has(a.get("miniContent"), keyword)
					|| has(a.get("content"), keyword);
			if (entId != null) {
				// owner-scoped: columnId is the owner's column then, and keyword may name a category
				if (!entId.equals(a.get("entId")) || !(text || keyword.equals(a.get("category")))) {
					return false;
				}
			} else if (!text || (columnId != null ? !inColumn(a.get("columnId"), columnId)
					: !a.getOrDefault("contentType", "article").equals("article"))) {
				// with no column (the search), articles only: the home feed's promotion rows name no article
				return false;
			}
			return (articleType == null || articleType.equals(a.get("articleType")))
					&& (area == null || has(a.get("area"), area))
					&& (isHot == null || isHot.equals(a.getOrDefault("isHot", "0")));
		});
	}

	private List<Map<String, String>> designers(Map<String, String> p) {
		String keyword = v(p, "keyword"), area = v(p, "area"), job = v(p, "job"), collector = v(p, "collectMemberId");
		return filter(all("member"), m -> (collector != null ? collect(collector, "designer", m.get("id")) == 1
				: m.get("status").equals("2"))
				&& (area == null || has(m.get("area"), area))
				&& (job == null || has(m.get("keyword"), job))
				&& (keyword == null || has(m.get("name"), keyword) || has(m.get("sign"), keyword)
						|| has(m.get("keyword"), keyword) || has(m.get("area"), keyword)));
	}

	private List<Map<String, String>> societyList(Map<String, String> p) {
		String columnId = v(p, "columnId"), keyword = v(p, "keyword"), area = v(p, "area");
		return filter(all("society"), s -> (columnId == null || columnId.equals(s.get("columnId")))
				&& (area == null || has(s.get("area"), area))
				&& (keyword == null || has(s.get("name"), keyword) || has(s.get("miniContent"), keyword)
						|| has(s.get("content"), keyword) || has(s.get("area"), keyword)));
	}

	private List<Map<String, String>> ents(Map<String, String> p) {
		String columnId = v(p, "columnId"), keyword = v(p, "keyword"), area = v(p, "area");
		return filter(all("ent"), e -> (columnId == null || inColumn(e.get("columnId"), columnId))
				&& (area == null || has(e.get("area"), area) || has(e.get("miniArea"), area))
				&& (keyword == null || has(e.get("name"), keyword) || has(e.get("miniContent"), keyword)
						|| has(e.get("major"), keyword) || has(e.get("category"), keyword) || has(e.get("content"), keyword)));
	}

	// ---- the actions ----

	Object handle(String action, Map<String, String> p, File upload, String uploadName) {
		switch (action) {
		case "visitor/member/member/login.htm": {
			String email = v(p, "email");
			for (Map<String, String> m : all("member")) {
				if (email != null && (email.equals(m.get("email")) || email.equals(m.get("phone")))) {
					return m.get("password").equals(p.get("password")) ? ok("message", "登录成功", "memberId", m.get("id"))
							: fail("密码错误");
				}
			}
			return fail("该用户不存在");
		}
		case "visitor/member/member/reg.htm": {
			String email = v(p, "email"), password = v(p, "password"), name = v(p, "name");
			if (email == null || password == null || name == null) {
				return fail("请填写邮箱、密码和昵称");
			}
			for (Map<String, String> m : all("member")) {
				if (email.equals(m.get("email")) || email.equals(m.get("phone"))) {
					return fail("该邮箱已注册");
				}
			}
			Map<String, String> m = new LinkedHashMap<>();
			m.put("id", nextId("member"));
			m.put("email", email);
			if (email.matches("\\d+")) {
				m.put("phone", email);
			}
			m.put("password", password);
			m.put("name", name);
			m.put("sex", v(p, "sex") == null ? "M" : p.get("sex"));
			putPresent(m, p, "birthday", "icon");
			if (v(p, "job") != null) {
				m.put("keyword", p.get("job"));
			}
			m.put("status", "1");
			all("member").add(m);
			return ok("message", "注册成功", "memberId", m.get("id"));
		}
		case "common/upload/imgupload.htm":
			if (upload == null) {
				return fail("没有收到文件");
			}
			return ok("message", "上传成功", "uploadPath", base + "upload/" + uploadName);
		case "visitor/designer/info/get.htm": {
			Map<String, String> m = find("member", v(p, "id") != null ? p.get("id") : v(p, "memberId"));
			if (m == null) {
				return fail("该用户不存在");
			}
			Map<String, Object> r = designer(m);
			for (String k : new String[] { "sex", "birthday", "email", "phone", "qq", "weibo", "company", "trade",
					"address", "locationX", "locationY" }) {
				r.put(k, m.get(k));
			}
			r.put("content", html(m.get("content")));
			r.put("society", m.get("society") != null ? m.get("society") : societies(m.get("id")));
			r.put("collect", collect(v(p, "memberId"), "designer", m.get("id")));
			return r;
		}
		case "visitor/designer/info/updateMemberInfo.htm": {
			Map<String, String> m = member(p);
			if (m == null) {
				return fail("请先登录");
			}
			String email = v(p, "email");
			for (Map<String, String> o : all("member")) {
				if (email != null && o != m && (email.equals(o.get("email")) || email.equals(o.get("phone")))) {
					return fail("该邮箱已被使用");
				}
			}
			putPresent(m, p, "sex", "birthday", "area", "weibo", "name", "phone", "qq", "keyword", "company", "trade",
					"sign", "email", "society");
			return ok("message", "保存成功");
		}
		case "visitor/designer/info/updateMemberIcon.htm": {
			Map<String, String> m = member(p);
			if (m == null || v(p, "icon") == null) {
				return fail("修改失败");
			}
			m.put("icon", p.get("icon"));
			return ok("message", "修改成功", "uploadPath", p.get("icon"));
		}
		case "visitor/designer/info/updateMemberPassword.htm": {
			Map<String, String> m = member(p);
			if (m == null) {
				return fail("请先登录");
			}
			if (!m.get("password").equals(p.get("oldPassword"))) {
				return fail("原密码错误");
			}
			if (v(p, "newPassword") == null) {
				return fail("请输入新密码");
			}
			m.put("password", p.get("newPassword"));
			return ok("message", "修改成功");
		}
		case "visitor/designer/info/authentication.htm": {
			Map<String, String> m = member(p);
			if (m == null) {
				return fail("请先登录");
			}
			putPresent(m, p, "authenticationRemark", "visitingCard", "identityCard", "jobCard", "otherCard");
			m.put("status", "3");
			return ok("message", "申请已提交");
		}
		case "visitor/designer/info/list.htm":
			return page(p, each(designers(p), this::designer), "columnIcon", columnIcon(v(p, "columnId")));
		case "visitor/common/property/keywords.htm":
		case "visitor/common/member/keywords.htm": {
			String kind = action.contains("property") ? "designer" : "ent";
			for (Map<String, String> k : all("keywords")) {
				if (k.get("kind").equals(kind)) {
					return map("keyword1", k.get("keyword1"), "keyword2", k.get("keyword2"), "keyword3", k.get("keyword3"));
				}
			}
			return map();
		}
		case "visitor/cms/column/list.htm": {
			String parentId = v(p, "parentId") == null ? "0" : p.get("parentId");
			return each(filter(all("column"), c -> c.get("parentId").equals(parentId)),
					c -> map("id", c.get("id"), "parentId", c.get("parentId"), "columnName", c.get("columnName"),
							"title", c.get("columnName"), "icon", img(c.get("icon")), "coverImg", img(c.get("icon"))));
		}
		case "visitor/cms/column/get.htm": {
			Map<String, String> c = find("column", v(p, "columnId"));
			return c == null ? fail("栏目不存在") : ok("icon", img(c.get("icon")), "id", c.get("id"));
		}
		case "visitor/cms/article/list.htm":
		case "visitor/society/article/list.htm":
			return page(p, each(articles(p), this::articleItem), "columnIcon", columnIcon(v(p, "columnId")));
		case "visitor/cms/article/get.htm":
		case "visitor/society/article/get.htm": {
			Map<String, String> a = find("article", v(p, "id"));
			return a == null ? fail("文章不存在") : articleDetail(a, v(p, "memberId"));
		}
		case "visitor/cms/article/create.htm": {
			Map<String, String> m = member(p);
			String content = v(p, "content"), columnId = v(p, "columnId");
			if (m == null) {
				return fail("请先登录");
			}
			if (content == null || columnId == null) {
				return fail("请输入内容");
			}
			String plain = content.replaceAll("\\[emoj\\d+\\]", "");
			Map<String, String> a = new LinkedHashMap<>();
			a.put("id", nextId("article"));
			a.put("columnId", columnId);
			a.put("title", v(p, "title") != null ? p.get("title") : plain.substring(0, Math.min(20, plain.length())));
			a.put("miniContent", plain.substring(0, Math.min(50, plain.length())));
			// kept as posted: plain text with [emojN] tags, which the topic and need details show as text
			a.put("content", content);
			putPresent(a, p, "coverImg");
			a.put("publishDate", now("yyyy-MM-dd"));
			a.put("contentType", "article");
			a.put("isHot", "0");
			putPresent(a, m, "area");
			a.put("memberId", m.get("id"));
			a.put("publishType", inColumn(columnId, "8") ? "topic" : "need");
			all("article").add(0, a);
			return ok("message", "发布成功");
		}
		case "visitor/cms/comment/create.htm": {
			Map<String, String> m = member(p);
			if (m == null) {
				return fail("请先登录");
			}
			if (find("article", v(p, "articleId")) == null || v(p, "content") == null) {
				return fail("评论失败");
			}
			all("comment").add(0, new LinkedHashMap<>(Map.of("articleId", p.get("articleId"), "memberId", m.get("id"),
					"content", p.get("content"), "publishDate", now("yyyy-MM-dd HH:mm"))));
			return ok("message", "评论成功");
		}
		case "visitor/cms/article/createam.htm": {
			Map<String, String> m = member(p);
			String types = v(p, "types") == null ? "article" : p.get("types"), id = v(p, "articleId");
			if (m == null) {
				return fail("请先登录");
			}
			if (find(types.equals("designer") ? "member" : "article", id) == null) {
				return fail("收藏失败");
			}
			if (collect(m.get("id"), types, id) == 0) {
				all("favourite").add(0, new LinkedHashMap<>(Map.of("memberId", m.get("id"), "types", types, "articleId", id)));
			}
			return ok("message", "收藏成功");
		}
		case "visitor/cms/article/delete.htm": {
			String memberId = v(p, "memberId"), types = v(p, "types") == null ? "article" : p.get("types");
			boolean removed = all("favourite").removeIf(f -> f.get("memberId").equals(memberId)
					&& f.get("types").equals(types) && f.get("articleId").equals(p.get("articleId")));
			return removed ? ok("message", "删除成功") : fail("收藏不存在");
		}
		case "visitor/cms/article/listByCollect.htm": {
			String memberId = v(p, "collectMemberId") != null ? p.get("collectMemberId") : v(p, "memberId");
			String searchType = v(p, "searchType");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, String> f : all("favourite")) {
				Map<String, String> a = find("article", f.get("articleId"));
				if (f.get("memberId").equals(memberId) && f.get("types").equals("article") && a != null
						&& (searchType == null || searchType.equals(favType(a)))) {
					Map<String, Object> row = articleItem(a);
					row.put("contentType", favType(a));
					rows.add(row);
				}
			}
			return page(p, rows);
		}
		case "visitor/cms/article/listByPublish.htm": {
			String memberId = v(p, "memberId"), type = v(p, "type");
			return page(p, each(filter(all("article"), a -> a.get("memberId") != null && a.get("memberId").equals(memberId)
					&& (type == null || type.equals(a.get("publishType")))), this::articleItem));
		}
		case "visitor/society/info/list.htm":
			return page(p, each(societyList(p), this::society), "columnIcon", columnIcon(v(p, "columnId")));
		case "visitor/society/info/get.htm": {
			Map<String, String> s = find("society", v(p, "id"));
			if (s == null) {
				return fail("协会不存在");
			}
			Map<String, Object> r = society(s);
			for (String k : new String[] { "webLink", "phone", "address", "locationX", "locationY" }) {
				r.put(k, s.get(k));
			}
			r.put("content", html(s.get("content")));
			r.put("isIn", 0);
			for (Map<String, String> a : all("apply")) {
				if (a.get("memberId").equals(v(p, "memberId")) && a.get("society").equals(s.get("id"))) {
					r.put("isIn", num(a.get("state"), 0));
				}
			}
			return r;
		}
		case "visitor/ent/info/contentAndMemberInfo.htm": {
			Map<String, String> s = find("society", v(p, "id")), m = member(p);
			if (s == null) {
				return fail("协会不存在");
			}
			return map("id", s.get("id"), "title", s.get("name"), "content", html(s.get("notice")),
					"name", m == null ? null : m.get("name"), "area", m == null ? null : m.get("area"),
					"keyword", m == null ? null : m.get("keyword"), "phone", m == null ? null : m.get("phone"));
		}
		case "visitor/member/addSociety/check.htm": {
			Map<String, String> m = member(p), s = find("society", v(p, "society"));
			if (m == null) {
				return fail("请先登录");
			}
			if (s == null) {
				return fail("协会不存在");
			}
			for (Map<String, String> a : all("apply")) {
				if (a.get("memberId").equals(m.get("id")) && a.get("society").equals(s.get("id"))) {
					return fail(a.get("state").equals("1") ? "您已是该协会会员" : "您的申请正在审核中");
				}
			}
			Map<String, String> a = new LinkedHashMap<>(Map.of("memberId", m.get("id"), "society", s.get("id"), "state", "2"));
			putPresent(a, p, "name", "area", "age", "keyword", "phone", "companyName");
			all("apply").add(a);
			return ok("message", "申请已提交");
		}
		case "visitor/ent/info/list.htm":
			return page(p, each(ents(p), this::ent), "columnIcon", columnIcon(v(p, "columnId")));
		case "visitor/ent/info/get.htm": {
			Map<String, String> e = find("ent", v(p, "id"));
			if (e == null) {
				return fail("企业不存在");
			}
			Map<String, Object> r = ent(e);
			for (String k : new String[] { "phone", "address", "linkMan", "major", "locationX", "locationY", "category",
					"columnTitle" }) {
				r.put(k, e.get(k));
			}
			r.put("content", html(e.get("content")));
			for (String category : e.get("category").split(",")) {
				Map<String, String> q = Map.of("entId", e.get("id"), "articleType", "ent", "keyword", category);
				r.put(category, page(q, each(articles(q), this::articleItem)));
			}
			return r;
		}
		case "visitor/designer/message/list.htm": {
			String memberId = v(p, "memberId") == null ? "" : p.get("memberId"), type = v(p, "type");
			List<Map<String, String>> mine = filter(all("message"),
					x -> x.get("memberId").isEmpty() || x.get("memberId").equals(memberId));
			List<Map<String, String>> shown = filter(mine, x -> type == null || type.equals(x.get("type")));
			shown.sort((a, b) -> b.get("publishDate").compareTo(a.get("publishDate")));
			int unread = filter(mine, x -> !readMessages.contains(memberId + "/" + x.get("id"))).size();
			return page(p, each(shown, x -> message(x, memberId)), "msgCount", unread,
					"updateTime", shown.isEmpty() ? now("yyyy-MM-dd HH:mm:ss") : shown.get(0).get("publishDate"));
		}
		case "visitor/designer/message/get.htm": {
			String memberId = v(p, "memberId") == null ? "" : p.get("memberId");
			Map<String, String> x = find("message", v(p, "id"));
			if (x == null) {
				return fail("消息不存在");
			}
			readMessages.add(memberId + "/" + x.get("id"));
			return message(x, memberId);
		}
		case "visitor/member/magzine/list.htm": {
			String id = v(p, "magzineId") != null ? p.get("magzineId") : v(p, "id");
			if (id != null) {
				return page(p, each(filter(all("page"), x -> x.get("magzineId").equals(id)), x -> {
					int[] s = size(x.get("coverBigImg"));
					return map("id", x.get("id"), "title", x.get("title"), "coverBigImg", img(x.get("coverBigImg")),
							"coverImg", img(x.get("coverBigImg")), "width", s[0], "height", s[1]);
				}));
			}
			return page(p, each(all("magzine"), x -> {
				int[] s = size(x.get("coverImg"));
				return map("id", x.get("id"), "title", x.get("title"), "coverImg", img(x.get("coverImg")),
						"publishDate", x.get("publishDate"), "contentType", "magzine", "width", s[0], "height", s[1]);
			}));
		}
		case "visitor/common/property/aboutAs.htm":
			return ok("content", property().get("about"));
		case "visitor/common/property/getMailAndPhone.htm":
			return ok("phone", property().get("phone"), "email", property().get("email"));
		case "visitor/common/property/getStore.htm":
			return ok("url", property().get("store"));
		case "visitor/common/property/getWeibo.htm":
			return ok("url", property().get("weibo"));
		case "visitor/common/property/feedback.htm":
			if (v(p, "content") == null) {
				return fail("请输入反馈内容");
			}
			all("feedback").add(new LinkedHashMap<>(Map.of("memberId", v(p, "memberId") == null ? "" : p.get("memberId"),
					"content", p.get("content"), "publishDate", now("yyyy-MM-dd HH:mm:ss"))));
			return ok("message", "感谢您的反馈");
		case "visitor/common/vistor/visit.htm": {
			String latest = property().get("version");
			return latest.equals(v(p, "version")) ? ok("message", "已是最新版本")
					: ok("version", latest, "url", property().get("versionUrl"));
		}
		case "visitor/area/info/list.htm":
			return each(all("area"), a -> a.get("name"));
		case "visitor/count.htm": {
			Map<String, String> q = new HashMap<>();
			if (v(p, "keyword") != null) {
				q.put("keyword", p.get("keyword"));
			}
			return ok("articleCount", articles(q).size(), "designerCount", designers(q).size(), "entCount", ents(q).size(),
					"societyCount", societyList(q).size());
		}
		default:
			return fail("未知的接口: " + action);
		}
	}

	private Map<String, Object> message(Map<String, String> x, String memberId) {
		return map("id", x.get("id"), "type", x.get("type"), "title", x.get("title"), "miniContent", x.get("miniContent"),
				"publishDate", x.get("publishDate"), "isRead", readMessages.contains(memberId + "/" + x.get("id")) ? 1 : 0);
	}

	/** Copies the named fields that are present (not "" nor "null") in from into to. */
	private static void putPresent(Map<String, String> to, Map<String, String> from, String... names) {
		for (String n : names) {
			if (v(from, n) != null) {
				to.put(n, from.get(n));
			}
		}
	}

	/** Name under which an uploaded file is saved and served: a fresh UUID keeping the file's extension. */
	static String uploadName(String fileName) {
		String ext = fileName == null || fileName.lastIndexOf('.') < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf('.'));
		return UUID.randomUUID() + (Arrays.asList(".jpg", ".jpeg", ".png", ".gif").contains(ext.toLowerCase()) ? ext : ".jpg");
	}
}
