/*
 * Base class for the app's Robolectric tests. Before each test it starts a KaraokeServer on port
 * 8000 and a YoutubeSearch on port 8001, both reading stubs/data, and it stops them afterwards.
 * The helpers drive screens the way a user would: esperar pumps the main looper while background
 * work finishes, proxima waits for the next started Intent, abrir builds the activity that Intent
 * names, and conectar chains these from the launcher to the song list. WebView POSTs are captured
 * by a shadow instead of being sent, so tests check the recorded address and body and then deliver
 * them with entregar.
 */
package valtevio.karaokemanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import karaoke.KaraokeServer;
import karaoke.YoutubeSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Starts the stand-ins and walks the app's screens as a user would; Robolectric is the host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.WebViewGravado.class)
public abstract class AppTest {

    /** Robolectric's WebView records nothing of postUrl: this keeps the last POST, the device's part. */
    @Implements(WebView.class)
    public static class WebViewGravado extends ShadowWebView {
        /**
         * These fields are static so the helpers, which hold no shadow instance, can read the last
         * capture.
         */
        static String url;
        static byte[] corpo;

        @Implementation
        protected void postUrl(String url, byte[] corpo) {
            WebViewGravado.url = url;
            WebViewGravado.corpo = corpo;
        }
    }

    KaraokeServer servidor;
    YoutubeSearch youtube;

    @Before
    public void iniciarServidores() throws Exception {
        // Clearing the capture lets a test assert that nothing was posted, as MusicasTest does
        // with assertNull.
        WebViewGravado.url = null;
        servidor = new KaraokeServer(Paths.get("stubs/data"));
        servidor.iniciar(8000);
        youtube = new YoutubeSearch(Paths.get("stubs/data"));
        youtube.iniciar(8001);
    }

    @After
    public void pararServidores() {
        servidor.parar();
        youtube.parar();
    }

    /** Runs the main looper, while background tasks go on, until the condition holds. */
    static void esperar(BooleanSupplier condicao) throws InterruptedException {
        // The budget is ten seconds of real time. Each round idles the looper for 10 ms of virtual
        // time, then sleeps 10 ms so the network threads can progress.
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condicao.getAsBoolean())
                return;
            // Fails the test with "tempo esgotado" once the real-time limit passes without the
            // condition holding.
            assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
            Thread.sleep(10);
        }
    }

    static Intent proxima(Activity activity) throws InterruptedException {
        // A one-element array is used because the lambda can capture only effectively final locals
        // but must hand the Intent back.
        Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    static <T extends Activity> T abrir(Class<T> classe, Intent intent) {
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** From the launcher: the address typed, Conectar pressed, Entrada, up to the loaded song list. */
    static ListaDeMusicas conectar() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText endereco = (EditText) main.findViewById(R.id.enderecoip);
        endereco.setText("127.0.0.1");
        ((ViewGroup) endereco.getParent()).getChildAt(1).performClick();
        // Read it from the inside out: wait for MainActivity's Intent, open Entrada with it, wait
        // for Entrada's next Intent, then open ListaDeMusicas with that.
        ListaDeMusicas lista = abrir(ListaDeMusicas.class, proxima(abrir(Entrada.class, proxima(main))));
        // A non-null listAdapter is taken as the sign that the song list has loaded.
        esperar(() -> lista.listAdapter != null);
        return lista;
    }

    static MenuItem menu(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Picks a visible item of the screen's toolbar menu. */
    static void escolher(Activity activity, int id) {
        // Asserting visibility first stops a test from triggering an item the screen hides.
        assertTrue(menu(activity, id).isVisible());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String arquivo(Context context, String nome) throws Exception {
        // Reads an app-private file through its path. A missing file throws.
        return new String(Files.readAllBytes(context.getFileStreamPath(nome).toPath()), "UTF-8");
    }

    static void adicionarCantor(Activity activity, String nome) {
        activity.findViewById(R.id.buttonShowCustomDialog).performClick();
        // The click has just shown a dialog, so the latest dialog is the one to fill in.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(nome);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
    }

    /** Posts a form to the stand-in as a device's WebView would. */
    static void postar(String url, String corpo) throws Exception {
        // Throws if the server can't be reached. A non-200 answer does not throw.
        new HttpServiceClass(url, corpo).ExecutePostRequest();
    }

    /** Delivers the WebView's last POST to the stand-in. */
    static void entregar() throws Exception {
        // Call this only after something has posted through the WebView, because the captured
        // fields start out null.
        postar(WebViewGravado.url, new String(WebViewGravado.corpo, "UTF-8"));
    }
}
