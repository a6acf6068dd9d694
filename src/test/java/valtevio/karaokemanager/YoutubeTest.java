/*
 * Tests the YouTube search screen against the YoutubeSearch server on port 8001: paging, text
 * search, channel filtering, and sending a tapped video with a singer to the queue. Rows are
 * counted through the adapter but read through laid-out child views, so each wait also requires at
 * least one child.
 */
package valtevio.karaokemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.Test;

public class YoutubeTest extends AppTest {

    static PesquisarYoutube abrirPesquisa() throws InterruptedException {
        ListaDeMusicas lista = conectar();
        escolher(lista, R.id.youtube);
        return abrir(PesquisarYoutube.class, proxima(lista));
    }

    static RecyclerView videos(PesquisarYoutube pesquisa) {
        return (RecyclerView) pesquisa.findViewById(R.id.video_list);
    }

    static void esperarVideos(PesquisarYoutube pesquisa, int quantos) throws InterruptedException {
        // A child count above zero means layout has happened, so the getChildAt call in titulo
        // finds a row.
        esperar(() -> videos(pesquisa).getAdapter().getItemCount() == quantos && videos(pesquisa).getChildCount() > 0);
    }

    static String titulo(PesquisarYoutube pesquisa, int linha) {
        return ((TextView) videos(pesquisa).getChildAt(linha).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pesquisaListaOsVideosDeKaraokePorTextoPorCanalEMaisUmaPagina() throws Exception {
        PesquisarYoutube pesquisa = abrirPesquisa();
        // 56 of the stand-in's 60 videos are karaoke ones; a page holds 50.
        esperarVideos(pesquisa, 50);
        // more asks for the next page, which the assertions expect to be added after the 50
        // already shown.
        pesquisa.findViewById(R.id.more).performClick();
        esperarVideos(pesquisa, 56);

        ((SearchView) menu(pesquisa, R.id.search).getActionView()).setQuery("chuva", true);
        // The first title is checked because a new search could return the same number of rows.
        esperar(() -> titulo(pesquisa, 0).startsWith("Chuva"));

        Spinner canais = (Spinner) pesquisa.findViewById(R.id.spinner);
        // Three entries once the channels have loaded. Index 2 is Videokê Hits.
        esperar(() -> canais.getCount() == 3);
        assertEquals("Videokê Hits", canais.getAdapter().getItem(2).toString());
        canais.setSelection(2);
        // Selecting a channel is expected to search within it, giving 30 videos.
        esperarVideos(pesquisa, 30);
    }

    @Test
    public void videoTocadoEnviadoComCantorEntraNaFila() throws Exception {
        PesquisarYoutube pesquisa = abrirPesquisa();
        esperarVideos(pesquisa, 50);
        View linha = videos(pesquisa).getChildAt(0);
        // The centre of the first row, in the RecyclerView's own coordinates.
        float x = linha.getLeft() + linha.getWidth() / 2f, y = linha.getTop() + linha.getHeight() / 2f;
        long agora = SystemClock.uptimeMillis();
        // A real DOWN and then an UP 50 ms later go through RecyclerItemClickListener's gesture
        // detection as a single tap.
        videos(pesquisa).dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, x, y, 0));
        videos(pesquisa).dispatchTouchEvent(MotionEvent.obtain(agora, agora + 50, MotionEvent.ACTION_UP, x, y, 0));

        EnviarYoutube enviar = abrir(EnviarYoutube.class, proxima(pesquisa));
        String id = texto(enviar, R.id.codigo), titulo = texto(enviar, R.id.musica);
        assertEquals(titulo(pesquisa, 0), titulo);
        adicionarCantor(enviar, "Zé & Bia");
        enviar.findViewById(R.id.sendButton).performClick();
        assertEquals("http://127.0.0.1:8000/funcao", WebViewGravado.url);
        // The singer Zé & Bia is expected as Ze+%26+Bia. The accent is removed and the name is
        // form-encoded, so its & cannot split the body. The title is encoded the same way.
        assertEquals("AdicionarYoutube=" + id + "&Cantor=Ze+%26+Bia&Titulo=" + URLEncoder.encode(titulo, "UTF-8"),
                new String(WebViewGravado.corpo, "UTF-8"));
        assertTrue(enviar.isFinishing());

        entregar();
        // After delivery, the video id is stored as the queued item's code.
        assertEquals(id, servidor.fila.get(0).codigo);
        assertEquals(titulo, servidor.fila.get(0).musica);
        assertEquals("Ze & Bia", servidor.fila.get(0).cantor);
    }
}
