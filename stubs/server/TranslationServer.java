// Stand-in for the translation and speech service, which can't be had here. Start: java stubs/server/TranslationServer.java [port]
// GET /translate?sl=&tl=&q= translates word by word with Debian's German-Russian dictionary (dict-freedict-deu-rus);
// GET /speak?tl=&q= answers the text spoken by Debian's espeak-ng, as WAV.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class TranslationServer {
    private static final String DICTIONARY = "/usr/share/dictd/freedict-deu-rus";
    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final Map<String, String> germanToRussian = new HashMap<>();
    private static final Map<String, String> russianToGerman = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        loadDictionary();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate", TranslationServer::translate);
        server.createContext("/speak", TranslationServer::speak);
        server.start();
        System.out.println("Translation service stand-in on port " + port);
    }

    /** Each entry: the German headword line, then the Russian translations line ("1. дом, здание 2."). */
    private static void loadDictionary() throws IOException {
        byte[] dict;
        try (InputStream in = new GZIPInputStream(new FileInputStream(DICTIONARY + ".dict.dz"))) {
            dict = in.readAllBytes();
        }
        for (String line : Files.readAllLines(Paths.get(DICTIONARY + ".index"))) {
            String[] fields = line.split("\t");
            if (fields[0].startsWith("00database")) continue;
            int offset = decode(fields[1]);
            String[] entry = new String(dict, offset, decode(fields[2]), StandardCharsets.UTF_8).split("\n");
            if (entry.length < 2) continue;
            String german = entry[0].split(" [/<]")[0].trim();
            String russian = entry[1].replaceFirst("^\\d+\\. ", "").split(",")[0].replaceFirst(" \\d+\\.$", "").trim();
            germanToRussian.putIfAbsent(german.toLowerCase(Locale.ROOT), russian);
            russianToGerman.putIfAbsent(russian.toLowerCase(Locale.ROOT), german);
        }
    }

    private static int decode(String number) {
        int value = 0;
        for (char c : number.toCharArray()) value = value * 64 + BASE64.indexOf(c);
        return value;
    }

    private static void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String pair = query.get("sl") + "-" + query.get("tl");
        Map<String, String> table = pair.equals("de-ru") ? germanToRussian : pair.equals("ru-de") ? russianToGerman : null;
        if (table == null) {
            send(exchange, 400, "text/plain", "Unsupported language pair".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher word = Pattern.compile("\\p{L}+").matcher(query.getOrDefault("q", ""));
        StringBuffer result = new StringBuffer();
        while (word.find()) {
            String found = table.get(word.group().toLowerCase(Locale.ROOT));
            word.appendReplacement(result, Matcher.quoteReplacement(found != null ? found : word.group()));
        }
        word.appendTail(result);
        send(exchange, 200, "text/plain; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void speak(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Process espeak = new ProcessBuilder("espeak-ng", "-v", query.getOrDefault("tl", "de"), "--stdout",
                query.getOrDefault("q", "")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] wav = espeak.getInputStream().readAllBytes();
        try {
            send(exchange, espeak.waitFor() == 0 && wav.length > 0 ? 200 : 500, "audio/wav", wav);
        } catch (InterruptedException e) {
            send(exchange, 500, "audio/wav", new byte[0]);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String parameter : raw.split("&")) {
            int equals = parameter.indexOf('=');
            if (equals > 0) {
                query.put(parameter.substring(0, equals), URLDecoder.decode(parameter.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
