package valtevio.karaokemanager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

/**
 * Asks for the release password. The typed text replaces the private file "KMSENHAINFORMADA",
 * which FilaDeReproducao compares with "KMSENHA" on the next tap.
 */
public class Senha extends AppCompatActivity {

    private EditText txtSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senha);
        txtSenha = (EditText) findViewById(R.id.senha);
    }

    /** Called when the user clicks the OK button */
    public void send(View v) {
        try {
            FileOutputStream fOut = openFileOutput("KMSENHAINFORMADA", MODE_PRIVATE);
            fOut.write(txtSenha.getText().toString().getBytes());
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
