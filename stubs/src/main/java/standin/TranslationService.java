// Stand-in for the translation service, answering from the word table words.csv.
package standin;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves translate, detect and languages requests on the loopback address from a word table,
 * swapping words one at a time; unlike the real service, this stub checks no API key and always
 * answers 200.
 */
public class TranslationService {
    private static final Pattern WORD = Pattern.compile("\\p{L}+");
    private final Map<String, String[]> rows = new HashMap<>();
    private String[] languages;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    // rows: "es:hola" to its row.
    public static HttpServer start(int port) throws IOException {
        TranslationService service = new TranslationService();
        Scanner in = new Scanner(TranslationService.class.getResourceAsStream("/words.csv"), "UTF-8");
        service.languages = in.nextLine().split(",");
        while (in.hasNextLine()) {
            String[] row = in.nextLine().split(",");
            for (int i = 0; i < row.length; i++) {
                service.rows.putIfAbsent(service.languages[i] + ":" + row[i].toLowerCase(), row);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/language/translate/v2", service::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            query.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        String data;
        if (path.endsWith("/detect")) {
            String text = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("q").get(0).getAsString();
            // Confidence is fixed at 1.0 and only the first q entry is answered, whereas the real
            // service measures confidence for each input.
            data = "\"detections\":[[{\"language\":\"" + detect(text) + "\",\"confidence\":1.0,\"isReliable\":false}]]";
        } else if (path.endsWith("/languages")) {
            StringJoiner list = new StringJoiner(",", "\"languages\":[", "]");
            for (String code : languages) {
                // Each name is just the code, whereas the real service gives display names when a
                // target language is requested.
                list.add("{\"language\":\"" + code + "\",\"name\":\"" + code + "\"}");
            }
            data = list.toString();
        } else {
            String source = query.containsKey("source") ? query.get("source") : detect(query.get("q"));
            String translated = translate(query.get("q"), source, query.get("target"));
            // The real service HTML-escapes its answer.
            translated = translated.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
            data = "\"translations\":[{\"translatedText\":" + new Gson().toJson(translated) + ",\"detectedSourceLanguage\":\"" + source + "\"}]";
        }
        byte[] body = ("{\"data\":{" + data + "}}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String detect(String text) {
        String best = languages[0];
        int bestCount = 0;
        for (String language : languages) {
            int count = 0;
            for (Matcher word = WORD.matcher(text); word.find(); ) {
                count += rows.containsKey(language + ":" + word.group().toLowerCase()) ? 1 : 0;
            }
            if (count > bestCount) {
                best = language;
                bestCount = count;
            }
        }
        return best;
    }

    String translate(String text, String source, String target) {
        int to = Arrays.asList(languages).indexOf(target);
        StringBuffer out = new StringBuffer();
        Matcher word = WORD.matcher(text);
        while (word.find()) {
            String[] row = rows.get(source + ":" + word.group().toLowerCase());
            String replacement = row == null || to < 0 ? word.group() : row[to];
            if (Character.isUpperCase(word.group().charAt(0))) {
                replacement = Character.toUpperCase(replacement.charAt(0)) + replacement.substring(1);
            }
            word.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return word.appendTail(out).toString();
    }
}
