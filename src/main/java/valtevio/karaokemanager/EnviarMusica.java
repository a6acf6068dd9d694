/*
 * Shows a chosen song's details from the intent extras and sends its code, with a singer name
 * picked from a saved list, to the karaoke server. onCreate fills the text views, loads the banner
 * ad and reads the private file "CANTOR" into list, which backs the spinner's adapter. The add
 * dialog and the remove button change list and then rewrite CANTOR in the same format. send takes
 * a View, so it can act as a click handler. It checks that a singer is selected and a song code is
 * present, posts both to /funcao through a WebView, and then leaves the screen.
 */
package valtevio.karaokemanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class EnviarMusica extends AppCompatActivity {

    private String USER_AGENT = "Mozilla/5.0";
    private TextView txtCodigo, txtMusica, txtArtista, txtInicio;
    private String enderecoip;
    private Button sendButton;
    private Button button;
    private Button beliminarnome;
    private Spinner spinner2;
    /**
     * Singer names in spinner order. The adapter wraps this same list object, and CANTOR holds a
     * copy of it.
     */
    List<String> list= new ArrayList<String>();
    /**
     * The anonymous listeners below use this instead of their own this when they need the activity
     * as a Context.
     */
    final Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_musica);

        final Intent intent = getIntent();
        // The extras are expected to hold codigo, musica, artista, inicio and enderecoip.
        final Bundle bundle = intent.getExtras();
        txtCodigo = (TextView) findViewById(R.id.codigo);
        txtMusica = (TextView) findViewById(R.id.musica);
        txtArtista = (TextView) findViewById(R.id.artista);
        txtInicio = (TextView) findViewById(R.id.inicio);
        txtCodigo.setText(bundle.getString("codigo"));
        txtMusica.setText(bundle.getString("musica"));
        txtArtista.setText(bundle.getString("artista"));
        txtInicio.setText(bundle.getString("inicio"));
        // Used only by send to build the server URL.
        enderecoip = bundle.getString("enderecoip");
        sendButton = (Button) findViewById(R.id.sendButton);
        button = (Button) findViewById(R.id.buttonShowCustomDialog);
        beliminarnome = (Button) findViewById(R.id.eliminarnome);
        spinner2 = (Spinner) findViewById(R.id.spinner);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        // The banner request is loaded after MobileAds.initialize.
        mAdView.loadAd(adRequest);

        try {
            // On the first run the file does not exist; FileNotFoundException is an IOException,
            // so it is caught and list stays empty. A zero-byte file makes readInt throw
            // EOFException, with the same result.
            FileInputStream fis = openFileInput("CANTOR");
            DataInputStream din=new DataInputStream(fis);
            // Format: a 4-byte count, then that many writeUTF strings, each a 2-byte length
            // followed by modified UTF-8 bytes. For example, ["Ana"] takes 4 + 2 + 3 = 9 bytes.
            int sz=din.readInt();
            for(int i=0;i<sz;i++)
            {
                String line=din.readUTF();
                list.add(line);
            }
            din.close();
        } catch (IOException exc) {
            exc.printStackTrace();
        }

        // The adapter shares list, so changes made to list appear once notifyDataSetChanged is
        // called.
        final ArrayAdapter<String> SpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        SpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(SpinnerAdapter);
        SpinnerAdapter.notifyDataSetChanged();


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new dialog is built on each click. context is the activity, because this here
                // would be the listener.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.add_cantor);
                dialog.setTitle("Quem cantará?");
                Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) dialog.findViewById(R.id.text);
                        String temp = editText.getText().toString();
                        // Empty input adds nothing, but the dialog still closes. A name already in
                        // the list is not added twice but is still selected.
                        if (temp.length() > 0) {
                            if (!list.contains(temp))
                                list.add(temp);
                            SpinnerAdapter.notifyDataSetChanged();
                            // getPosition returns the index of the first entry equal to temp.
                            spinner2.setSelection(SpinnerAdapter.getPosition(temp));

                            try {
                                // The whole list is rewritten, so the file always holds the
                                // current count followed by every name.
                                FileOutputStream fos = openFileOutput("CANTOR", MODE_PRIVATE);
                                DataOutputStream dout = new DataOutputStream(fos);
                                dout.writeInt(list.size());
                                for (String line : list)
                                    dout.writeUTF(line);
                                dout.flush();
                                dout.close();
                            } catch (IOException exc) {
                                exc.printStackTrace();
                            }

                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        beliminarnome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With an empty list nothing is selected, so the click does nothing.
                if ((spinner2 != null) && (spinner2.getSelectedItem() != null)) {
                    String temp2 = spinner2.getSelectedItem().toString();
                    if (list.contains(temp2)) {
                        // remove(Object) removes the first equal entry only.
                        list.remove(temp2);
                    }
                    SpinnerAdapter.notifyDataSetChanged();
                    // The file is rewritten after every removal, even when no name remains, so a
                    // removed name stays removed on the next visit.
                        try {
                            FileOutputStream fOut = openFileOutput("CANTOR", Context.MODE_PRIVATE);
                            fOut.write(new byte[0]);
                            fOut.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // With no names left, the file holds only the count 0 (four bytes),
                            // which onCreate reads back as an empty list.
                            FileOutputStream fos = openFileOutput("CANTOR", MODE_PRIVATE);
                            DataOutputStream dout = new DataOutputStream(fos);
                            dout.writeInt(list.size());
                            for (String line : list)
                                dout.writeUTF(line);
                            dout.flush();
                            dout.close();
                        } catch (IOException exc) {
                            exc.printStackTrace();
                        }
                }
            }
        });



    }


    /**
     * Sends the song only when a singer is selected and the code is not empty. Otherwise it shows
     * a Toast and stays on the screen.
     */
    public void send(final View view) {

        String codigo = txtCodigo.getText().toString();
        String cantor;
        if ((spinner2 != null) && (spinner2.getSelectedItem() != null)) {
            cantor = spinner2.getSelectedItem().toString();
        } else {
            Toast.makeText(getBaseContext(),
                    "Quem cantará deve ser informado", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (codigo.length()> 0) {
            WebView myWebView = new WebView(this);
            // The activity's layout is replaced by the WebView that carries the POST.
            setContentView(myWebView);
            final String  myUrl  ="http://" + enderecoip +
                   ":8000/funcao";

            // NFD splits an accented letter into its base letter plus a combining mark, and the
            // next line drops everything non-ASCII. "José" becomes "Jose", and a name with no
            // ASCII letters becomes empty.
            cantor = Normalizer.normalize(cantor, Normalizer.Form.NFD);
            cantor = cantor.replaceAll("[^\\p{ASCII}]", "");
            // Form fields: AdicionarMusica carries the song code and Cantor the singer name,
            // URL-encoded so that "&", "=" or "+" in the name reach the server unchanged.
            try {
                // For example, "Ana & Bia" becomes "Ana+%26+Bia": spaces turn into "+" and "&"
                // into "%26".
                cantor = URLEncoder.encode(cantor, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String postData="AdicionarMusica="+codigo+"&Cantor="+cantor;
            // WebView.postUrl sends the body as a POST to myUrl.
            myWebView.postUrl(myUrl, EncodingUtils.getBytes(postData, "BASE64"));

            // After starting the post, the screen returns to the previous activity as if Back were
            // pressed.
            super.onBackPressed();
            return;

        }
        else
        {
            Toast.makeText(getBaseContext(),
                    "Não existe música para enviar", Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
