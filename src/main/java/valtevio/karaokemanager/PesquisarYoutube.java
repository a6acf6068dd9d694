/*
 * Lets the user search YouTube for karaoke videos, optionally limited to a channel picked in a
 * spinner, page through the results, and open EnviarYoutube for a chosen video together with the
 * server address that arrived in the launching intent. SendPostRequest fills the spinner from the
 * server's canais.json on a background thread, and hmcanais maps each shown channel name to its
 * id. Selecting a channel, submitting or clearing the search box and pressing the more button all
 * resolve the selection through that map, then call search or searchchannelId. Those two methods
 * share lastSearched and lastToken, so a more request continues the last fresh query from the page
 * token of the previous response. The options menu also opens the queue and sends cancel or pause
 * requests to the server on port 8000.
 */
package valtevio.karaokemanager;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import valtevio.karaokemanager.CanaisYoutube.Canais;
import valtevio.karaokemanager.Post.Sender;
import valtevio.karaokemanager.adapters.VideosAdapter;
import valtevio.karaokemanager.api.APIService;
import valtevio.karaokemanager.models.YoutubeResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PesquisarYoutube extends AppCompatActivity {
    private static final String TAG = "PesquisarYoutube";
    private Spinner spinner2;
    /**
     * Backs the spinner adapter; the no-filter entry is added first in onCreate, and server
     * channels are appended after it.
     */
    ArrayList<Canais> canaisList = new ArrayList<Canais>();
    /**
     * Maps a channel name, as the spinner shows it, to its id, with "0" for the no-filter entry;
     * the handlers look it up with the selected item's toString, so that text must equal the
     * stored name.
     */
    HashMap<String, String> hmcanais = new HashMap<String, String>();
    /**
     * Scratch values for the channel currently being parsed in doInBackground.
     */
    String tempidcanal,tempnomecanal;
    private VideosAdapter adapter;
    private Button button;
    /**
     * Query of the latest fresh search, reused by the more button; it is set only when more is
     * false.
     */
    private String lastSearched = "";
    /**
     * Token of the next result page, replaced by every response that has a body; it becomes null
     * when the API returns none.
     */
    private String lastToken = "";
    /**
     * Set by SendPostRequest when something fails and shown as a toast in onPostExecute; nothing
     * resets it.
     */
    String ErroExecucao;
    ProgressDialog dialog;
    /**
     * Intent extra key under which the server address arrives and is passed on to the queue
     * screen.
     */
    public static final String EnderecoIP = "valtevio.karaokemanager";
    String FinalJSonResult;
    public Context context;
    String enderecoip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesquisar_youtube);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.video_list);
        final Button button = (Button) findViewById(R.id.more);
        adapter = new VideosAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(context, recyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, String position) {
                        // The row view is taken from the layout manager, so the video id and title
                        // come from the text that row currently displays.
                        View v = recyclerView.getLayoutManager().findViewByPosition(Integer.valueOf(position));
                        TextView txtvideoid = (TextView) v.findViewById(R.id.videoid);
                        String codigo = txtvideoid.getText().toString();
                        TextView txttitle = (TextView) v.findViewById(R.id.title);
                        String musica = txttitle.getText().toString();
                        // The address is read again from this activity's intent on each tap and
                        // forwarded under the key enderecoip.
                        String enderecoip = getIntent().getStringExtra(EnderecoIP);
                        Intent intent = new Intent(PesquisarYoutube.this, EnviarYoutube.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("codigo",codigo);
                        bundle.putString("musica",musica);
                        bundle.putString("enderecoip",enderecoip);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    // A long press does the same as a tap and opens EnviarYoutube with the same
                    // three extras.
                    @Override public void onLongItemClick(View view, String position) {
                        View v = recyclerView.getLayoutManager().findViewByPosition(Integer.valueOf(position));
                        TextView txtvideoid = (TextView) v.findViewById(R.id.videoid);
                        String codigo = txtvideoid.getText().toString();
                        TextView txttitle = (TextView) v.findViewById(R.id.title);
                        String musica = txttitle.getText().toString();
                        String enderecoip = getIntent().getStringExtra(EnderecoIP);
                        Intent intent = new Intent(PesquisarYoutube.this, EnviarYoutube.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("codigo",codigo);
                        bundle.putString("musica",musica);
                        bundle.putString("enderecoip",enderecoip);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                })
        );
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // spinner2 is only assigned further down in onCreate, so every handler checks it
                // before use. After the last page no token came, so there is nothing more to load.
                if(spinner2!=null && lastToken!=null){
                if(spinner2.getSelectedItem()!=null){
                    String nomecanal,idcanal;
                    nomecanal = spinner2.getSelectedItem().toString();
                        idcanal = hmcanais.get(nomecanal);
                    // The no-filter entry maps to "0" and pages the unfiltered search; any other
                    // id pages within that channel. Passing true keeps the saved query and token
                    // and appends the new page.
                    if(idcanal=="0")
                    {
                        search(lastSearched,true);
                    }
                    else {
                        searchchannelId(lastSearched,idcanal,true);
                    }
                }}
            }
        });

        spinner2 = (Spinner)findViewById(R.id.spinner);
        final ArrayAdapter<Canais> SpinnerAdapter = new ArrayAdapter<Canais>(this, android.R.layout.simple_spinner_item, canaisList);
        // Added before the server channels so that it sits at position 0, the spinner's initial
        // selection.
        canaisList.add(new Canais("0","Não filtrar por canal..."));
        hmcanais.put("Não filtrar por canal...","0");
        // Fetches the server's channels on a background thread; they are appended to canaisList
        // and hmcanais, after this fixed first entry, on the UI thread.
        new PesquisarYoutube.SendPostRequest().execute();
        // Runnables that the task posts with runOnUiThread run after onCreate returns, so the
        // adapter is already set when the first channel is added through it.
        spinner2.setAdapter(SpinnerAdapter);
        SpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SpinnerAdapter.notifyDataSetChanged();
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if(spinner2!=null){
                    if(spinner2.getSelectedItem()!=null){
                        String nomecanal,idcanal;
                        nomecanal = spinner2.getSelectedItem().toString();
                        idcanal = hmcanais.get(nomecanal);
                        if(idcanal=="0")
                        {
                            search("Karaoke Videoke",false);
                        }
                        else {
                            searchchannelId("",idcanal,false);
                        }
                    }}
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
    private void search(String query, final boolean more) {
        final ProgressDialog progressDialog = ProgressDialog.show(this,
                "Aguarde", "Carregando vídeos do Youtube...", true, false);
        String part = "video";
        if (query != null) {
            if (query.startsWith("#")) {
                part = "video";
                query = query.substring(1);
            } else if (query.startsWith("@")) {
                part = "channel";
                query = query.substring(1);
            }
        }
        // A fresh search records the query and clears the token to fetch the first page; a more
        // call keeps both and asks for the page after lastToken.
        if (!more) {
            lastSearched = query;
            lastToken = "";
        }
        // The fixed arguments request the id and snippet parts, 50 results per page and relevance
        // order.
        Call<YoutubeResponse> youtubeResponseCall = APIService.youtubeApi.searchVideo(query,part, "YOUR_YOUTUBE_API_KEY","id,snippet","50","relevance","pt-br",lastToken);
        youtubeResponseCall.enqueue(new Callback<YoutubeResponse>() {
            @Override
            public void onResponse(@NonNull Call<YoutubeResponse> call, @NonNull Response<YoutubeResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null body, for example on an error status, closes the dialog but leaves the
                // list and the token unchanged.
                YoutubeResponse youtubeResponse = response.body();
                if (youtubeResponse != null) {
                    List<YoutubeResponse.Item> videos = youtubeResponse.getItems();
                    // With a null token, the more button's check stops any further page requests.
                    lastToken = youtubeResponse.getNextPageToken();
                    // more appends the page to the list; otherwise the page replaces it.
                    if (more) {
                        adapter.addAll(videos);
                    } else {
                        adapter.replaceWith(videos);
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<YoutubeResponse> call, @NonNull Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, "onFailure: ", t);
            }
        });
    }
    /**
     * Follows the same flow as search but calls APIService.youtubeapichannel and adds the channel
     * id as an extra argument. Callers pass the query without the karaoke suffix, and an empty
     * query is used when only the channel is chosen.
     */
    private void searchchannelId(String query,String channel, final boolean more) {
        final ProgressDialog progressDialog = ProgressDialog.show(this,
                "Aguarde", "Carregando vídeos do Youtube...", true, false);
        String part = "video";
        if (query != null) {
            if (query.startsWith("#")) {
                part = "video";
                query = query.substring(1);
            } else if (query.startsWith("@")) {
                part = "channel";
                query = query.substring(1);
            }
        }
        if (!more) {
            lastSearched = query;
            lastToken = "";
        }
        Call<YoutubeResponse> youtubeResponseCall = APIService.youtubeapichannel.searchVideo(query,part, "YOUR_YOUTUBE_API_KEY","id,snippet","50","relevance","pt-br",channel,lastToken);
        youtubeResponseCall.enqueue(new Callback<YoutubeResponse>() {
            @Override
            public void onResponse(@NonNull Call<YoutubeResponse> call, @NonNull Response<YoutubeResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                YoutubeResponse youtubeResponse = response.body();
                if (youtubeResponse != null) {
                    List<YoutubeResponse.Item> videos = youtubeResponse.getItems();
                    lastToken = youtubeResponse.getNextPageToken();
                    if (more) {
                        adapter.addAll(videos);
                    } else {
                        adapter.replaceWith(videos);
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<YoutubeResponse> call, @NonNull Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, "onFailure: ", t);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Shows search, list and queue, and hides the entry for this screen and the refresh item.
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.lista).setVisible(true);
        menu.findItem(R.id.youtube).setVisible(false);
        menu.findItem(R.id.fila).setVisible(true);
        menu.findItem(R.id.atualizar).setVisible(false);
        // The default is no retention; only a KMRETENCAO file whose whole content is ComRetencao
        // switches it.
        String KMRETENCAO = "SemRetencao";
        //Ler a existencia para retenção
        try {
            FileInputStream fin = openFileInput("KMRETENCAO");
            int c;
            String temp = "";
            // The content is rebuilt one byte at a time, each byte cast to a char.
            while ((c = fin.read()) != -1) {
                temp = temp + Character.toString((char) c);
            }
            fin.close();
            if (temp.equals("ComRetencao")) {
                KMRETENCAO = "ComRetencao";
            }
        } catch (Exception ex) {

        }
        // A missing or unreadable file keeps the default, and then the controle item is shown;
        // with retention, the item keeps the visibility the menu resource gives it.
        if (KMRETENCAO.equals("SemRetencao")) {
            menu.findItem(R.id.controle).setVisible(true);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if(spinner2!=null){
                    if(spinner2.getSelectedItem()!=null){
                        String nomecanal,idcanal;
                        nomecanal = spinner2.getSelectedItem().toString();
                        idcanal = hmcanais.get(nomecanal);
                        if(idcanal=="0")
                        {
                            search(s+" Karaoke Videoke",false);
                        }
                        else {
                            searchchannelId(s,idcanal,false);
                        }
                    }}
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only clearing the box has an effect: empty text reloads the default list for the
                // current selection, and any other change is ignored.
                if((s.length()==0)&& spinner2!=null){
                        if(spinner2.getSelectedItem()!=null){
                            String nomecanal,idcanal;
                            nomecanal = spinner2.getSelectedItem().toString();
                            idcanal = hmcanais.get(nomecanal);
                            if(idcanal=="0")
                            {
                                search("Karaoke Videoke",false);
                            }
                            else {
                                searchchannelId("",idcanal,false);
                            }
                        }
                    }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean Result = true;
        switch (item.getItemId()) {
            //fechar pesquisa Youtube
            case R.id.lista:
                // Closes this screen and returns to whatever lies beneath it.
                finish();
                break;
            //abrir fila de reprodução
            case R.id.fila:
                String enderecoip = getIntent().getStringExtra(EnderecoIP);
                Intent irfila = new Intent(this, FilaDeReproducao.class);
                irfila.putExtra(EnderecoIP,enderecoip);
                startActivity(irfila);
                // The queue replaces this screen: it starts with the same address extra and this
                // activity finishes.
                finish();
                break;
            case R.id.cancelar:
                String enderecoip1 = getIntent().getStringExtra(EnderecoIP);
                // Cancel and pause go through Sender, with empty fields, to the address from the
                // intent on port 8000.
                String urlAddress1 = "http://" + enderecoip1 + ":8000/cancelar";
                Sender cancelarmusica = new Sender(this, urlAddress1, "", "", "");
                cancelarmusica.execute();
                break;
            case R.id.pausar:
                String enderecoip2 = getIntent().getStringExtra(EnderecoIP);
                String urlAddress2 = "http://" + enderecoip2 + ":8000/pausar";
                Sender pausarmusica = new Sender(this, urlAddress2, "", "", "");
                pausarmusica.execute();
                break;
            default:
                Result = super.onOptionsItemSelected(item);
                break;
        }
        return Result;
    }

    //Executar outra Thread
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        protected void onPreExecute(){
        }
        @Override
        protected String doInBackground(String... arg0) {
            String enderecoip = getIntent().getStringExtra(EnderecoIP);

            String url =  "http://" + enderecoip + ":8000/canais.json";
            HttpServiceClass httpServiceClass = new HttpServiceClass(url);
            try {
                httpServiceClass.ExecutePostRequest();
                if(httpServiceClass.getResponseCode() == 200)
                {
                    FinalJSonResult = httpServiceClass.getResponse();
                    if(FinalJSonResult != null)
                    {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(FinalJSonResult);
                            for(int i=0; i < jsonArray.length(); i++) {
                                tempidcanal="";
                                tempnomecanal="";
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if ((jsonObject.has("idcanal"))&& (!jsonObject.isNull("idcanal"))) {
                                    tempidcanal = jsonObject.getString("idcanal");
                                }
                                if ((jsonObject.has("nomecanal"))&& (!jsonObject.isNull("nomecanal"))) {
                                    tempnomecanal = jsonObject.getString("nomecanal");
                                }
                                // The Canais entry gets an empty id; the real id is kept only in
                                // hmcanais under the channel name. A repeated name overwrites the
                                // earlier id. Both are changed on the UI thread, which reads them,
                                // and the spinner is told.
                                final String idcanal = tempidcanal, nomecanal = tempnomecanal;
                                runOnUiThread(() -> {
                                    canaisList.add(new Canais("",nomecanal));
                                    hmcanais.put(nomecanal,idcanal);
                                    ((ArrayAdapter<?>) spinner2.getAdapter()).notifyDataSetChanged();
                                });


                            }

                        } catch (JSONException e) {

                            // Channels parsed before the bad element stay in the spinner; only the
                            // JSON error message is recorded for the toast.
                            e.printStackTrace();
                            ErroExecucao = "Não foi possível acessar arquivo Json";

                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the request, or one thrown outside the inner JSON block,
                // records the server error message.
                ErroExecucao = "Não foi possível acessar o servidor";
            }
            // Results reach the UI through the shared lists and the error field, not through the
            // task result.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Shows a toast only when an error was recorded; a run that ended with a non-200
            // status stays silent.
            if (ErroExecucao != null)
                Toast.makeText(PesquisarYoutube.this, ErroExecucao, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes every key and value of params as UTF-8 form data joined by "&", in the order keys()
     * yields them. {"a":"1","b":"x y"} gives "a=1&b=x+y". Values go through toString, so a nested
     * object is encoded as its JSON text, and an empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            // The separator goes before every pair except the first.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }
}
