/*
 * Shows a karaoke song catalogue downloaded as JSON from port 8000 of the host whose address
 * arrives in the intent extra, and lets the user search it, pick a song, or send commands to that
 * host. onCreate first reads the KMINICIO and KMYOUTUBE option files, then starts
 * ParseJSonDataClass, which fetches and parses the catalogue in the background. Its onPostExecute
 * installs the ListAdapter and either stores the host in KMIP or empties KMIP and returns to
 * MainActivity. KMINICIO decides whether start times are read, shown, searched and passed on when
 * a song is tapped. The options menu wires the search box to the adapter's filter and opens the
 * queue and YouTube screens.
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
import java.io.FileOutputStream;
import java.text.Normalizer;
import java.util.ArrayList;

import valtevio.karaokemanager.Post.Sender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the song catalogue fetched from the server whose address arrives in the
 * "valtevio.karaokemanager" extra. Tapping a song opens EnviarMusica.
 */
public class ListaDeMusicas extends AppCompatActivity{

    ListView listView;
    ListAdapter listAdapter ;
    /**
     * Replaced by the background task and handed to the adapter in onPostExecute; it stays empty
     * if the reply is not HTTP 200.
     */
    ArrayList<Subject> SubjectList = new ArrayList<>();
    ProgressDialog dialog;
    String HttpURL;
    /**
     * Error text for the download, set on the background thread and read in onPostExecute; null
     * means no fatal error.
     */
    String ErroExecucao;

    /**
     * Either "ComInicio" or "SemInicio"; it must be set before the task starts because parsing,
     * the row layout and the tap handler all read it.
     */
    public String KMINICIO;
    /**
     * Holds the raw contents of the KMYOUTUBE file, or "Não" when it cannot be read; only an exact
     * "Sim" shows the YouTube menu item.
     */
    public String KMYOUTUBE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_de_musicas);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            //Ativar MobileAds na atividade
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

            //prepara ca-pub-IdDaPublicacao
            AdView adView = (AdView) this.findViewById(R.id.adView);

            //Solicita um banner
            AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();

            //Carrega banner
            adView.loadAd(adRequest);

            //Lê parâmetro inicial do aplicativo
            KMINICIO = "SemInicio";
            // The file is read byte by byte, each byte becoming one char; a missing file throws
            // and the catch keeps "SemInicio", as does any content other than exactly "ComInicio",
            // a trailing newline included.
            try {
                FileInputStream fin = openFileInput("KMINICIO");

                String temp = "";
                int c;
                while ((c = fin.read()) != -1) {
                    temp = temp + Character.toString((char) c);
                }
                fin.close();

                if (temp.equals("ComInicio")) {
                    KMINICIO = "ComInicio";
                }
            } catch (Exception e) {}

            //Lê parâmetro inicial youtube
            KMYOUTUBE = "Não";
            try {
                FileInputStream fin = openFileInput("KMYOUTUBE");

                String temp = "";
                int c;
                while ((c = fin.read()) != -1)
                    temp = temp + Character.toString((char) c);
                fin.close();
                // Unlike KMINICIO, the whole content is kept unchecked, so an empty file gives an
                // empty string and hides the YouTube item.
                KMYOUTUBE = temp;
            } catch(Exception e) {}

            String enderecoip = getIntent().getStringExtra("valtevio.karaokemanager");
            // Only the host part varies; port 8000 and /data.json are fixed, and a missing extra
            // concatenates as the text "null".
            HttpURL = "http://" + enderecoip + ":8000/data.json";
            listView = (ListView) findViewById(R.id.listView1);
            // Showing progress dialog while the songs are loaded.
            dialog = ProgressDialog.show(this, "Aguarde", "Lendo músicas do servidor...");
            // Text filtering makes the ListView use the adapter's getFilter, the same
            // SubjectDataFilter that the search box drives.
            listView.setTextFilterEnabled(true);

            //Evento ao selecionar item
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The clicked position is resolved through the adapter's own items, which
                // publishResults rebuilds from the matches, so during a search it still names the
                // song shown in that row.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Getting listview clicked item value.
                    Subject ListViewClickData = (Subject)(parent.getItemAtPosition(position));

                    String enderecoip = getIntent().getStringExtra("valtevio.karaokemanager");

                    Intent intent = new Intent(ListaDeMusicas.this,EnviarMusica.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("codigo", ListViewClickData.getCodigo());
                    bundle.putString("musica", ListViewClickData.getMusica());
                    bundle.putString("artista", ListViewClickData.getArtista());

                    // The "inicio" key is only put in the bundle when start times are enabled;
                    // otherwise the bundle has no such key at all.
                    if (KMINICIO.equals("ComInicio"))
                        bundle.putString("inicio", ListViewClickData.getInicio());
                    bundle.putString("enderecoip", enderecoip);

                    intent.putExtras(bundle);

                    startActivity(intent);
                }

            });

            // Calling JSON HTTP, Parse and set data.
            new ListaDeMusicas.ParseJSonDataClass(ListaDeMusicas.this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem ItemMenu;

        // The search and queue items are always shown and the list item always hidden; YouTube and
        // control depend on the option files.
        ItemMenu = menu.findItem(R.id.search);
        ItemMenu.setVisible(true);

        ItemMenu = menu.findItem(R.id.lista);
        ItemMenu.setVisible(false);


        if (KMYOUTUBE.equals("Sim")) {
            ItemMenu = menu.findItem(R.id.youtube);
            ItemMenu.setVisible(true);
        }


        ItemMenu = menu.findItem(R.id.fila);
        ItemMenu.setVisible(true);

        String KMRETENCAO = "SemRetencao";

        //busca o valor do parâmetro de retenção
        try {
            FileInputStream fin = openFileInput("KMRETENCAO");

            String temp = "";
            int c;
            while ((c = fin.read()) != -1)
                temp = temp + Character.toString((char) c);
            fin.close();
            if (temp.equals("ComRetencao"))
                KMRETENCAO = "ComRetencao";
        } catch(Exception e) {}

        // Control appears only when the KMRETENCAO file is missing, unreadable, or holds anything
        // other than exactly "ComRetencao".
        if (KMRETENCAO.equals("SemRetencao")) {
            ItemMenu = menu.findItem(R.id.controle);
            ItemMenu.setVisible(true);
        }

        android.app.SearchManager searchManager = (android.app.SearchManager) getSystemService(this.SEARCH_SERVICE);

        android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String arg0) {

                // Returning false leaves submit handling to the SearchView itself; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {

                // Each change reruns the filter with the full query; setSelection(0) then moves
                // the list back to its first row.
                listAdapter.getFilter().filter(arg0);
                listView.setSelection(0);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Search and list selections are consumed with no action of their own; the search item
        // works through its action view.
        if (id == R.id.search) {
            return true;
        }

        if (id == R.id.lista) {
            return true;
        }

        // The queue and YouTube screens receive the host under the same extra key this activity
        // was started with.
        if (id == R.id.fila) {
            String enderecoip = getIntent().getStringExtra("valtevio.karaokemanager");
            Intent intent = new Intent(this,FilaDeReproducao.class);
            intent.putExtra("valtevio.karaokemanager",enderecoip);
            startActivity(intent);
            return true;
        }

        else if (id == R.id.youtube) {
            String enderecoip = getIntent().getStringExtra("valtevio.karaokemanager");

            Intent intent = new Intent(this,PesquisarYoutube.class);

            intent.putExtra("valtevio.karaokemanager",enderecoip);
            startActivity(intent);
            return true;
        }

        else if (id == R.id.cancelar) {
            String enderecoip = getIntent().getStringExtra("valtevio.karaokemanager");

            // Cancel and pause send no data: only the path differs between them, and the three
            // remaining Sender arguments are empty strings.
            String urlAddress = "http://" + enderecoip + ":8000/cancelar";

            Sender s = new Sender(this, urlAddress, "", "", "");
            s.execute();
            return true;
        }

        else if (id == R.id.pausar) {
            String enderecoip = getIntent().getStringExtra("valtevio.karaokemanager");

            String urlAddress = "http://" + enderecoip + ":8000/pausar";

            Sender s = new Sender(this, urlAddress, "", "", "");
            s.execute();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Create Async Task to Parse JSON in background.
    private class ParseJSonDataClass extends AsyncTask<Void, Void, Void> {
        public Context context;
        String FinalJSonResult;
        // Passing Context in constructor.
        public ParseJSonDataClass(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Cleared first; it is set again only by a JSON parse failure or an exception from the
            // request.
            ErroExecucao = null;
            HttpServiceClass httpServiceClass = new HttpServiceClass(HttpURL);
            try {

                httpServiceClass.ExecutePostRequest();

                // Only HTTP 200 is parsed. Any other code shows the server's message on the UI
                // thread and leaves ErroExecucao null, so onPostExecute still saves the address and
                // shows an empty list.
                if (httpServiceClass.getResponseCode() == 200) {
                    FinalJSonResult = httpServiceClass.getResponse();

                    if (FinalJSonResult != null) {
                        try {
                            JSONArray jsonArray = null;
                            jsonArray = new JSONArray(FinalJSonResult);

                            String tempCodigo;
                            String tempMusica;
                            String tempArtista;
                            String tempInicio;
                            String tempSearch;

                            JSONObject jsonObject;
                            Subject subject;
                            // The field is replaced before the loop, so a parse error part way
                            // through leaves it holding the songs read so far.
                            SubjectList = new ArrayList<Subject>();


                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Fields are reset per element, so a missing key or a JSON null
                                // leaves the value as an empty string rather than the text "null".
                                tempCodigo = "";
                                tempMusica = "";
                                tempArtista = "";
                                tempInicio = "";
                                jsonObject = jsonArray.getJSONObject(i);

                                if (jsonObject.has("codigo"))
                                    if (!jsonObject.isNull("codigo"))
                                        tempCodigo = jsonObject.getString("codigo");

                                if (jsonObject.has("musica"))
                                    if (!jsonObject.isNull("musica"))
                                        tempMusica = jsonObject.getString("musica");

                                if (jsonObject.has("artista"))
                                    if (!jsonObject.isNull("artista"))
                                        tempArtista = jsonObject.getString("artista");

                                // Start times are read only when enabled; otherwise inicio stays
                                // empty and is left out of the search text.
                                if (KMINICIO.equals("ComInicio")) {
                                    if (jsonObject.has("inicio"))
                                        if (!jsonObject.isNull("inicio"))
                                            tempInicio = jsonObject.getString("inicio");

                                    tempSearch = tempCodigo + " " + tempMusica + " " + tempArtista + " " + tempInicio;
                                } else {
                                    tempSearch = tempCodigo + " " + tempMusica + " " + tempArtista;
                                }

                                // Search text gets the same lowercasing, NFD normalization and
                                // non-ASCII removal as the filter's term, so accents never block a
                                // match; codigo "12", musica "Canção", artista "Zé" give "12
                                // cancao ze".
                                tempSearch = Normalizer.normalize(tempSearch.toLowerCase(), Normalizer.Form.NFD);
                                tempSearch = tempSearch.replaceAll("[^\\p{ASCII}]", "");

                                subject = new Subject(tempCodigo, tempMusica, tempArtista, tempInicio,tempSearch,"");

                                SubjectList.add(subject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed catalogue counts as fatal: onPostExecute will empty KMIP
                            // and return to MainActivity.
                            ErroExecucao = "Não foi possível acessar arquivo Json";
                        }
                    }
                } else {
                    runOnUiThread(() -> Toast.makeText(context,httpServiceClass.getErrorMessage(),Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Connection and other request failures take the same fatal path with their own
                // message.
                ErroExecucao = "Não foi possível acessar o servidor";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // After done execution of background task, close the progress dialog.
            dialog.dismiss();

            // After parsing, set the response in listview.
            if (KMINICIO.equals("ComInicio"))
                listAdapter = new ListAdapter(ListaDeMusicas.this,R.layout.custom_layout,SubjectList);
            else
                listAdapter = new ListAdapter(ListaDeMusicas.this,R.layout.custom_layout_sem_inicio,SubjectList);

            // The row layout passed to the adapter depends on KMINICIO, and an adapter is
            // installed even on the error path, before the activity finishes.
            listView.setAdapter(listAdapter);

            if (ErroExecucao != null) {
                Toast.makeText(ListaDeMusicas.this, ErroExecucao, Toast.LENGTH_SHORT).show();
                try {
                    // Writing an empty array truncates KMIP, discarding the stored host, before
                    // the user is sent back to MainActivity.
                    FileOutputStream fOut = openFileOutput("KMIP", MODE_PRIVATE);
                    fOut.write(new byte[0]);
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context,MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                try {
                    // On success the host that served the catalogue is stored in KMIP, overwriting
                    // any earlier value; a null extra throws inside the try and is only logged.
                    String enderecoip = getIntent().getStringExtra("valtevio.karaokemanager");
                    FileOutputStream fOut = openFileOutput("KMIP", MODE_PRIVATE);
                    fOut.write(enderecoip.getBytes());
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
