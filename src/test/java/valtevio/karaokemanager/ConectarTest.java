/*
 * Checks the connection flow. A reachable server leads to the song list and leaves the server's
 * settings and the address in private files. An unreachable one shows a message and returns to the
 * launcher with KMIP emptied. A server that refuses with 503 shows its status text yet still
 * reaches an empty list. Config and a directly opened ListaDeMusicas are checked for the same
 * address handling.
 */
package valtevio.karaokemanager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ConectarTest extends AppTest {

    @Test
    public void enderecoQueRespondeGuardaAConfiguracaoEChegaALista() throws Exception {
        // A non-default password shows that KMSENHA takes the server's setting.
        servidor.configuracao.setProperty("senhaliberacao", "4321");
        ListaDeMusicas lista = conectar();

        assertEquals("ComInicio", arquivo(lista, "KMINICIO"));
        assertEquals("SemRetencao", arquivo(lista, "KMRETENCAO"));
        assertEquals("4321", arquivo(lista, "KMSENHA"));
        assertEquals("Sim", arquivo(lista, "KMYOUTUBE"));
        assertEquals("127.0.0.1", arquivo(lista, "KMIP"));
        assertEquals("Anúncio", texto(lista, R.id.adView));
        // The next start offers the address again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity reads KMIP in onCreate, so a fresh launcher shows the stored address.
        assertEquals("127.0.0.1", texto(main, R.id.enderecoip));
    }

    @Test
    public void enderecoSemServidorMostraMensagemEVoltaAoInicio() throws Exception {
        // With the server stopped, connections to port 8000 are refused, which drives the failure
        // path.
        servidor.parar();
        Context app = RuntimeEnvironment.getApplication();
        // The address is stored beforehand so the final assertion proves that KMIP is emptied, not
        // merely absent.
        FileOutputStream fOut = app.openFileOutput("KMIP", Context.MODE_PRIVATE);
        fOut.write("127.0.0.1".getBytes());
        fOut.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Passing null works because conectar never reads its View.
        main.conectar(null);
        Intent volta = proxima(abrir(Entrada.class, proxima(main)));

        assertEquals(MainActivity.class.getName(), volta.getComponent().getClassName());
        // This is the same text Sender gives when the POST throws.
        assertEquals("Não foi possível acessar o servidor", ShadowToast.getTextOfLatestToast());
        assertEquals("", arquivo(app, "KMIP"));
    }

    @Test
    public void servidorQueRecusaMostraOMotivoEChegaAListaVazia() throws Exception {
        servidor.parar();
        // A plain server bound to the freed port answers every request with 503 and no body
        // (length -1).
        HttpServer recusa = HttpServer.create(new InetSocketAddress(8000), 0);
        recusa.createContext("/", troca -> {
            troca.sendResponseHeaders(503, -1);
            troca.close();
        });
        recusa.start();
        try {
            ListaDeMusicas lista = conectar();
            // The expected text is the standard reason phrase for 503.
            assertEquals("Service Unavailable", ShadowToast.getTextOfLatestToast());
            assertEquals(0, lista.listView.getCount());
            assertEquals("127.0.0.1", arquivo(lista, "KMIP"));
        } finally {
            // Stopped in finally so that port 8000 is free for the next test even when an
            // assertion fails.
            recusa.stop(0);
        }
    }

    @Test
    public void listaSemServidorEsqueceOEnderecoEVoltaAoInicio() throws Exception {
        servidor.parar();
        // Skips the launcher. The extra carries the address under the same key
        // MainActivity.conectar uses.
        ListaDeMusicas lista = abrir(ListaDeMusicas.class, new Intent().putExtra("valtevio.karaokemanager", "127.0.0.1"));
        assertEquals(MainActivity.class.getName(), proxima(lista).getComponent().getClassName());
        assertEquals("", arquivo(lista, "KMIP"));
    }

    @Test
    public void configGuardaOEnderecoQueResponde() throws Exception {
        Config config = abrir(Config.class, new Intent().putExtra("valtevio.karaokemanager", "127.0.0.1"));
        // Polls until KMIP exists before reading it.
        esperar(() -> config.getFileStreamPath("KMIP").exists());
        assertEquals("127.0.0.1", arquivo(config, "KMIP"));
    }
}
