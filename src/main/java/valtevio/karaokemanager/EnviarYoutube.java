/*
 * Queues a chosen song on a karaoke server under a singer's name, and keeps the list of singer
 * names on the device between runs. onCreate fills the code and title labels and the server host
 * from the Intent extras. It loads the singer names from the private file CANTOR into list and
 * binds that list to the spinner through one ArrayAdapter, which the add and remove handlers also
 * notify. The file holds an int count followed by that many modified-UTF-8 strings, and both
 * handlers rewrite it whole from list after each change. send reads the labels and the selected
 * singer, posts them to port 8000 and then leaves the screen.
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

public class EnviarYoutube extends AppCompatActivity {

    // Variables
    private TextView txtMusica;
    private TextView txtCodigo;
    private Button sendButton;
    private Button button;
    private Button beliminarnome;
    private Spinner spinner2;
    private String USER_AGENT = "Mozilla/5.0";
    /**
     * Singer names in insertion order, shared by the spinner adapter, the file reader and both
     * file writers. The add handler's contains check keeps typed duplicates out, but names read
     * from the file at start are taken as they are.
     */
    List<String> list = new ArrayList<String>();
    /**
     * Captured so the anonymous click listener can build the Dialog with this activity as its
     * context.
     */
    final Context context = this;
    private String enderecoip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // catch the Intent
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_musica);
        Intent intent = getIntent();
        // The starting Intent must carry extras: codigo and musica fill the labels that send reads
        // back later, and enderecoip gives the host.
        Bundle bundle = intent.getExtras();

        // get references
        txtCodigo = (TextView)findViewById(R.id.codigo);
        txtMusica = (TextView)findViewById(R.id.musica);

        txtCodigo.setText( bundle.getString("codigo") );
        txtMusica.setText( bundle.getString("musica") );

        enderecoip = bundle.getString("enderecoip");

        sendButton = (Button)findViewById(R.id.sendButton);

        button = (Button) findViewById(R.id.buttonShowCustomDialog);

        beliminarnome = (Button) findViewById(R.id.eliminarnome);

        spinner2 = (Spinner) findViewById(R.id.spinner);

        // Inicializa o Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

        //readfile from storage
        try {
            // Must match the writers below: an int count, then that many readUTF strings. A
            // missing file, as on first run, throws and leaves list empty. A file cut short stops
            // at the exception and keeps the names read so far.
            FileInputStream input = openFileInput("CANTOR");
            DataInputStream din = new DataInputStream(input);
            int sz = din.readInt(); // read size
            for (int i = 0; i < sz; i++) { // read values
                String line = din.readUTF();
                list.add(line);
            }
            din.close();
        } catch (IOException exc) {
            exc.printStackTrace();
        }

        // Create and bind the ArrayAdapter to the Spinner
        final ArrayAdapter<String> SpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        SpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(SpinnerAdapter);
        SpinnerAdapter.notifyDataSetChanged();

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A new dialog is built on each click, and its OK button reads the typed name from
                // the dialog's own EditText.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.add_cantor);
                dialog.setTitle("Quem cantará?");

                //Button ok pressed Action
                Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EditText editText = (EditText) dialog.findViewById(R.id.text);

                        String temp= editText.getText().toString();

                        // Empty input only dismisses the dialog. A name already in list is not
                        // added twice but still becomes the selection; for example, typing a name
                        // already at position 2 selects position 2 and rewrites an unchanged file.
                        if(temp.length() > 0){
                            if(!list.contains(temp)){
                                list.add(temp);
                            }
                            SpinnerAdapter.notifyDataSetChanged();
                            spinner2.setSelection(SpinnerAdapter.getPosition(temp));

                            //Save info on file
                            try {
                                // MODE_PRIVATE replaces the old content, so the whole list is
                                // written again. For a list of two names the file becomes the int
                                // 2 followed by the two UTF strings.
                                FileOutputStream output = openFileOutput("CANTOR", MODE_PRIVATE);
                                DataOutputStream dout = new DataOutputStream(output);
                                dout.writeInt(list.size()); // Save line count
                                for (String line : list)    // Save lines
                                    dout.writeUTF(line);
                                dout.flush(); // Flush stream ...
                                dout.close(); // ... and close.
                            } catch (IOException exc) {
                                exc.printStackTrace();
                            }

                        }
                        // Dismissed in every case, including empty input and a failed write.
                        dialog.dismiss();
                    }
                });

            dialog.show();

            }
        });

        //Eliminar nome
        beliminarnome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Nothing happens when no item is selected, which is the case when list is empty.
                if(spinner2 != null && spinner2.getSelectedItem() != null) {

                    String cantor = spinner2.getSelectedItem().toString();

                    // remove(Object) drops only the first match; duplicates can only come from the
                    // file read at start.
                    if(list.contains(cantor)){
                        list.remove(cantor);
                    }

                    SpinnerAdapter.notifyDataSetChanged();

                    // The file is rewritten after every removal, even when no name remains, so the
                    // removed name does not come back on the next start.
                        //Clean storage
                        try {
                            // The file is first emptied, then written again from list. When the
                            // last name was removed, the second write stores just the count 0,
                            // which the reader in onCreate turns into an empty list.
                            FileOutputStream fOut = openFileOutput("CANTOR", MODE_PRIVATE);
                            fOut.write(new byte[0]);
                            fOut.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //Save info on file
                        try {
                            FileOutputStream output = openFileOutput("CANTOR", MODE_PRIVATE);
                            DataOutputStream dout = new DataOutputStream(output);
                            dout.writeInt(list.size()); // Save line count
                            for (String line : list)    // Save lines
                                dout.writeUTF(line);
                            dout.flush(); // Flush stream ...
                            dout.close(); // ... and close.
                        } catch (IOException exc) {
                            exc.printStackTrace();
                        }
                }


            }
        });



    }

    /** Called when the user clicks the Send button */
    public void send(View v) {

        // Comes from the label filled by onCreate, so a missing or empty codigo extra leads to the
        // no-song toast below.
        String codigo =  txtCodigo.getText().toString();
        String musica = txtMusica.getText().toString();

        // The singer check comes before the code check, so with no singer selected that message is
        // shown even when the code is empty.
        if(spinner2 != null && spinner2.getSelectedItem() != null) {

            String cantor = spinner2.getSelectedItem().toString();

            if(codigo.length() > 0){
                // The layout is replaced by a bare WebView that carries the POST; its response is
                // not read here.
                WebView webview = new WebView(this);
                setContentView(webview);

                String urlAddress = "http://" + enderecoip + ":8000/funcao";

                // Accents are stripped before encoding: NFD splits a letter such as é into e plus
                // a combining mark, and the regex drops every non-ASCII char, leaving e.
                // Characters with no ASCII base are removed entirely.
                cantor = Normalizer.normalize(cantor, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                musica = Normalizer.normalize(musica, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                // URL-encoded, so that "&", "=" or "+" in a name or title reach the server unchanged.
                try {
                    cantor = URLEncoder.encode(cantor, "UTF-8");
                    musica = URLEncoder.encode(musica, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Gives a form body such as AdicionarYoutube=42&Cantor=X&Titulo=Y, where the code
                // is placed as it appears in the label.
                String urlParameters = "AdicionarYoutube=" + codigo + "&Cantor=" + cantor + "&Titulo=" + musica;

                webview.postUrl(urlAddress, EncodingUtils.getBytes(urlParameters, "BASE64") );
                // Returns to the previous screen right after the post is started.
                super.onBackPressed();

            }else{
                Toast.makeText(getBaseContext(), "Não existe música para enviar", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(getBaseContext(), "Quem cantará deve ser informado", Toast.LENGTH_SHORT).show();
        }
    }
}
