/*
 * Tests the song list and the send screens against the catalogue in stubs/data, which the
 * assertions expect to hold eight songs. It covers search that ignores accents and case, and how
 * the inicio, youtube and retencao settings affect the column and the menu items. It also covers
 * sending a song with a singer through the captured WebView POST, the refusals when the singer or
 * the song is missing, and a removed singer staying removed, on EnviarYoutube as well.
 */
package valtevio.karaokemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MusicasTest extends AppTest {

    /**
     * Builds a fresh row view for the position, so the bound text can be read even when that row
     * is off screen.
     */
    static String inicio(ListaDeMusicas lista, int posicao) {
        View linha = lista.listAdapter.getView(posicao, null, lista.listView);
        return ((TextView) linha.findViewById(R.id.inicio)).getText().toString();
    }

    static void pesquisar(ListaDeMusicas lista, String texto, int linhas) throws InterruptedException {
        ((SearchView) menu(lista, R.id.search).getActionView()).setQuery(texto, false);
        // The count is polled because filtering can finish after setQuery returns.
        esperar(() -> lista.listView.getCount() == linhas);
    }

    @Test
    public void listaMostraOCatalogoEAPesquisaIgnoraAcentosEMaiusculas() throws Exception {
        ListaDeMusicas lista = conectar();
        assertEquals(8, lista.listView.getCount());
        assertEquals("Acordei com o sol na janela", inicio(lista, 0));

        // CORACAO matching Coração de Vidro shows that both case and accents are ignored.
        pesquisar(lista, "CORACAO", 1);
        assertEquals("Coração de Vidro", ((Subject) lista.listView.getItemAtPosition(0)).getMusica());
        // janela appears only in a song's opening line, so this match comes through the inicio
        // column.
        pesquisar(lista, "janela", 1);
        // An empty query brings back all eight songs.
        pesquisar(lista, "", 8);
    }

    @Test
    public void semInicioAColunaFicaVaziaEForaDaPesquisa() throws Exception {
        servidor.configuracao.setProperty("inicio", "SemInicio");
        ListaDeMusicas lista = conectar();
        assertEquals("", inicio(lista, 0));
        // With SemInicio the same word finds nothing, so the opening line also drops out of the
        // search.
        pesquisar(lista, "janela", 0);
    }

    @Test
    public void menuSoMostraYoutubeComSimEControleSemRetencao() throws Exception {
        ListaDeMusicas lista = conectar();
        assertTrue(menu(lista, R.id.youtube).isVisible());
        assertTrue(menu(lista, R.id.controle).isVisible());

        servidor.configuracao.setProperty("youtube", "Não");
        servidor.configuracao.setProperty("retencao", "ComRetencao");
        // A second connection within the same test picks up the changed settings.
        lista = conectar();
        assertFalse(menu(lista, R.id.youtube).isVisible());
        assertFalse(menu(lista, R.id.controle).isVisible());
    }

    @Test
    public void musicaEnviadaComCantorEntraNaFila() throws Exception {
        ListaDeMusicas lista = conectar();
        // Position 1 holds Coração de Vidro, code 1002, as the checks below expect.
        lista.listView.performItemClick(null, 1, 0);
        EnviarMusica enviar = abrir(EnviarMusica.class, proxima(lista));
        assertEquals("1002", texto(enviar, R.id.codigo));
        assertEquals("Coração de Vidro", texto(enviar, R.id.musica));
        assertEquals("Ana Lúcia", texto(enviar, R.id.artista));
        assertEquals("Se você soubesse o que eu sinto", texto(enviar, R.id.inicio));

        adicionarCantor(enviar, "José");
        enviar.findViewById(R.id.sendButton).performClick();
        assertEquals("http://127.0.0.1:8000/funcao", WebViewGravado.url);
        // José was posted as Jose, so the accent is removed from singer names before sending.
        assertEquals("AdicionarMusica=1002&Cantor=Jose", new String(WebViewGravado.corpo, "UTF-8"));
        assertTrue(enviar.isFinishing());

        entregar();
        assertEquals("1002", servidor.fila.get(0).codigo);
        assertEquals("Jose", servidor.fila.get(0).cantor);
    }

    static Intent musica() {
        // Opens a send screen directly, with song code 1003 and the server address.
        return new Intent().putExtra("codigo", "1003").putExtra("enderecoip", "127.0.0.1");
    }

    @Test
    public void semCantorOuSemMusicaNadaEEnviado() {
        EnviarMusica enviar = abrir(EnviarMusica.class, musica());
        enviar.findViewById(R.id.sendButton).performClick();
        assertEquals("Quem cantará deve ser informado", ShadowToast.getTextOfLatestToast());

        // putExtra replaces the earlier codigo, so the screen gets an empty song code.
        enviar = abrir(EnviarMusica.class, musica().putExtra("codigo", ""));
        adicionarCantor(enviar, "Ana");
        enviar.findViewById(R.id.sendButton).performClick();
        assertEquals("Não existe música para enviar", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the WebView.
        assertNull(WebViewGravado.url);
        assertFalse(enviar.isFinishing());
    }

    @Test
    public void cantorRemovidoNaoVoltaNaProximaVisita() {
        EnviarMusica enviar = abrir(EnviarMusica.class, musica());
        adicionarCantor(enviar, "Ana");
        adicionarCantor(enviar, "Bia");
        // Removes the selected singer, which the next checks expect to be Bia, the last one added.
        enviar.findViewById(R.id.eliminarnome).performClick();

        // A new instance reads the saved names, which proves the removal was stored.
        Spinner cantores = (Spinner) abrir(EnviarMusica.class, musica()).findViewById(R.id.spinner);
        assertEquals(1, cantores.getCount());
        assertEquals("Ana", cantores.getItemAtPosition(0));

        // The YouTube screen keeps the same names: removing the last one leaves none.
        abrir(EnviarYoutube.class, musica()).findViewById(R.id.eliminarnome).performClick();
        // Removing the only name left, Ana, on EnviarYoutube leaves a fresh instance with an empty
        // spinner.
        assertEquals(0, ((Spinner) abrir(EnviarYoutube.class, musica()).findViewById(R.id.spinner)).getCount());
    }
}
