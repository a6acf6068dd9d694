/*
 * Confirms a queued song and tells the karaoke server to release it. onCreate fills the code,
 * title, artist and start labels from the Intent extras and keeps the server host and extra info.
 * send posts LiberarMusica with the code to /funcao on port 8000 through a WebView and returns to
 * the previous screen. An empty code shows a message instead and sends nothing.
 */
package valtevio.karaokemanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.apache.http.util.EncodingUtils;

public class LiberarMusica extends AppCompatActivity {

    // Variables
    private TextView txtArtista;
    private TextView txtMusica;
    private TextView txtCodigo;
    private TextView txtInicio;
    private Button sendButton;

    private String USER_AGENT = "Mozilla/5.0";

    private String enderecoip;
    private String informacaoadicional;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // catch the Intent
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liberar_musica);
        Intent intent = getIntent();
        // The starting Intent must carry extras; the keys match those FilaDeReproducao puts when a
        // song is tapped.
        Bundle bundle = intent.getExtras();

        // get references
        txtCodigo = (TextView)findViewById(R.id.codigo);
        txtMusica = (TextView)findViewById(R.id.musica);
        txtArtista = (TextView)findViewById(R.id.artista);
        txtInicio = (TextView)findViewById(R.id.inicio);

        txtCodigo.setText( bundle.getString("codigo") );
        txtMusica.setText( bundle.getString("musica") );
        txtArtista.setText( bundle.getString("artista") );
        txtInicio.setText( bundle.getString("inicio") );

        enderecoip = bundle.getString("enderecoip");
        informacaoadicional = bundle.getString("informacaoadicional");

        sendButton = (Button) findViewById(R.id.sendButton);

        // Inicializa o Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

    }

    /** Called when the user clicks the Send button */
    public void send(View v) {

        String codigo =  txtCodigo.getText().toString();

        // The code is taken from the label, so it is whatever onCreate displayed from the codigo
        // extra.
        if(codigo.length() > 0){
            WebView webview = new WebView(this);
            setContentView(webview);

            String urlAddress = "http://" + enderecoip + ":8000/funcao";
            // Gives a body such as LiberarMusica=42; unlike the add request in EnviarYoutube, no
            // singer or title is sent.
            String urlParameters = "LiberarMusica=" + codigo;

            webview.postUrl(urlAddress, EncodingUtils.getBytes(urlParameters, "BASE64") );
            // Leaves the screen right after the post is started.
            super.onBackPressed();
        }else{
            Toast.makeText(getBaseContext(), "Não existe música para liberar", Toast.LENGTH_SHORT).show();
        }
    }



}
