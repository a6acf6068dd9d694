/*
 * Tests the playback queue screen against the local server. Songs are queued by posting the
 * /funcao form directly, and FilaDeReproducao is then reached through the song list's menu. The
 * cases cover reloading, releasing a held song with the right password through Senha and
 * LiberarMusica, the pause and cancel commands, and a wrong stored password that opens Senha
 * without pausing.
 */
package valtevio.karaokemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;

public class FilaTest extends AppTest {

    /**
     * This is the form endpoint on port 8000 used both by the test setup posts and by the app's
     * commands.
     */
    static final String FUNCAO = "http://127.0.0.1:8000/funcao";

    static FilaDeReproducao abrirFila(Intent intent) throws InterruptedException {
        FilaDeReproducao fila = abrir(FilaDeReproducao.class, intent);
        // A non-null listAdapter is taken as the sign that the queue has loaded.
        esperar(() -> fila.listAdapter != null);
        return fila;
    }

    static FilaDeReproducao filaDaLista() throws InterruptedException {
        ListaDeMusicas lista = conectar();
        escolher(lista, R.id.fila);
        return abrirFila(proxima(lista));
    }

    @Test
    public void filaMostraOServidorEAtualizarRecarrega() throws Exception {
        // Queued before the screen opens, so the first load shows one entry.
        postar(FUNCAO, "AdicionarMusica=1003&Cantor=Ana");
        FilaDeReproducao fila = filaDaLista();
        assertEquals(1, fila.listView.getCount());
        assertEquals("Saudade do Sertão", ((Subject) fila.listView.getItemAtPosition(0)).getMusica());

        postar(FUNCAO, "AdicionarMusica=1001&Cantor=Bia");
        escolher(fila, R.id.atualizar);
        // The test expects Atualizar to finish this screen and start another, so the new count is
        // read from the next activity.
        assertTrue(fila.isFinishing());
        assertEquals(2, abrirFila(proxima(fila)).listView.getCount());
    }

    @Test
    public void senhaCertaLiberaAMusicaRetida() throws Exception {
        // Turns retention on, so the song queued next is held, as the assertion below confirms.
        servidor.configuracao.setProperty("retencao", "ComRetencao");
        postar(FUNCAO, "AdicionarMusica=1004&Cantor=Ana");
        FilaDeReproducao fila = filaDaLista();
        assertTrue(servidor.fila.get(0).retido);

        // With no password entered yet, the first tap is expected to lead to Senha.
        fila.listView.performItemClick(null, 0, 0);
        Senha senha = abrir(Senha.class, proxima(fila));
        ((EditText) senha.findViewById(R.id.senha)).setText("1234");
        // send writes KMSENHAINFORMADA. 1234 is treated as the right password here because the
        // test leaves the server's password setting unchanged.
        senha.send(null);
        assertTrue(senha.isFinishing());

        // The second tap, now with a password stored, is expected to lead to the release screen.
        fila.listView.performItemClick(null, 0, 0);
        Intent liberacao = proxima(fila);
        assertEquals("Ana", liberacao.getStringExtra("informacaoadicional"));
        LiberarMusica liberar = abrir(LiberarMusica.class, liberacao);
        assertEquals("Estrada Sem Fim", texto(liberar, R.id.musica));
        liberar.findViewById(R.id.sendButton).performClick();
        // The release is only captured from the WebView, so entregar has to deliver it before the
        // server's state is checked.
        assertEquals(FUNCAO, WebViewGravado.url);
        assertEquals("LiberarMusica=1004", new String(WebViewGravado.corpo, "UTF-8"));
        entregar();
        assertFalse(servidor.fila.get(0).retido);
    }

    @Test
    public void pausarECancelarChegamAoServidor() throws Exception {
        postar(FUNCAO, "AdicionarMusica=1005&Cantor=Ana");
        postar(FUNCAO, "AdicionarMusica=1006&Cantor=Bia");
        FilaDeReproducao fila = filaDaLista();

        escolher(fila, R.id.pausar);
        esperar(() -> servidor.pausado);
        escolher(fila, R.id.cancelar);
        esperar(() -> servidor.fila.size() == 1);
        assertEquals("1006", servidor.fila.get(0).codigo);
    }

    @Test
    public void comRetencaoSenhaErradaAbreSenhaSemEnviar() throws Exception {
        servidor.configuracao.setProperty("retencao", "ComRetencao");
        postar(FUNCAO, "AdicionarMusica=1005&Cantor=Ana");
        postar(FUNCAO, "LiberarMusica=1005");
        FilaDeReproducao fila = filaDaLista();
        // Writes a wrong password straight into the file Senha would write.
        FileOutputStream fOut = fila.openFileOutput("KMSENHAINFORMADA", Context.MODE_PRIVATE);
        fOut.write("0000".getBytes());
        fOut.close();

        escolher(fila, R.id.pausar);
        assertEquals(Senha.class.getName(), proxima(fila).getComponent().getClassName());
        // Waits in real time so that a pause, had one been sent, would have reached the server
        // before the negative check.
        Thread.sleep(300);
        assertFalse(servidor.pausado);
    }
}
