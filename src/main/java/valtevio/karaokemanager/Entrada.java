/*
 * Loads the karaoke server's entry configuration for the IP passed in the intent extra, stores
 * each setting in its own private file, and then opens ListaDeMusicas. onCreate builds the URL,
 * shows the progress dialog and empties KMINICIO and KMSENHAINFORMADA before starting
 * ParseJSonDataClass. Its doInBackground posts the request and walks the JSON array, writing
 * "inicio", "retencao", "senhaliberacao" and "youtube" to KMINICIO, KMRETENCAO, KMSENHA and
 * KMYOUTUBE. It records failures in ErroExecucao. onPostExecute then either empties KMIP and
 * returns to MainActivity, or saves the IP to KMIP and forwards it to ListaDeMusicas.
 */
package valtevio.karaokemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entrada extends AppCompatActivity{

    // Making progress bar available for all methods
    ProgressDialog dialog;
    // URL of the server configuration endpoint
    String HttpURL;
    /**
     * Null in ErroExecucao means success. The temp fields hold the values read from the current
     * array element and are reset for each element.
     */
    String ErroExecucao, tempInicio, tempRetencao, tempSenha,tempYoutube;
    /**
     * Holds the last "inicio" value written to KMINICIO during this run. It stays null when the
     * reply has none.
     */
    public String KMINICIO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrada);

        Intent i = getIntent();
        String enderecoip = i.getStringExtra("valtevio.karaokemanager");

        HttpURL = "http://" + enderecoip + ":8000/ConfiguracaoDeEntrada";
        // The dialog must exist before the task starts, because onPostExecute dismisses it.
        dialog = ProgressDialog.show(Entrada.this, "Aguarde", "Lendo configuração do servidor");

       try {
            // KMINICIO is emptied before the request, so a reply without "inicio" leaves it empty
            // rather than keeping a value from an earlier run.
            FileOutputStream fOut = Entrada.this.openFileOutput("KMINICIO", Context.MODE_PRIVATE);
            fOut.write(new byte[0]);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // KMSENHAINFORMADA is only emptied here, never written, each time this screen starts.
            FileOutputStream fOut = Entrada.this.openFileOutput("KMSENHAINFORMADA", Context.MODE_PRIVATE);
            fOut.write(new byte[0]);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The task starts only after both files are emptied, because the task may write KMINICIO
        // itself.
        new ParseJSonDataClass(Entrada.this).execute();


    }

    // AsyncTask is used to execute HttpServiceClass on background thread to execute this operation without hindering UI interaction.
    private class ParseJSonDataClass extends AsyncTask<Void, Void, Void>
    {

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
        protected Void doInBackground(Void... arg0) {

            // Cleared at the start of each run so a message from an earlier run cannot decide this
            // one.
            ErroExecucao = null;

            HttpServiceClass httpServiceClass = new HttpServiceClass(HttpURL);

            try {
                // A failure here, or any other exception not caught inside, goes to the outer
                // catch and is reported as a server access error.
                httpServiceClass.ExecutePostRequest();
                // Only HTTP 200 is parsed. Other codes show the server's message on the UI thread,
                // leave ErroExecucao null and still continue to ListaDeMusicas.
                if(httpServiceClass.getResponseCode() == 200)
                {
                    FinalJSonResult = httpServiceClass.getResponse();

                    // Make sure you check json first.
                    if(FinalJSonResult != null)
                    {

                        //Create parent JSONArray from JSON String
                        JSONArray jsonArray = null;

                        try {
                            // The reply must be a top-level JSON array. An object or other text
                            // throws JSONException, which is caught below; an empty array "[]"
                            // writes nothing and still counts as success.
                            jsonArray = new JSONArray(FinalJSonResult);
                            // Elements are handled in order, and each write truncates its file.
                            // For [{"inicio":"a"},{"inicio":"b"}], KMINICIO ends as "b".
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                // Resetting here keeps a value from the previous element out of
                                // this element's fields.
                                tempInicio = "";
                                tempRetencao = "";
                                tempSenha = "";
                                tempYoutube = "";
                                // json object
                                JSONObject json = jsonArray.getJSONObject(i);

                                // Lembar de fechar os if Jary.has if json.isNULL!!
                                if (json.has("inicio"))
                                    if (!json.isNull("inicio")) {
                                        // This is reached only when the key is present and not
                                        // JSON null; otherwise KMINICIO keeps the empty content
                                        // set in onCreate.
                                        tempInicio = json.getString("inicio");
                                        // A failed write is only printed. Parsing goes on, and
                                        // KMINICIO below is still set.
                                        try {
                                            FileOutputStream fOut = Entrada.this.openFileOutput("KMINICIO", Context.MODE_PRIVATE);
                                            fOut.write(tempInicio.getBytes());
                                            fOut.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Keeps the same value in memory as the file.
                                        KMINICIO = tempInicio;
                                    }
                                // KMRETENCAO, KMSENHA and KMYOUTUBE are not emptied in onCreate.
                                // If a key is missing or null, the file keeps whatever an earlier
                                // run wrote.
                                if (json.has("retencao"))
                                    if (!json.isNull("retencao")) {
                                        tempRetencao = json.getString("retencao");
                                        try {
                                            FileOutputStream fOut = Entrada.this.openFileOutput("KMRETENCAO", Context.MODE_PRIVATE);
                                            fOut.write(tempRetencao.getBytes());
                                            fOut.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                if (json.has("senhaliberacao"))
                                    if (!json.isNull("senhaliberacao")) {
                                        // The value is written to KMSENHA exactly as received.
                                        tempSenha = json.getString("senhaliberacao");
                                        try {
                                            FileOutputStream fOut = Entrada.this.openFileOutput("KMSENHA", Context.MODE_PRIVATE);
                                            fOut.write(tempSenha.getBytes());
                                            fOut.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                if (json.has("youtube"))
                                    if (!json.isNull("youtube")) {
                                       // An absent or null "youtube" leaves KMYOUTUBE untouched.
                                       tempYoutube = json.getString("youtube");
                                       try {
                                        FileOutputStream fOut = Entrada.this.openFileOutput("KMYOUTUBE", Context.MODE_PRIVATE);
                                        fOut.write(tempYoutube.getBytes());
                                        fOut.close();
                                        } catch (Exception e) {
                                        e.printStackTrace();
                                        }
                                    }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This also covers a non-object element, because getJSONObject throws
                            // JSONException. Files written for earlier elements stay as written.
                            ErroExecucao = "Não foi possível acessar arquivo Json";
                        }
                    }
                }
                else
                {
                    // doInBackground runs off the UI thread, so the Toast is posted back through
                    // runOnUiThread.
                    runOnUiThread(() -> Toast.makeText(context, httpServiceClass.getErrorMessage(), Toast.LENGTH_SHORT).show());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ErroExecucao = "Não foi possível acessar o servidor";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Dismiss the progress dialog after done executing it.
            dialog.dismiss();

            // Any recorded error sends the user back to MainActivity. Otherwise the flow continues
            // to the song list.
            if(ErroExecucao != null) {
                Toast.makeText(Entrada.this, ErroExecucao, Toast.LENGTH_SHORT).show();
                //limpa preferencia IP
                try {
                    // Opening with MODE_PRIVATE and writing zero bytes leaves KMIP empty, so the
                    // saved IP is forgotten.
                    FileOutputStream fOut = Entrada.this.openFileOutput("KMIP", Context.MODE_PRIVATE);
                    fOut.write(new byte[0]);
                    fOut.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Finishing removes this screen, so Back from MainActivity does not return here.
                Intent i = new Intent(context, MainActivity.class);
                startActivity(i);
                Entrada.this.finish();

            }
            else
                {
                    //grava preferencia IP
                    try {
                        // If the extra is null, getBytes throws after KMIP has already been
                        // truncated, so the file ends empty. The exception is only printed.
                        Intent i = getIntent();
                        String enderecoIP = i.getStringExtra("valtevio.karaokemanager");
                        FileOutputStream fOut = Entrada.this.openFileOutput("KMIP", Context.MODE_PRIVATE);
                        fOut.write(enderecoIP.getBytes());
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // ListaDeMusicas receives the IP under the same extra key this screen was
                    // given.
                    Intent i1 = getIntent();
                    String enderecoIP1 = i1.getStringExtra("valtevio.karaokemanager");
                    Intent i = new Intent(Entrada.this, ListaDeMusicas.class);
                    i.putExtra("valtevio.karaokemanager", enderecoIP1);
                    startActivity(i);
                    Entrada.this.finish();
                }
        }
    }
}
