/*
 * A simpler subscription form. It reads the plan from the "movile" bundle extra, shows its
 * description, and requires a name, an email, a DDD and a phone number. It posts these with the
 * plan's periodicity to URL_ASSINAR_MOVILE through AssinarTransaction. Any non-empty reply is
 * shown in a dialog, and closing it sets voltar so that back finishes directly; otherwise back
 * asks for confirmation.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Assinatura;
import br.com.pelranix.nuvemjornaleiro.transactions.AssinarTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;

public class ActivityAssinarMovile extends AppCompatActivity  {

    private EditText txtNome, txtEmail, txtDdd, txtTelefone;
    private TextView tvDescricao;
    private Button btnConfirmar;
    /**
     * Set true after any non-empty server reply, success or not, once its dialog is closed; it
     * then lets onBackPressed finish without asking.
     */
    boolean voltar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assinatura_movile);
        getSupportActionBar().setIcon(R.drawable.logo_nj_nav_bar);
        iniciarComponentes();

        // The plan sits under the key "assinatura" inside a bundle extra named "movile", so both
        // must be present or onCreate fails.
        Bundle b = getIntent().getBundleExtra( "movile" );
        final Assinatura assinatura =  (Assinatura) b.get( "assinatura" );
        tvDescricao.setText( assinatura.getDescricao() );

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String nomeUsuario = txtNome.getText().toString().trim();
                String emailUsuario = txtEmail.getText().toString().trim();
                String ddd = txtDdd.getText().toString().trim();
                String telefone = txtTelefone.getText().toString().trim();
                String periodicidade = assinatura.getPeriodicidade();

                // Nested checks run in order: name, email, then DDD and phone, which must both be
                // non-empty. Each failure shows its own toast from the matching else branch below.
                if( !nomeUsuario.equalsIgnoreCase( "" ) ) {
                    if( !emailUsuario.equalsIgnoreCase( "" ) ) {
                        if( !ddd.equalsIgnoreCase( "" ) && !telefone.equalsIgnoreCase( "" ) ) {
                            MyDialogs.showProgressDialog(ActivityAssinarMovile.this);
                            // DDD and phone are joined into one number, e.g. "21" + "912345678"
                            // gives "21912345678", and sent with the plan's periodicity.
                            new AssinarTransaction( getString(R.string.URL_ASSINAR_MOVILE), ActivityAssinarMovile.this, nomeUsuario, ddd + telefone, emailUsuario, periodicidade, new MyAsynkMethods() {
                                @Override
                                public void onPostExecute(String result) {
                                    MyDialogs.hideProgressMessage();
                                    // An empty reply counts as no usable response and gets the
                                    // generic retry message instead of the dialog.
                                    if(!result.equalsIgnoreCase("")) {
                                        final Dialog dialog = new Dialog(ActivityAssinarMovile.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shapedetalhes);
                                        dialog.setContentView(R.layout.message_dialog);
                                        TextView tvTitulo = (TextView) dialog.findViewById(R.id.tvTitulo);
                                        TextView tvText = (TextView) dialog.findViewById(R.id.tvText);
                                        tvTitulo.setText(R.string.atencao_);
                                        tvText.setText(result);
                                        ImageView fechar = (ImageView) dialog.findViewById(R.id.btFechar);
                                        fechar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Must be set before onBackPressed so it finishes
                                                // instead of showing the cancel prompt.
                                                voltar = true;
                                                dialog.dismiss();
                                                onBackPressed();
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        MyDialogs.showMessageDialog(ActivityAssinarMovile.this, getString(R.string.tente_novamente_em_alguns_instantes), getString(R.string.atencao_));
                                    }
                                }
                            }).execute( (String[]) null );
                        }
                        else{
                            Toast.makeText(getApplicationContext(), R.string.preencha_ddd_e_telefone, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), R.string.preencha_email, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.preencha_o_campo_nome_corretamente_, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Binds the views that onCreate reads; it must run before the click listener can use them.
     */
    private void iniciarComponentes() {
        txtNome = (EditText) this.findViewById(R.id.txtnome);
        txtEmail = (EditText) this.findViewById(R.id.txtemail);
        txtDdd = (EditText) this.findViewById(R.id.txtddd);
        txtTelefone = (EditText) this.findViewById(R.id.txttelefone);
        tvDescricao = (TextView) this.findViewById(R.id.tvdescricao);
        btnConfirmar = (Button) this.findViewById(R.id.btnOk);
    }

    @Override
    public void onBackPressed() {
        if( voltar ) {
            finish();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder( ActivityAssinarMovile.this );
            alert.setMessage( R.string.deseja_cancelar_cadastro );
            alert.setPositiveButton( R.string.sim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    finish();
                }
            } );
            alert.setNegativeButton( R.string.nao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            } );
            alert.show();
        }

    }
}
