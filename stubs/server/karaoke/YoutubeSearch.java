// Stand-in for the YouTube Data API v3 "search" call, which can't be reached here: port 8001, path
// /youtube/v3/search, over the videos in stubs/data/videos.tsv (id, title, channel id). Videos that
// hold more of the query's words come first (no words: all), within channelId when given, in pages
// of maxResults; pageToken is the offset of the page.
// Run: javac -d target/stubs stubs/server/karaoke/*.java && java -cp target/stubs karaoke.YoutubeSearch
package karaoke;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YoutubeSearch {

    private final List<String[]> videos;
    private HttpServer server;

    public YoutubeSearch(Path dados) throws IOException {
        videos = KaraokeServer.ler(dados.resolve("videos.tsv"));
    }

    public static void main(String[] args) throws IOException {
        new YoutubeSearch(Paths.get(args.length > 0 ? args[0] : "stubs/data")).iniciar(8001);
        System.out.println("YoutubeSearch: ouvindo na porta 8001");
    }

    public void iniciar(int porta) throws IOException {
        server = HttpServer.create(new InetSocketAddress(porta), 0);
        server.createContext("/youtube/v3/search", this::pesquisar);
        server.start();
    }

    public void parar() {
        server.stop(0);
    }

    private static String normalizar(String texto) {
        return Normalizer.normalize(texto.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    private void pesquisar(HttpExchange troca) throws IOException {
        Map<String, String> parametros = new HashMap<>();
        String consulta = troca.getRequestURI().getRawQuery();
        // Only q, channelId, pageToken and maxResults are read, so key and part are ignored; the
        // real API rejects a request lacking part or credentials.
        for (String par : consulta == null ? new String[0] : consulta.split("&"))
            parametros.put(URLDecoder.decode(par.substring(0, par.indexOf('=')), StandardCharsets.UTF_8),
                    URLDecoder.decode(par.substring(par.indexOf('=') + 1), StandardCharsets.UTF_8));
        System.out.println("YoutubeSearch: " + parametros);
        List<String> palavras = new ArrayList<>();
        for (String palavra : normalizar(parametros.getOrDefault("q", "")).split("\\s+"))
            if (!palavra.isEmpty())
                palavras.add(palavra);
        String canal = parametros.get("channelId");
        Map<String[], Integer> achados = new HashMap<>();
        for (String[] video : videos) {
            int vezes = 0;
            for (String palavra : palavras)
                if (normalizar(video[1]).contains(palavra))
                    vezes++;
            if ((canal == null || canal.equals(video[2])) && (palavras.isEmpty() || vezes > 0))
                achados.put(video, vezes);
        }
        List<String[]> lista = new ArrayList<>(videos);
        lista.retainAll(achados.keySet());
        lista.sort(Comparator.comparing(achados::get, Comparator.reverseOrder()));
        String token = parametros.getOrDefault("pageToken", "");
        int inicio = token.isEmpty() ? 0 : Integer.parseInt(token);
        // Any maxResults is accepted here; the real API allows only 0 to 50.
        int fim = Math.min(lista.size(), inicio + Integer.parseInt(parametros.getOrDefault("maxResults", "5")));
        List<String> itens = new ArrayList<>();
        for (String[] video : lista.subList(Math.min(inicio, fim), fim))
            itens.add("{\"kind\":\"youtube#searchResult\",\"id\":" + KaraokeServer.json("kind", "youtube#video", "videoId", video[0])
                    + ",\"snippet\":" + KaraokeServer.json("title", video[1], "channelId", video[2]) + "}");
        // Unlike the real reply, this one has no etag or pageInfo, and snippets carry only title
        // and channelId.
        KaraokeServer.responder(troca, 200, "{\"kind\":\"youtube#searchListResponse\","
                + (fim < lista.size() ? "\"nextPageToken\":" + KaraokeServer.texto(String.valueOf(fim)) + "," : "")
                + "\"items\":[" + String.join(",", itens) + "]}");
    }
}
