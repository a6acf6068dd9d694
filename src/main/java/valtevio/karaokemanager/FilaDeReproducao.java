/*
 * Shows the song queue held by a karaoke server and gives access to playback commands. onCreate
 * reads three settings from private files: the hold mode, the stored password and whether the
 * video search item is enabled. It then builds the address of fila.json from the host in the
 * Intent extra, shows a progress dialog and starts ParseJSonDataClass. That task fetches and
 * parses the queue into SubjectList in the background, then dismisses the dialog and binds the
 * list. In ComRetencao mode, tapping a song and the cancel and pause items first compare the last
 * typed password with the stored one and open Senha on a mismatch.
 */
package valtevio.karaokemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import valtevio.karaokemanager.Post.Sender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilaDeReproducao extends AppCompatActivity {

    /**
     * Used as the Intent extra key for the server host, not as an address; the refresh and video
     * search intents pass the host under this key.
     */
    public static final String EnderecoIP = "valtevio.karaokemanager";

    public Context context;
    /**
     * Password stored on the device; stays empty when the file KMSENHA cannot be read.
     */
    String KMSENHA;
    /**
     * Reread from the file KMSENHAINFORMADA before each guarded action, so a change to that file
     * is seen without restarting this screen.
     */
    String KMSENHAINFORMADA;
    /**
     * Either ComRetencao or SemRetencao after onCreate; only ComRetencao enables song taps and the
     * password check.
     */
    String KMRETENCAO;
    /**
     * Only the exact value Sim shows the video search menu item.
     */
    String KMYOUTUBE;

    /**
     * Set in onCreate before the task starts, and read by doInBackground.
     */
    String HttpURL;
    /**
     * Written on the background thread and read in onPostExecute; null means there is no message
     * to show. Reset at the start of each run.
     */
    String ErroExecucao;
    String enderecoip;
    ListView listView;
    ProgressDialog dialog;
    ListAdapter listAdapter;
    /**
     * Starts empty, so a failed first load binds an empty list. doInBackground assigns a new list
     * once the array parses, so a parse error midway keeps the entries read so far.
     */
    ArrayList<Subject> SubjectList = new ArrayList<>();
    Timer timer;
    TimerTask timerTask;

    private String USER_AGENT = "Mozilla/5.0";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fila_de_reproducao);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each settings file is read one byte at a time, and each byte is cast to a char, so a
        // multi-byte character comes out as separate chars. A missing file throws, and the empty
        // catch keeps the default.
        String KMRETENCAOTEMP = "";
        try {
            FileInputStream fin = openFileInput("KMRETENCAO");
            int a;
            while ((a = fin.read()) != -1)
                KMRETENCAOTEMP = KMRETENCAOTEMP + Character.toString((char) a);
            fin.close();
        } catch (Exception e) {
        }

        // Any content other than exactly ComRetencao, including a missing file or a trailing
        // newline, selects SemRetencao.
        if (KMRETENCAOTEMP.equals("ComRetencao")) {
            KMRETENCAO = "ComRetencao";
        } else {
            KMRETENCAO = "SemRetencao";
        }

        KMSENHA = "";
        try {
            FileInputStream fin = openFileInput("KMSENHA");
            int a;
            String temp = "";
            while ((a = fin.read()) != -1)
                temp = temp + Character.toString((char) a);
            fin.close();
            KMSENHA = temp;
        } catch (Exception e) {
        }

        // The default is kept only if the file can't be opened or read. An existing empty file
        // gives an empty string, which also hides the video search item.
        KMYOUTUBE = "Não";
        try {
            FileInputStream fin = openFileInput("KMYOUTUBE");
            int a;
            String temp = "";
            while ((a = fin.read()) != -1)
                temp = temp + Character.toString((char) a);
            fin.close();
            KMYOUTUBE = temp;
        } catch (Exception e) {
        }

        // Inicializa o Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

        Intent intent = getIntent();
        // HttpURL is built from the extra once here; the tap and menu handlers read the same extra
        // again from getIntent.
        String enderecoip = intent.getStringExtra(EnderecoIP);
        HttpURL = "http://" + enderecoip + ":8000/fila.json";

        listView = (ListView)findViewById(R.id.listView2);

        // Shown before the task starts and dismissed in onPostExecute on every path.
        dialog = ProgressDialog.show(FilaDeReproducao.this, "Aguarde", "Lendo fila do servidor");



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In SemRetencao mode a tap does nothing.
                if(KMRETENCAO.equals("ComRetencao")){
                    //look for password
                    KMSENHAINFORMADA = "";
                    try {
                        FileInputStream fin = openFileInput("KMSENHAINFORMADA");
                        int a;
                        String temp = "";
                        while ((a = fin.read()) != -1)
                            temp = temp + Character.toString((char) a);
                        fin.close();
                        KMSENHAINFORMADA = temp;
                    } catch (Exception e) {
                    }

                    // Matching passwords, including both empty, open LiberarMusica for the tapped
                    // song; otherwise only Senha is opened.
                    if( KMSENHAINFORMADA.equals(KMSENHA)){
                        Subject ListViewClickData = (Subject) parent.getItemAtPosition(position);

                        Intent intent = getIntent();
                        String enderecoip = intent.getStringExtra(EnderecoIP);

                        Intent i = new Intent(FilaDeReproducao.this, LiberarMusica.class);
                        // These keys match those LiberarMusica reads back, and the host comes from
                        // this screen's own Intent.
                        Bundle bundle = new Bundle();
                        bundle.putString("codigo", ListViewClickData.getCodigo() );
                        bundle.putString("musica", ListViewClickData.getMusica() );
                        bundle.putString("artista", ListViewClickData.getArtista() );
                        bundle.putString("informacaoadicional", ListViewClickData.getInformacaoadicional() );
                        bundle.putString("enderecoip", enderecoip );
                        i.putExtras(bundle);
                        startActivity(i);


                    }
                    else{
                        Intent i = new Intent(FilaDeReproducao.this, Senha.class);

                        startActivity(i);
                    }
                }
            }
        });

        // Load the queue from the server and bind it to the ListView.
        new ParseJSonDataClass(FilaDeReproducao.this).execute();

    }




    /**
     * Search and queue items are hidden on this screen. lista, atualizar and controle are shown,
     * and youtube only when KMYOUTUBE is Sim. Items not touched here keep the visibility set in
     * the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem search = menu.findItem(R.id.search);
        search.setVisible(false);

        MenuItem lista = menu.findItem(R.id.lista);
        lista.setVisible(true);

        if(KMYOUTUBE.equals("Sim")){
            MenuItem youtube = menu.findItem(R.id.youtube);
            youtube.setVisible(true);
        }

        MenuItem fila = menu.findItem(R.id.fila);
        fila.setVisible(false);

        MenuItem atualizar = menu.findItem(R.id.atualizar);
        atualizar.setVisible(true);

        MenuItem controle = menu.findItem(R.id.controle);
        controle.setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * lista closes this screen. atualizar starts a fresh copy with the same host and finishes this
     * one, which reloads the queue; youtube opens the search screen the same way. cancelar and
     * pausar send a request to /cancelar or /pausar through Sender, behind the password check in
     * ComRetencao mode. Any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if( id == R.id.lista) {

            finish();

            return true;

        } else if( id == R.id.atualizar) {

            Intent intent = getIntent();
            String enderecoip = intent.getStringExtra(EnderecoIP);

            Intent i = new Intent( this, FilaDeReproducao.class );
            i.putExtra(EnderecoIP,enderecoip);
            startActivity(i);
            finish();

            return true;

        } else if( id == R.id.youtube) {

            Intent intent = getIntent();
            String enderecoip = intent.getStringExtra(EnderecoIP);

            Intent i = new Intent( this, PesquisarYoutube.class );
            i.putExtra(EnderecoIP,enderecoip);
            startActivity(i);
            finish();

            return true;

        } else if( id == R.id.cancelar) {


            Intent intent = getIntent();
            String enderecoip = intent.getStringExtra(EnderecoIP);

            if(KMRETENCAO.equals("ComRetencao")){
                //look for password
                KMSENHAINFORMADA = "";
                try {
                    FileInputStream fin = openFileInput("KMSENHAINFORMADA");
                    int a;
                    String temp = "";
                    while ((a = fin.read()) != -1)
                        temp = temp + Character.toString((char) a);
                    fin.close();
                    KMSENHAINFORMADA = temp;
                } catch (Exception e) {
                }

                // Same request as the unguarded branch below, sent only after the passwords match.
                if( KMSENHAINFORMADA.equals(KMSENHA)){
                    String urlAddress = "http://" + enderecoip + ":8000/cancelar";
                    Sender s = new Sender(this, urlAddress, "", "", "" );
                    s.execute();

                }
                else{
                    Intent i = new Intent(FilaDeReproducao.this, Senha.class);

                    startActivity(i);
                }
            }
            else{
                String urlAddress = "http://" + enderecoip + ":8000/cancelar";
                Sender s = new Sender(this, urlAddress, "", "", "" );
                s.execute();

            }

            return true;

        } else if( id == R.id.pausar) {

            Intent intent = getIntent();
            String enderecoip = intent.getStringExtra(EnderecoIP);

            if(KMRETENCAO.equals("ComRetencao")){
                //look for password
                KMSENHAINFORMADA = "";
                try {
                    FileInputStream fin = openFileInput("KMSENHAINFORMADA");
                    int a;
                    String temp = "";
                    while ((a = fin.read()) != -1)
                        temp = temp + Character.toString((char) a);
                    fin.close();
                    KMSENHAINFORMADA = temp;
                } catch (Exception e) {
                }

                // Same password gate as cancelar, with the /pausar path.
                if( KMSENHAINFORMADA.equals(KMSENHA)){
                    String urlAddress = "http://" + enderecoip + ":8000/pausar";
                    Sender s = new Sender(this, urlAddress, "", "", "" );
                    s.execute();
                }
                else{
                    Intent i = new Intent(FilaDeReproducao.this, Senha.class);
                    startActivity(i);
                }
            }
            else{
                String urlAddress = "http://" + enderecoip + ":8000/pausar";
                Sender s = new Sender(this, urlAddress, "", "", "" );
                s.execute();
            }

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the queue off the UI thread and reads and writes the outer fields HttpURL,
     * ErroExecucao and SubjectList. An AsyncTask instance can execute only once, and onCreate
     * makes a new one on each screen start.
     */
    private class ParseJSonDataClass extends AsyncTask<Void, Void, Void> {

        public Context context;
        String FinalJSonResult;

        public ParseJSonDataClass(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            ErroExecucao = null;
            HttpServiceClass httpServiceClass = new HttpServiceClass(HttpURL);
            try
            {
                // Any exception here or in the later steps, other than a JSON error, lands in the
                // outer catch with the server message set in ErroExecucao.
                httpServiceClass.ExecutePostRequest();

                // Only a 200 body is parsed. Any other code shows the server's message on the UI
                // thread and leaves SubjectList as it was.
                if(httpServiceClass.getResponseCode() == 200)
                {
                    FinalJSonResult = httpServiceClass.getResponse();

                    // A null body leaves SubjectList unchanged and sets no message.
                    if(FinalJSonResult != null)
                    {
                        JSONArray jsonArray = null;

                        try {
                            jsonArray = new JSONArray(FinalJSonResult);

                            JSONObject jsonObject;

                            SubjectList = new ArrayList<Subject>();

                            // Each array element must be an object, or getJSONObject throws and
                            // ends the loop through the JSON catch. Missing or null fields become
                            // empty strings; for example, an object with codigo 12 and artista
                            // null gives code 12 with the artist and the other texts empty.
                            for(int i=0; i<jsonArray.length(); i++)
                            {
                                String tempCodigo = "";
                                String tempMusica = "";
                                String tempArtista = "";
                                String tempInformacaoAdicional = "";
                                jsonObject = jsonArray.getJSONObject(i);

                                if (jsonObject.has("codigo") && !jsonObject.isNull("codigo")){
                                    tempCodigo = jsonObject.getString("codigo");
                                }

                                if (jsonObject.has("musica") && !jsonObject.isNull("musica")){
                                    tempMusica = jsonObject.getString("musica");
                                }

                                if (jsonObject.has("artista") && !jsonObject.isNull("artista")){
                                    tempArtista = jsonObject.getString("artista");
                                }

                                if (jsonObject.has("informacaoadicional") && !jsonObject.isNull("informacaoadicional")){
                                    tempInformacaoAdicional = jsonObject.getString("informacaoadicional");
                                }

                                // The fourth and fifth Subject values get empty strings; only
                                // code, title, artist and extra info come from the server.
                                Subject subject = new Subject(tempCodigo,tempMusica,tempArtista,"","",tempInformacaoAdicional);
                                SubjectList.add(subject);


                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            ErroExecucao = "Não foi possível acessar arquivo Json";
                        }
                    }
                }
                else
                {
                    // Toast needs the UI thread, hence runOnUiThread. ErroExecucao stays null, so
                    // onPostExecute adds no second message.
                    runOnUiThread(() -> Toast.makeText(context, httpServiceClass.getErrorMessage(), Toast.LENGTH_SHORT).show());
                }

            } catch (Exception e) {

                e.printStackTrace();
                ErroExecucao = "Não foi possível acessar o servidor";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs after both success and failure. On failure, the message is shown and the
            // adapter is built from whatever SubjectList holds, which may be empty.
            dialog.dismiss();
            if (ErroExecucao != null)
                Toast.makeText(FilaDeReproducao.this, ErroExecucao, Toast.LENGTH_SHORT).show();

            // A new adapter is made on each run over the current SubjectList object, since
            // doInBackground may have replaced it.
            listAdapter = new ListAdapter(FilaDeReproducao.this, R.layout.custom_layout_sem_inicio , SubjectList);

            listView.setAdapter(listAdapter);

        }
    }
}
