/*
 * Stand-in for the app's quiz service, which can't be had here. Its own code, written from the
 * app's calls: users, keys, plays and coupons are kept in memory while it runs; the catalogue
 * (categories, quizzes with their questions, answers and coupons) comes from catalogue.txt beside
 * it, and the images it names from images/. Loopback only.
 *
 *   java stubs/quizservice/QuizService.java [port (0: any)] [catalogue file]
 *
 * Tests start it in-process with QuizService.start(port, catalogue).
 */
package quizservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Reads the catalogue once in the constructor, one pipe-separated record a line, into categories
 * and goods, with questions added to the goods whose id they name and answers to the question read
 * just before them, then serves requests through an HttpServer bound to loopback. Each request
 * under PATH is logged. Paths under images/ are answered with files from the images folder beside
 * the catalogue. Other calls merge body and query form fields and go to answer, which picks a case
 * by the first path segment and runs under the instance lock, because handlers run on a cached
 * thread pool. A null answer, or a RuntimeException from malformed input, becomes a 404 JSON
 * error. Users, keys, plays and coupons live only in memory, and endQuiz turns a full score into a
 * coupon.
 */
public class QuizService {
    static final String PATH = "/service/quiz/v1/";
    static final int PAGE = 10;

    static class Category { int id; String name, image; }
    static class Answer { String choice; int correct; int id; }
    static class Question { int id; String text, image; int seconds; List<Answer> answers = new ArrayList<>(); }
    static class Goods {
        int id, category, fee, plays; String name, info, detail, challengeTime, image;
        String[] coupon; // brand, image, detail, website, twitter, instagram, facebook, days
        List<Question> questions = new ArrayList<>();
    }
    static class User {
        String username, email, password, key;
        int win, lose, gender = 1;
        String firstname = "-", lastname = "-", birthday = "-", mobilephone = "-", homephone = "-", address = "-";
    }
    static class Play { int id; Goods goods; }
    static class Coupon { int id; Goods goods; User user; String code, usableDate; boolean used; }

    final List<Category> categories = new ArrayList<>();
    final List<Goods> goods = new ArrayList<>();
    final Map<String, User> usersByEmail = new HashMap<>();
    final Map<String, User> usersByKey = new HashMap<>();
    final List<String> anonymousKeys = new ArrayList<>();
    final Map<Integer, Play> plays = new HashMap<>();
    final List<Coupon> coupons = new ArrayList<>();
    /** One line a request handled: method, path and the key it carried. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    final SecureRandom random = new SecureRandom();
    final Path imageDir;
    HttpServer server;

    QuizService(Path catalogue) throws IOException {
        imageDir = catalogue.toAbsolutePath().getParent().resolve("images");
        Goods current = null;
        Question question = null;
        int answerId = 0;
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "category":
                    Category c = new Category();
                    c.id = Integer.parseInt(f[1]); c.name = f[2]; c.image = f[3];
                    categories.add(c);
                    break;
                case "goods":
                    current = new Goods();
                    current.id = Integer.parseInt(f[1]); current.category = Integer.parseInt(f[2]);
                    current.fee = Integer.parseInt(f[3]); current.challengeTime = f[4]; current.image = f[5];
                    current.name = f[6]; current.info = f[7]; current.detail = f[8];
                    goods.add(current);
                    break;
                case "coupon":
                    find(Integer.parseInt(f[1])).coupon = java.util.Arrays.copyOfRange(f, 2, 10);
                    break;
                case "question":
                    question = new Question();
                    question.id = find(Integer.parseInt(f[1])).questions.size() + 1 + 100 * Integer.parseInt(f[1]);
                    question.seconds = Integer.parseInt(f[2]); question.image = f[3]; question.text = f[4];
                    find(Integer.parseInt(f[1])).questions.add(question);
                    break;
                case "answer":
                    Answer a = new Answer();
                    a.correct = Integer.parseInt(f[1]); a.choice = f[2]; a.id = ++answerId;
                    question.answers.add(a);
                    break;
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
    }

    public static QuizService start(int port, Path catalogue) throws IOException {
        QuizService service = new QuizService(catalogue);
        service.listen(port);
        return service;
    }

    /** Serves on the port (0: any), keeping what it holds; after stop() it can listen again. */
    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    public void stop() {
        server.stop(0);
        server = null;
    }

    public boolean running() {
        return server != null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path catalogue = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/quizservice/catalogue.txt");
        QuizService service = start(port, catalogue);
        System.out.println("Quiz service at " + service.base());
    }

    Goods find(int id) {
        for (Goods g : goods) if (g.id == id) return g;
        return null;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        String key = exchange.getRequestHeaders().getFirst("Authorization");
        log.add(exchange.getRequestMethod() + " " + path + " key=" + key);
        if (path.startsWith("images/")) {
            Path file = imageDir.resolve(path.substring(7)).normalize();
            if (!file.startsWith(imageDir) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/png", Files.readAllBytes(file));
            }
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, Object> answer;
        try {
            synchronized (this) {
                answer = answer(path.split("/"), form, key == null ? "" : key, host);
            }
        } catch (RuntimeException e) { // a call with missing or malformed parts
            answer = null;
        }
        send(exchange, answer == null ? 404 : 200, "application/json",
                toJson(answer == null ? reply(true, "message", "no such call") : answer).getBytes(StandardCharsets.UTF_8));
    }

    Map<String, Object> answer(String[] p, Map<String, String> form, String key, String host) {
        User user = usersByKey.get(key);
        boolean known = user != null || anonymousKeys.contains(key);
        switch (p[0]) {
            case "unknownregister": {
                String newKey = newKey();
                anonymousKeys.add(newKey);
                return reply(false, "message", newKey);
            }
            case "register": {
                String email = form.getOrDefault("email", "").trim(), password = form.getOrDefault("password", "");
                if (email.isEmpty() || password.isEmpty()) return reply(true, "message", "Email and password are required");
                if (usersByEmail.containsKey(email.toLowerCase(Locale.ROOT))) return reply(true, "message", "This email is already registered");
                User u = new User();
                u.email = email; u.password = password; u.key = newKey();
                u.username = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
                usersByEmail.put(email.toLowerCase(Locale.ROOT), u);
                usersByKey.put(u.key, u);
                return reply(false, "message", "Registered " + email);
            }
            case "login": {
                User u = usersByEmail.get(form.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT));
                if (u == null || !u.password.equals(form.get("password"))) return reply(true, "message", "Wrong email or password");
                return reply(false, "message", List.of(row("username", u.username, "email", u.email, "win", u.win, "lose", u.lose, "apikey", u.key)));
            }
            case "home": {
                if (!known) return reply(true, "result", "Unknown key");
                int tab = Integer.parseInt(p[1]);
                if (tab == 3) {
                    List<Object> rows = new ArrayList<>();
                    for (Category c : page(categories, Integer.parseInt(p[2])))
                        rows.add(row("name", c.name, "category_id", c.id, "url", image(host, c.image)));
                    return rows.isEmpty() ? reply(true, "result", "No more categories") : reply(false, "result", rows);
                }
                List<Goods> list = newestFirst(null);
                if (tab == 2) list.sort(Comparator.comparingInt((Goods g) -> -g.plays));
                return goodsPage(list, Integer.parseInt(p[2]), host, "info");
            }
            case "category":
                return goodsPage(newestFirst(Integer.parseInt(p[1])), Integer.parseInt(p[2]), host, "info");
            case "search": {
                if (!known) return reply(true, "result", "Unknown key");
                String name = form.getOrDefault("name", "").trim().toLowerCase(Locale.ROOT);
                List<Goods> found = new ArrayList<>();
                for (Goods g : newestFirst(null)) if (!name.isEmpty() && g.name.toLowerCase(Locale.ROOT).contains(name)) found.add(g);
                Map<String, Object> result = goodsPage(found, 1, host, "shortdetail");
                if (found.isEmpty()) result.put("result", "No quiz found");
                result.put("nexturl", found.size() > PAGE ? PATH + "search" : "");
                return result;
            }
            case "goods": {
                Goods g = find(Integer.parseInt(p[1]));
                if (!known || g == null) return reply(true, "result", "No such quiz");
                return reply(false, "result", List.of(row("fulldetail", g.detail)));
            }
            case "quiz": {
                Goods g = find(Integer.parseInt(p[1]));
                if (!known || g == null) return reply(true, "result", "No such quiz");
                Play play = new Play();
                play.id = plays.size() + 1; play.goods = g;
                plays.put(play.id, play);
                List<Object> rows = new ArrayList<>();
                for (Question q : g.questions) {
                    List<Object> answers = new ArrayList<>();
                    for (Answer a : q.answers) answers.add(row("choice", a.choice, "correct", a.correct, "answer_id", a.id));
                    rows.add(row("question", q.text, "timecount", q.seconds, "result_id", play.id, "quiz_id", q.id,
                            "history_id", play.id * 100 + rows.size() + 1, "url", image(host, q.image), "answer", answers));
                }
                return reply(false, "result", rows);
            }
            case "endquiz":
                return endQuiz(user, form, host);
            case "user":
                if (user == null) return reply(true, "result", "Please log in");
                return reply(false, "result", List.of(row("birthday", user.birthday, "homephone", user.homephone, "address", user.address,
                        "mobilephone", user.mobilephone, "firstname", user.firstname, "lastname", user.lastname, "gender", user.gender)));
            case "updateuser":
                if (user == null) return reply(true, "message", "Please log in");
                user.firstname = form.getOrDefault("firstname", user.firstname);
                user.lastname = form.getOrDefault("lastname", user.lastname);
                user.birthday = form.getOrDefault("birthday", user.birthday);
                user.gender = Integer.parseInt(form.getOrDefault("gender", Integer.toString(user.gender)));
                user.mobilephone = form.getOrDefault("mobilephone", user.mobilephone);
                user.homephone = form.getOrDefault("homephone", user.homephone);
                user.address = form.getOrDefault("address", user.address);
                return reply(false, "message", "Profile saved");
            case "couponlist": {
                if (user == null) return reply(true, "result", "Please log in");
                List<Object> rows = new ArrayList<>();
                for (Coupon c : coupons)
                    if (c.user == user && !c.used)
                        rows.add(row("coupon_id", c.id, "brand_name", c.goods.coupon[0], "brand_image", image(host, c.goods.coupon[1]), "detail", c.goods.coupon[2]));
                return reply(false, "result", rows);
            }
            case "coupondetail": {
                Coupon c = coupon(user, form.get("coupon_id"));
                if (c == null) return reply(true, "result", "No such coupon");
                String[] b = c.goods.coupon;
                return reply(false, "result", List.of(row("brand_name", b[0], "coupon_code", c.code, "brand_image", image(host, b[1]),
                        "detail", b[2], "website", b[3], "twitter", b[4], "instagram", b[5], "facebook", b[6], "usable_date", c.usableDate)));
            }
            case "invalidatecoupon": {
                Coupon c = coupon(user, form.get("coupon_id"));
                if (c == null || c.used || !c.code.equals(form.get("coupon_code"))) return reply(true, "message", "This coupon can't be used");
                c.used = true;
                return reply(false, "message", "Coupon used");
            }
            case "share": {
                Play play = plays.get(Integer.parseInt(p[1]));
                return play == null ? null : reply(false, "message", "A play of " + play.goods.name);
            }
            default:
                return null;
        }
    }

    Map<String, Object> endQuiz(User user, Map<String, String> form, String host) {
        Map<String, Object> result = reply(true, "message", "Please log in to keep your score");
        result.put("share_link", "");
        result.put("share_detail", "");
        Play play = plays.get(Integer.parseInt(form.getOrDefault("result_id", "0")));
        if (user == null) return result;
        if (play == null || !Integer.toString(play.goods.id).equals(form.get("goods_id"))) {
            result.put("message", "No such play");
            return result;
        }
        plays.remove(play.id);
        Goods g = play.goods;
        g.plays++;
        // data: one "quiz_id,choice,correct#" a question; choice 1-4, 0 when the time ran out
        int right = 0;
        for (String entry : form.getOrDefault("data", "").split("#")) {
            String[] f = entry.split(",");
            if (f.length < 2) continue;
            int choice = Integer.parseInt(f[1].trim());
            for (Question q : g.questions)
                if (Integer.toString(q.id).equals(f[0].trim()) && choice >= 1 && choice <= q.answers.size()
                        && q.answers.get(choice - 1).correct == 1) right++;
        }
        String score = right + "/" + g.questions.size();
        if (right == g.questions.size()) {
            user.win++;
            Coupon c = new Coupon();
            c.id = coupons.size() + 1; c.goods = g; c.user = user; c.code = newKey().substring(0, 8).toUpperCase(Locale.ROOT);
            c.usableDate = LocalDate.now().plusDays(Integer.parseInt(g.coupon[7])).toString();
            coupons.add(c);
            result.put("message", "You won! " + g.coupon[0] + ": " + g.coupon[2] + ". Your code: " + c.code);
        } else {
            user.lose++;
            result.put("message", "You got " + score + " right. Try again!");
        }
        result.put("error", false);
        result.put("share_link", host + PATH + "share/" + play.id);
        result.put("share_detail", "I got " + score + " on the " + g.name + " quiz");
        return result;
    }

    Coupon coupon(User user, String id) {
        for (Coupon c : coupons) if (c.user == user && user != null && Integer.toString(c.id).equals(id)) return c;
        return null;
    }

    List<Goods> newestFirst(Integer category) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : goods) if (category == null || g.category == category) list.add(g);
        Collections.reverse(list);
        return list;
    }

    <T> List<T> page(List<T> list, int page) {
        int from = (page - 1) * PAGE;
        return from < 0 || from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    Map<String, Object> goodsPage(List<Goods> list, int page, String host, String infoName) {
        List<Object> rows = new ArrayList<>();
        for (Goods g : page(list, page))
            rows.add(row("name", g.name, "goods_id", g.id, "url", image(host, g.image), infoName, g.info,
                    "challengetime", g.challengeTime, "category_id", g.category, "fee", g.fee));
        return rows.isEmpty() ? reply(true, "result", "No more quiz") : reply(false, "result", rows);
    }

    String image(String host, String file) {
        return file.isEmpty() ? "" : host + PATH + "images/" + file;
    }

    String newKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        return sb.toString();
    }

    static Map<String, Object> reply(boolean error, String name, Object value) {
        return row("error", error, name, value);
    }

    static Map<String, Object> row(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) value) sb.append(sb.length() > 1 ? "," : "").append(toJson(o));
            return sb.append(']').toString();
        }
        if (value instanceof Number || value instanceof Boolean) return value.toString();
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : String.valueOf(value).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
