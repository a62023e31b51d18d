/*
 * Stand-in: part of the book server that replaces the app's real book server (see BookServer).
 * The server's data: the catalogue, the members, their shelves and the uploaded logs, read from the
 * data folder at start, and every reply body computed from them. Shelves and logs change while the
 * server runs and are written to the state folder (each start begins again from the data folder).
 */
package bookserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    /** Outcome of an add-to-shelf request. */
    enum AddResult { ADDED, ALREADY_ON_SHELF, UNPAID, NO_SUCH_BOOK, NO_SUCH_MEMBER }

    static final class Segment {
        String type;
        String shelfName;
        boolean magazine;
    }

    static final class Category {
        String catId;
        String catName;
        String type;
    }

    static final class Magazine {
        String magazineId;
        String magazineName;
        String catId;
    }

    static final class Book {
        String pid;
        String title;
        String author;
        String publisher;
        String publishDate;
        String format;
        String filesize;
        String listPrice;
        String salePrice;
        String saleDisc;
        boolean free;
        String catId;
        String magazineId;
    }

    static final class Member {
        String login;
        String password;
        String cuid;
        String nick;
        String googleEmail;
        String googleId;
    }

    static final class ShelfEntry {
        String pid;
        String orderId;
        String redownload;
    }

    private final File dataDir;
    private final File stateDir;
    private final List<Segment> segments = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<Magazine> magazines = new ArrayList<>();
    private final List<Book> books = new ArrayList<>();
    private final List<Map<String, Object>> homeLists = new ArrayList<>();
    private final List<Member> members = new ArrayList<>();
    private final Map<String, List<ShelfEntry>> shelves = new LinkedHashMap<>();
    private final List<Object> logs = new ArrayList<>();
    private int nextOrder = 1;

    Store(File dataDir, File stateDir) throws IOException {
        this.dataDir = dataDir;
        this.stateDir = stateDir;
        Map<String, Object> catalogue = obj(read("catalogue.json"));
        for (Object o : list(catalogue.get("segments"))) {
            Map<String, Object> m = obj(o);
            Segment s = new Segment();
            s.type = str(m, "type");
            s.shelfName = str(m, "shelfName");
            s.magazine = Boolean.TRUE.equals(m.get("magazine"));
            segments.add(s);
        }
        for (Object o : list(catalogue.get("categories"))) {
            Map<String, Object> m = obj(o);
            Category c = new Category();
            c.catId = str(m, "catId");
            c.catName = str(m, "catName");
            c.type = str(m, "type");
            categories.add(c);
        }
        for (Object o : list(catalogue.get("magazines"))) {
            Map<String, Object> m = obj(o);
            Magazine g = new Magazine();
            g.magazineId = str(m, "magazineId");
            g.magazineName = str(m, "magazineName");
            g.catId = str(m, "catId");
            magazines.add(g);
        }
        for (Object o : list(catalogue.get("books"))) {
            Map<String, Object> m = obj(o);
            Book b = new Book();
            b.pid = str(m, "pid");
            b.title = str(m, "title");
            b.author = str(m, "author");
            b.publisher = str(m, "publisher");
            b.publishDate = str(m, "publishDate");
            b.format = str(m, "format");
            b.filesize = str(m, "filesize");
            b.listPrice = str(m, "listPrice");
            b.salePrice = str(m, "salePrice");
            b.saleDisc = str(m, "saleDisc");
            b.free = Boolean.TRUE.equals(m.get("free"));
            b.magazineId = str(m, "magazineId");
            // A magazine issue sits in the category of its magazine.
            b.catId = b.magazineId.isEmpty() ? str(m, "catId") : magazine(b.magazineId).catId;
            books.add(b);
        }
        for (Object o : list(catalogue.get("home"))) {
            homeLists.add(obj(o));
        }
        for (Object o : list(read("members.json"))) {
            Map<String, Object> m = obj(o);
            Member member = new Member();
            member.login = str(m, "login");
            member.password = str(m, "password");
            member.cuid = str(m, "cuid");
            member.nick = str(m, "nick");
            if (m.get("google") != null) {
                member.googleEmail = str(obj(m.get("google")), "email");
                member.googleId = str(obj(m.get("google")), "id");
            }
            members.add(member);
        }
        for (Map.Entry<String, Object> e : obj(read("shelves.json")).entrySet()) {
            List<ShelfEntry> entries = new ArrayList<>();
            for (Object o : list(e.getValue())) {
                Map<String, Object> m = obj(o);
                ShelfEntry entry = new ShelfEntry();
                entry.pid = str(m, "pid");
                entry.orderId = str(m, "orderId");
                entry.redownload = str(m, "redownload");
                entries.add(entry);
            }
            shelves.put(e.getKey(), entries);
        }
        nextOrder = shelves.values().stream().mapToInt(List::size).sum() + 1;
        stateDir.mkdirs();
        saveShelves();
        saveLogs();
    }

    // ---- replies -------------------------------------------------------------------------

    /** Home page (ShelfMainBean): the catalogue's home lists, "new" by publish date, "free". */
    synchronized Map<String, Object> shelfMain() {
        List<Object> sections = new ArrayList<>();
        for (Map<String, Object> def : homeLists) {
            List<Book> picked = new ArrayList<>();
            String kind = str(def, "listType");
            for (Book b : books) {
                if (kind.equals("new") || (kind.equals("free") && b.free)) {
                    picked.add(b);
                }
            }
            if (kind.equals("new")) {
                picked.sort(Comparator.comparing((Book b) -> b.publishDate).reversed());
            }
            if (def.get("size") != null) {
                int size = Integer.parseInt(str(def, "size"));
                picked = new ArrayList<>(picked.subList(0, Math.min(size, picked.size())));
            }
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("listId", str(def, "listId"));
            section.put("listTitle", str(def, "listTitle"));
            section.put("listType", kind);
            section.put("listTotalCount", String.valueOf(picked.size()));
            section.put("ebookList", ebookList(picked, null));
            sections.add(section);
        }
        Map<String, Object> reply = ok();
        reply.put("actTotalCount", "0");
        reply.put("actSection", new ArrayList<>());
        reply.put("scrollSection", sections);
        return reply;
    }

    /** One segment's shelf with its categories (ShelfListStatusBean); null for an unknown type. */
    synchronized Map<String, Object> shelfList(String type) {
        Segment segment = segment(type);
        if (segment == null) {
            return null;
        }
        List<Object> catList = new ArrayList<>();
        int total = 0;
        for (Category c : categories) {
            if (c.type.equals(type)) {
                List<Book> inCat = booksOf(c.catId);
                total += inCat.size();
                Map<String, Object> cat = new LinkedHashMap<>();
                cat.put("catId", c.catId);
                cat.put("catName", c.catName);
                cat.put("totalCount", String.valueOf(inCat.size()));
                cat.put("ebookList", ebookList(inCat, null));
                catList.add(cat);
            }
        }
        Map<String, Object> shelf = new LinkedHashMap<>();
        shelf.put("shelfName", segment.shelfName);
        shelf.put("totalCount", String.valueOf(total));
        shelf.put("catList", catList);
        List<Object> shelvesList = new ArrayList<>();
        shelvesList.add(shelf);
        Map<String, Object> reply = ok();
        reply.put("shelves", shelvesList);
        return reply;
    }

    /**
     * One category: ShelfSingleBookBean for a book segment, ShelfSingleMagsBean (issues grouped by
     * magazine) for a magazine segment; null when the category is not in that segment.
     */
    synchronized Map<String, Object> shelfSingle(String type, String catId) {
        Segment segment = segment(type);
        Category category = category(catId);
        if (segment == null || category == null || !category.type.equals(type)) {
            return null;
        }
        List<Book> inCat = booksOf(catId);
        Map<String, Object> reply = ok();
        reply.put("catId", category.catId);
        reply.put("catName", category.catName);
        reply.put("totalCount", String.valueOf(inCat.size()));
        if (segment.magazine) {
            reply.put("magazineGroup", magazineGroups(inCat, null));
        } else {
            reply.put("ebookList", ebookList(inCat, null));
        }
        return reply;
    }

    /** A member's shelf (EbookShelfBean); null for an unknown cuid. */
    synchronized Map<String, Object> ebookShelf(String cuid) {
        List<ShelfEntry> entries = shelves.get(cuid);
        if (memberByCuid(cuid) == null || entries == null) {
            return null;
        }
        Map<String, ShelfEntry> byPid = new LinkedHashMap<>();
        for (ShelfEntry e : entries) {
            byPid.put(e.pid, e);
        }
        Map<String, Object> reply = ok();
        int freeBooks = 0;
        int freeMags = 0;
        for (ShelfEntry e : entries) {
            Book b = book(e.pid);
            if (b != null && b.free) {
                if (segment(category(b.catId).type).magazine) {
                    freeMags++;
                } else {
                    freeBooks++;
                }
            }
        }
        reply.put("freeBooks", String.valueOf(freeBooks));
        reply.put("freeMags", String.valueOf(freeMags));
        reply.put("myBooks", memberShelf("b", byPid));
        reply.put("myJapBooks", memberShelf("jb", byPid));
        reply.put("myMags", memberShelf("m", byPid));
        reply.put("myJapMags", memberShelf("jm", byPid));
        return reply;
    }

    private Map<String, Object> memberShelf(String type, Map<String, ShelfEntry> byPid) {
        Segment segment = segment(type);
        List<Object> catList = new ArrayList<>();
        int total = 0;
        for (Category c : categories) {
            if (!c.type.equals(type)) {
                continue;
            }
            List<Book> owned = new ArrayList<>();
            for (Book b : booksOf(c.catId)) {
                if (byPid.containsKey(b.pid)) {
                    owned.add(b);
                }
            }
            if (owned.isEmpty()) {
                continue;
            }
            total += owned.size();
            Map<String, Object> cat = new LinkedHashMap<>();
            cat.put("catId", c.catId);
            cat.put("catName", c.catName);
            cat.put("totalCount", String.valueOf(owned.size()));
            if (segment.magazine) {
                cat.put("magazineGroup", magazineGroups(owned, byPid));
            } else {
                cat.put("ebookList", ebookList(owned, byPid));
            }
            catList.add(cat);
        }
        Map<String, Object> shelf = new LinkedHashMap<>();
        shelf.put("shelfName", segment.shelfName);
        shelf.put("totalCount", String.valueOf(total));
        shelf.put("catList", catList);
        return shelf;
    }

    /** Adds a free book to a member's shelf; a book that is not free is refused as unpaid. */
    synchronized AddResult addToShelf(String cuid, String pid) throws IOException {
        List<ShelfEntry> entries = shelves.get(cuid);
        if (memberByCuid(cuid) == null || entries == null) {
            return AddResult.NO_SUCH_MEMBER;
        }
        Book b = book(pid);
        if (b == null) {
            return AddResult.NO_SUCH_BOOK;
        }
        for (ShelfEntry e : entries) {
            if (e.pid.equals(pid)) {
                return AddResult.ALREADY_ON_SHELF;
            }
        }
        if (!b.free) {
            return AddResult.UNPAID;
        }
        ShelfEntry entry = new ShelfEntry();
        entry.pid = pid;
        entry.orderId = String.format(Locale.ROOT, "OD%06d", nextOrder++);
        entry.redownload = "";
        entries.add(entry);
        saveShelves();
        return AddResult.ADDED;
    }

    synchronized boolean onShelf(String cuid, String pid) {
        List<ShelfEntry> entries = shelves.get(cuid);
        if (entries != null) {
            for (ShelfEntry e : entries) {
                if (e.pid.equals(pid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores one uploaded log batch (the request body as sent) with the time it came in. */
    synchronized void addLogs(Map<String, Object> batch) throws IOException {
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("received", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        stored.putAll(batch);
        logs.add(stored);
        saveLogs();
    }

    // ---- members -------------------------------------------------------------------------

    synchronized Member memberByLogin(String login, String password) {
        for (Member m : members) {
            if (m.login.equals(login) && m.password.equals(password)) {
                return m;
            }
        }
        return null;
    }

    synchronized Member memberByGoogle(String email, String googleId) {
        for (Member m : members) {
            if (m.googleEmail != null && m.googleEmail.equals(email) && m.googleId.equals(googleId)) {
                return m;
            }
        }
        return null;
    }

    synchronized Member memberByCuid(String cuid) {
        for (Member m : members) {
            if (m.cuid.equals(cuid)) {
                return m;
            }
        }
        return null;
    }

    // ---- files ---------------------------------------------------------------------------

    /** The folder whose files make up a book's package: data/books/&lt;pid&gt;/. */
    File bookDir(String pid) {
        return new File(new File(dataDir, "books"), pid);
    }

    /** Page media of a PDF book: media/<fileId>/<name>; null for a name that is not a plain file name. */
    File mediaFile(String fileId, String name) {
        return fileId.matches("\\d+") && name.matches("[\\w.-]+") && !name.startsWith(".")
                ? new File(new File(new File(dataDir, "media"), fileId), name) : null;
    }

    File coverFile(String pid) {
        return new File(new File(dataDir, "covers"), pid + ".png");
    }

    synchronized boolean hasBook(String pid) {
        return book(pid) != null;
    }

    // ---- helpers -------------------------------------------------------------------------

    private List<Object> ebookList(List<Book> list, Map<String, ShelfEntry> byPid) {
        List<Object> out = new ArrayList<>();
        for (Book b : list) {
            ShelfEntry e = byPid == null ? null : byPid.get(b.pid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("author", b.author);
            m.put("category", category(b.catId).catName);
            m.put("filesize", fileSize(b));
            m.put("format", b.format);
            m.put("listPrice", b.listPrice);
            m.put("oid", e == null ? "" : e.orderId);
            m.put("orderId", e == null ? "" : e.orderId);
            m.put("pid", b.pid);
            m.put("preview", "");
            m.put("publishDate", b.publishDate);
            m.put("publisher", b.publisher);
            m.put("redownload", e == null ? "" : e.redownload);
            m.put("saleDisc", b.saleDisc);
            m.put("salePrice", b.salePrice);
            m.put("title", b.title);
            out.add(m);
        }
        return out;
    }

    private List<Object> magazineGroups(List<Book> issues, Map<String, ShelfEntry> byPid) {
        List<Object> out = new ArrayList<>();
        for (Magazine g : magazines) {
            List<Book> inGroup = new ArrayList<>();
            for (Book b : issues) {
                if (b.magazineId.equals(g.magazineId)) {
                    inGroup.add(b);
                }
            }
            if (inGroup.isEmpty()) {
                continue;
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("magazineId", g.magazineId);
            group.put("magazineName", g.magazineName);
            group.put("totalCount", String.valueOf(inGroup.size()));
            group.put("ebookList", ebookList(inGroup, byPid));
            out.add(group);
        }
        return out;
    }

    /**
     * Size in MB: of the book's package folder when it has files, else the catalogue's figure.
     */
    private String fileSize(Book b) {
        long bytes = folderSize(bookDir(b.pid));
        if (bytes == 0) {
            return b.filesize;
        }
        return String.format(Locale.ROOT, "%.1f", Math.max(0.1, bytes / 1048576.0));
    }

    private static long folderSize(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long sum = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                sum += folderSize(c);
            }
        }
        return sum;
    }

    private List<Book> booksOf(String catId) {
        List<Book> out = new ArrayList<>();
        for (Book b : books) {
            if (b.catId.equals(catId)) {
                out.add(b);
            }
        }
        return out;
    }

    private Segment segment(String type) {
        for (Segment s : segments) {
            if (s.type.equals(type)) {
                return s;
            }
        }
        return null;
    }

    private Category category(String catId) {
        for (Category c : categories) {
            if (c.catId.equals(catId)) {
                return c;
            }
        }
        return null;
    }

    private Magazine magazine(String magazineId) {
        for (Magazine g : magazines) {
            if (g.magazineId.equals(magazineId)) {
                return g;
            }
        }
        throw new IllegalArgumentException("no magazine " + magazineId);
    }

    private Book book(String pid) {
        for (Book b : books) {
            if (b.pid.equals(pid)) {
                return b;
            }
        }
        return null;
    }

    static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "ok");
        reply.put("errorMsg", "");
        return reply;
    }

    private void saveShelves() throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<ShelfEntry>> e : shelves.entrySet()) {
            List<Object> list = new ArrayList<>();
            for (ShelfEntry s : e.getValue()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("pid", s.pid);
                m.put("orderId", s.orderId);
                m.put("redownload", s.redownload);
                list.add(m);
            }
            out.put(e.getKey(), list);
        }
        write("shelves.json", out);
    }

    private void saveLogs() throws IOException {
        write("logs.json", logs);
    }

    private void write(String name, Object value) throws IOException {
        Files.write(new File(stateDir, name).toPath(), Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private Object read(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }
}
