// Stand-in for the karaoke server that the app controls on port 8000: it can't be had here. It
// answers the app's HTTP calls from the settings, catalogue and channels in stubs/data and keeps a
// live queue. No media is played: the first released song in the queue counts as the one playing.
// Run: javac -d target/stubs stubs/server/karaoke/*.java && java -cp target/stubs karaoke.KaraokeServer
package karaoke;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class KaraokeServer {

    /** A song or video in the queue, held until released when the settings say ComRetencao. */
    public static class Pedido {
        public final String codigo, musica, artista, cantor;
        public boolean retido;

        Pedido(String codigo, String musica, String artista, String cantor, boolean retido) {
            this.codigo = codigo;
            this.musica = musica;
            this.artista = artista;
            this.cantor = cantor;
            this.retido = retido;
        }
    }

    public final Properties configuracao = new Properties();
    public final List<Pedido> fila = new ArrayList<>();
    public boolean pausado;
    private final List<String[]> catalogo;
    private final List<String[]> canais;
    private HttpServer server;

    public KaraokeServer(Path dados) throws IOException {
        try (Reader reader = Files.newBufferedReader(dados.resolve("configuracao.properties"))) {
            configuracao.load(reader);
        }
        catalogo = ler(dados.resolve("catalogo.tsv"));
        canais = ler(dados.resolve("canais.tsv"));
    }

    public static void main(String[] args) throws IOException {
        new KaraokeServer(Paths.get(args.length > 0 ? args[0] : "stubs/data")).iniciar(8000);
        System.out.println("KaraokeServer: ouvindo na porta 8000");
    }

    public void iniciar(int porta) throws IOException {
        server = HttpServer.create(new InetSocketAddress(porta), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public void parar() {
        server.stop(0);
    }

    /** The lines of a tab-separated data file, split into their fields. */
    static List<String[]> ler(Path arquivo) throws IOException {
        List<String[]> linhas = new ArrayList<>();
        for (String linha : Files.readAllLines(arquivo))
            if (!linha.isEmpty())
                linhas.add(linha.split("\t", -1));
        return linhas;
    }

    /** A JSON object of the given names and string values, in order. */
    static String json(String... pares) {
        StringBuilder objeto = new StringBuilder("{");
        for (int i = 0; i < pares.length; i += 2)
            objeto.append(i > 0 ? "," : "").append(texto(pares[i])).append(':').append(texto(pares[i + 1]));
        return objeto.append('}').toString();
    }

    static String texto(String valor) {
        return '"' + valor.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static void responder(HttpExchange troca, int codigo, String resposta) throws IOException {
        byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
        boolean json = resposta.startsWith("[") || resposta.startsWith("{");
        troca.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        troca.sendResponseHeaders(codigo, bytes.length);
        troca.getResponseBody().write(bytes);
        troca.close();
    }

    private synchronized void atender(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("KaraokeServer: " + troca.getRequestMethod() + " " + caminho + " " + corpo);
        List<String> itens = new ArrayList<>();
        switch (caminho) {
            case "/ConfiguracaoDeEntrada":
                itens.add(json("inicio", configuracao.getProperty("inicio"), "retencao", configuracao.getProperty("retencao"),
                        "senhaliberacao", configuracao.getProperty("senhaliberacao"), "youtube", configuracao.getProperty("youtube")));
                break;
            case "/data.json":
                for (String[] musica : catalogo)
                    itens.add(json("codigo", musica[0], "musica", musica[1], "artista", musica[2], "inicio", musica[3]));
                break;
            case "/canais.json":
                for (String[] canal : canais)
                    itens.add(json("idcanal", canal[0], "nomecanal", canal[1]));
                break;
            case "/fila.json":
                Pedido tocando = tocando();
                for (Pedido pedido : fila)
                    itens.add(json("codigo", pedido.codigo, "musica", pedido.musica, "artista", pedido.artista,
                            "informacaoadicional", pedido.cantor, "situacao",
                            pedido.retido ? "Retida" : pedido != tocando ? "Liberada" : pausado ? "Pausada" : "Tocando"));
                break;
            case "/funcao":
                funcao(troca, corpo);
                return;
            case "/pausar":
                if (tocando() == null) {
                    responder(troca, 200, "Nenhuma música tocando");
                } else {
                    pausado = !pausado;
                    responder(troca, 200, pausado ? "Música pausada" : "Música retomada");
                }
                return;
            case "/cancelar":
                Pedido cancelado = tocando();
                fila.remove(cancelado);
                pausado = false;
                responder(troca, 200, cancelado == null ? "Nenhuma música tocando" : "Música cancelada: " + cancelado.musica);
                return;
            default:
                responder(troca, 404, "Caminho desconhecido: " + caminho);
                return;
        }
        responder(troca, 200, "[" + String.join(",", itens) + "]");
    }

    /** The first released song, or null. */
    private Pedido tocando() {
        for (Pedido pedido : fila)
            if (!pedido.retido)
                return pedido;
        return null;
    }

    /** Handles the URL-encoded form that the app's WebView posts. */
    private void funcao(HttpExchange troca, String corpo) throws IOException {
        Map<String, String> campos = new HashMap<>();
        for (String par : corpo.split("&"))
            if (par.indexOf('=') > 0)
                campos.put(par.substring(0, par.indexOf('=')), URLDecoder.decode(par.substring(par.indexOf('=') + 1), StandardCharsets.UTF_8));
        boolean retencao = "ComRetencao".equals(configuracao.getProperty("retencao"));
        String cantor = campos.getOrDefault("Cantor", "");
        if (campos.containsKey("AdicionarMusica")) {
            for (String[] musica : catalogo)
                if (musica[0].equals(campos.get("AdicionarMusica"))) {
                    fila.add(new Pedido(musica[0], musica[1], musica[2], cantor, retencao));
                    responder(troca, 200, "Música adicionada: " + musica[1]);
                    return;
                }
            responder(troca, 404, "Música desconhecida: " + campos.get("AdicionarMusica"));
        } else if (campos.containsKey("AdicionarYoutube")) {
            fila.add(new Pedido(campos.get("AdicionarYoutube"), campos.getOrDefault("Titulo", ""), "Youtube", cantor, retencao));
            responder(troca, 200, "Vídeo adicionado: " + campos.getOrDefault("Titulo", ""));
        } else if (campos.containsKey("LiberarMusica")) {
            for (Pedido pedido : fila)
                if (pedido.retido && pedido.codigo.equals(campos.get("LiberarMusica"))) {
                    pedido.retido = false;
                    responder(troca, 200, "Música liberada: " + pedido.musica);
                    return;
                }
            responder(troca, 404, "Nenhuma música retida com o código " + campos.get("LiberarMusica"));
        } else {
            responder(troca, 400, "Função desconhecida");
        }
    }
}
