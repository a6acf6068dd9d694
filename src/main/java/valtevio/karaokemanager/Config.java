/*
 * Asks the karaoke server at the IP passed in the intent extra for its entry configuration, then
 * either keeps or forgets that IP in the private file "KMIP". onCreate builds the URL on port
 * 8000, shows the progress dialog and starts ParseJSonDataClass. Its doInBackground posts the
 * request and parses the reply as a JSON array, recording any failure in the activity field
 * ErroExecucao. onPostExecute then runs on the UI thread, dismisses the dialog and branches on
 * that field: on an error it empties KMIP and returns to MainActivity, otherwise it writes the IP
 * to KMIP.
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

public class Config extends AppCompatActivity {

    // Making progress bar available for all methods
    ProgressDialog dialog;
    // URL of the server configuration endpoint
    String HttpURL;
    /**
     * Null means success. The background task sets it, and onPostExecute reads it on the UI
     * thread; AsyncTask makes the writes from doInBackground visible to onPostExecute.
     */
    String ErroExecucao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fila_de_reproducao);

        // recebe os dados da intent anterior
        Intent i = getIntent();
        // The extra key is the package name. If the extra is absent this is null and the URL below
        // contains the text "null".
        String enderecoip = i.getStringExtra("valtevio.karaokemanager");

        HttpURL = "http://" + enderecoip + ":8000/ConfiguracaoDeEntrada";

        Toast.makeText(this, enderecoip, Toast.LENGTH_SHORT).show();
        // The dialog must exist before the task starts, because onPostExecute dismisses it.
        dialog = ProgressDialog.show(Config.this, "Aguarde", "Lendo configuração do servidor");
        new ParseJSonDataClass(Config.this).execute();
    }

    // AsyncTask is used to execute HttpServiceClass on background thread to execute this operation without hindering UI interaction
    private class ParseJSonDataClass extends AsyncTask<Void, Void, Void>{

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
                // Only HTTP 200 is parsed. Any other code shows the server's message on the UI
                // thread and leaves ErroExecucao null, so onPostExecute still treats the run as a
                // success.
                if(httpServiceClass.getResponseCode() == 200)
                {
                    FinalJSonResult = httpServiceClass.getResponse();

                    // Make sure you check json first.
                    if(FinalJSonResult != null)
                    {

                    //Create parent JSONArray from JSON String
                    JSONArray jsonArray = null;

                    try {
                        // The reply must be a top-level JSON array. An object or other text throws
                        // JSONException, which is caught below; an empty array "[]" skips the loop
                        // and counts as success.
                        jsonArray = new JSONArray(FinalJSonResult);
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                             JSONObject json = jsonArray.getJSONObject(i);

                             // Lembar de fechar os if Jary.has if json.isNULL!!
                             if (json.has("Inicio"))
                                if (!json.isNull("inicio"))
                                    json.getString("inicio");
                            if (json.has("retencao"))
                                if (!json.isNull("retencao"))
                                    json.getString("retencao");
                            if (json.has("senhaliberacao"))
                                if (!json.isNull("senhaliberacao"))
                                    json.getString("senhaliberacao");
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErroExecucao = "Não foi possível acessar arquivo Json";
                    }
                  }
                }
                else
                {
                    // doInBackground runs off the UI thread, so the Toast has to be posted back
                    // through runOnUiThread.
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

            if(ErroExecucao != null) {
                Toast.makeText(Config.this, ErroExecucao, Toast.LENGTH_SHORT).show();
                //limpa preferencia IP
                try {
                    // MODE_PRIVATE truncates the file, so writing zero bytes leaves KMIP empty and
                    // the saved IP is forgotten.
                    FileOutputStream fOut = Config.this.openFileOutput("KMIP", Context.MODE_PRIVATE);
                    fOut.write(new byte[0]);
                    fOut.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // context is this Config activity, handed to the task's constructor in onCreate.
                Intent i = new Intent(context, MainActivity.class);
                startActivity(i);
                // Finishing removes this screen, so Back from MainActivity does not return here.
                Config.this.finish();
            }
            else
            {
                //grava preferencia IP
                try {
                    // The task does not hold the IP, so it is read again from the activity's
                    // intent. If it is null, getBytes throws after the file has already been
                    // opened and truncated, leaving KMIP empty; the exception is only printed.
                    Intent i = getIntent();
                    String enderecoIP = i.getStringExtra("valtevio.karaokemanager");
                    FileOutputStream fOut = Config.this.openFileOutput("KMIP", Context.MODE_PRIVATE);
                    fOut.write(enderecoIP.getBytes());
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
             }
        }
    }

}
