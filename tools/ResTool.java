/*
 * Builds resources.ap_ with aapt so that each resource keeps the number the committed R.java gives
 * it, then checks this. main reads R.java into a type → name → hex map and copies src/main/res
 * into the output directory, listing the resources it finds. It writes a public.xml that pins
 * those resources, and every R.id, to the R.java numbers, then runs aapt. Last, it compares aapt's
 * own R.java with the committed one. Errors from public.xml and from the comparison are printed
 * together before exit status 1; an aapt failure exits 1 at once.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * 资源打包：用 Debian 的 aapt 把 src/main/res、assets 和清单打成 Robolectric 读取的 resources.ap_，
 * 并让每个资源取得 R.java 给它的编号（R.java 不改）。
 * 用法：java tools/ResTool.java <项目目录> <输出目录>
 */
public class ResTool {

	/**
	 * Both patterns work on single lines, and FIELD only takes 0x hex values, so readR skips any
	 * field written another way.
	 */
	private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
	private static final Pattern FIELD = Pattern.compile("public static final int (\\w+) = (0x[0-9a-fA-F]+);");
	/**
	 * Group 3 is the name; groups 2 and 4 are the attributes before and after it, which TYPE_ATTR
	 * searches for an item's type.
	 */
	private static final Pattern ELEMENT = Pattern.compile(
			"<(string-array|integer-array|string|color|dimen|style|array|attr|bool|integer|plurals|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
	private static final Pattern TYPE_ATTR = Pattern.compile("\\btype=\"(\\w+)\"");

	public static void main(String[] args) throws Exception {
		Path base = Path.of(args[0]);
		Path out = Path.of(args[1]);
		Map<String, Map<String, String>> r = readR(base.resolve("src/main/java/com/zalrero/sh/R.java"));

		// 复制 res/ 并列出其中已有的资源：类型 -> R 名 -> XML 里的名字
		Path res = out.resolve("res");
		// Wiping the output first keeps a public.xml, resources.ap_ or gen file from an earlier
		// run out of this one.
		deleteTree(out.toFile());
		Map<String, Map<String, String>> have = new TreeMap<>();
		Path src = base.resolve("src/main/res");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path dest = res.resolve(src.relativize(f).toString());
				Files.createDirectories(dest.getParent());
				Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
				String dir = f.getParent().getFileName().toString();
				// Qualifiers are cut at the first dash, so drawable-hdpi gives drawable and
				// values-zh gives values.
				String type = dir.split("-")[0];
				if (type.equals("values")) {
					Matcher m = ELEMENT.matcher(Files.readString(f));
					while (m.find()) {
						String tag = m.group(1);
						Matcher t = TYPE_ATTR.matcher(m.group(2) + m.group(4));
						// item type="id" name="x" gives id/x; an item with no type gives null and
						// is skipped. The three array tags all count as array.
						String kind = tag.equals("item") ? (t.find() ? t.group(1) : null)
								: tag.endsWith("array") ? "array" : tag;
						if (kind != null && !(tag.equals("item") && m.group(3).contains(":"))) {
							// The key is the R field name, with dots turned into underscores
							// (AppTheme.Dark becomes AppTheme_Dark); the value keeps the XML name
							// for public.xml.
							have.computeIfAbsent(kind, k -> new TreeMap<>()).put(m.group(3).replace('.', '_'), m.group(3));
						}
					}
				} else {
					// Cuts the extension and any .9 before it, so btn.9.png and btn.png both give
					// btn.
					String name = f.getFileName().toString().replaceAll("(\\.9)?\\.[^.]+$", "");
					have.computeIfAbsent(type, k -> new TreeMap<>()).put(name, name);
				}
			}
		}

		// public.xml：每个已有资源取 R.java 的编号；R.id 全部声明
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		List<String> errors = new ArrayList<>();
		for (Map.Entry<String, Map<String, String>> e : have.entrySet()) {
			for (Map.Entry<String, String> n : e.getValue().entrySet()) {
				String id = r.getOrDefault(e.getKey(), Map.of()).get(n.getKey());
				// A resource missing from R.java is an error, except an id, because the loop below
				// declares ids from R.java.
				if (id == null) {
					if (!e.getKey().equals("id")) {
						errors.add("R.java 没有资源 " + e.getKey() + "/" + n.getKey());
					}
					continue;
				}
				pub.append("  <public type=\"").append(e.getKey()).append("\" name=\"").append(n.getValue())
						.append("\" id=\"").append(id).append("\"/>\n");
			}
		}
		// Each R.id field gets a public entry. Only layout files are recorded for layouts, so
		// their ids are not in have; any id missing there also gets an item so aapt creates it.
		for (Map.Entry<String, String> id : r.getOrDefault("id", Map.of()).entrySet()) {
			if (!have.getOrDefault("id", Map.of()).containsKey(id.getKey())) {
				pub.append("  <item type=\"id\" name=\"").append(id.getKey()).append("\"/>\n");
			}
			pub.append("  <public type=\"id\" name=\"").append(id.getKey()).append("\" id=\"").append(id.getValue()).append("\"/>\n");
		}
		pub.append("</resources>\n");
		Files.createDirectories(res.resolve("values"));
		Files.writeString(res.resolve("values/public.xml"), pub);

		Path gen = out.resolve("gen");
		Files.createDirectories(gen);
		// -J writes aapt's R.java into gen for the check below; inheritIO shows aapt's messages on
		// this console.
		Process p = new ProcessBuilder("aapt", "package", "-f",
				"-M", base.resolve("src/main/AndroidManifest.xml").toString(),
				"-S", res.toString(),
				"-A", base.resolve("src/main/assets").toString(),
				"-I", "/usr/share/android-framework-res/framework-res.apk",
				"-F", out.resolve("resources.ap_").toString(),
				"-J", gen.toString()).inheritIO().start();
		if (p.waitFor() != 0) {
			System.exit(1);
		}

		// 对照 aapt 生成的 R 与提交的 R.java
		Map<String, Map<String, String>> made = readR(gen.resolve("R.java"));
		for (Map.Entry<String, Map<String, String>> e : made.entrySet()) {
			if (e.getKey().equals("styleable")) {
				continue;
			}
			for (Map.Entry<String, String> n : e.getValue().entrySet()) {
				String want = r.getOrDefault(e.getKey(), Map.of()).get(n.getKey());
				// String.valueOf turns a name absent from R.java into "null", so it is reported
				// instead of throwing.
				if (!n.getValue().equalsIgnoreCase(String.valueOf(want))) {
					errors.add(e.getKey() + "/" + n.getKey() + " 的编号是 " + n.getValue() + "，R.java 为 " + want);
				}
			}
		}
		if (!errors.isEmpty()) {
			errors.forEach(System.err::println);
			System.exit(1);
		}
	}

	/** 读取 R 类：类型 -> 名字 -> 十六进制编号 */
	private static Map<String, Map<String, String>> readR(Path file) throws Exception {
		// type holds the last class line seen, so each field goes under its class; fields before
		// the first class line are dropped.
		Map<String, Map<String, String>> r = new LinkedHashMap<>();
		String type = null;
		for (String line : Files.readAllLines(file)) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				type = c.group(1);
				continue;
			}
			Matcher f = FIELD.matcher(line);
			if (f.find() && type != null) {
				r.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), f.group(2).toLowerCase());
			}
		}
		return r;
	}

	private static void deleteTree(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion; a
		// missing output directory is no error.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
