package valtevio.karaokemanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.io.FileInputStream;

/**
 * Launcher screen. The user types the karaoke server's address, offered again from the private
 * file "KMIP" when an earlier connection stored it, and Entrada connects to it.
 */
public class MainActivity extends AppCompatActivity {

    private EditText txtEnderecoIP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txtEnderecoIP = (EditText) findViewById(R.id.enderecoip);

        // A missing file leaves the field empty.
        try {
            FileInputStream fin = openFileInput("KMIP");
            String temp = "";
            int c;
            while ((c = fin.read()) != -1)
                temp = temp + Character.toString((char) c);
            fin.close();
            txtEnderecoIP.setText(temp);
        } catch (Exception e) {}
    }

    /** Called when the user clicks the Conectar button */
    public void conectar(View v) {
        Intent i = new Intent(this, Entrada.class);
        i.putExtra("valtevio.karaokemanager", txtEnderecoIP.getText().toString());
        startActivity(i);
        // Entrada opens a new MainActivity when the address fails.
        finish();
    }
}
