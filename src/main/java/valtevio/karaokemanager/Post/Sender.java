package valtevio.karaokemanager.Post;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import valtevio.karaokemanager.HttpServiceClass;

/**
 * Posts a playback command to urlAddress in the background and shows, in a Toast on the calling
 * screen, the server's answer or why it failed. The non-empty values form the body, joined by "&".
 */
public class Sender extends AsyncTask<Void, Void, String> {

    private Context context;
    private String urlAddress;
    private String corpo = "";

    public Sender(Context context, String urlAddress, String... valores) {
        this.context = context;
        this.urlAddress = urlAddress;
        for (String valor : valores)
            if (valor.length() > 0)
                corpo = corpo.length() > 0 ? corpo + "&" + valor : valor;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpServiceClass httpServiceClass = new HttpServiceClass(urlAddress, corpo);
        try {
            httpServiceClass.ExecutePostRequest();
            if (httpServiceClass.getResponseCode() == 200)
                return httpServiceClass.getResponse();
            return httpServiceClass.getErrorMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return "Não foi possível acessar o servidor";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }
}
