/*
 * Collects name, email, phone and an optional password to subscribe the user to the plan passed in
 * the intent, and shapes the form by the plan's format. On confirm, validarCampos checks the
 * input. For format "confirmapin", solicitarPin requests a PIN, registers an SMS receiver and
 * opens a PIN dialog; the PIN is either typed in that dialog or read from an incoming SMS, and
 * enviarDadosAssinatura submits it with the form data. Other formats submit directly through
 * assinarSemPin. fromDialog decides whether back leaves without asking, and isReceiverRegistered
 * tells onDestroy whether the receiver still needs unregistering.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.library.android.utils.MyDialogs;
import br.com.pelranix.library.playerservice.util.MyPreferences;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Assinatura;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.transactions.AssinarTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.SolicitaPinTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ActivityAssinarEmpresa extends Activity {

    private Assinatura assinatura;
    /**
     * System broadcast action for an arriving SMS, used as the filter when solicitarPin registers
     * the receiver.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Extra key under which the SMS broadcast carries its raw PDU array, read in the receiver.
     */
    public static final String SMS_BUNDLE = "pdus";

    private EditText txtNome, txtEmail, txtDdd, txtTelefone, txtSenha, txtSenhaConfirm;
    private TextView tvDescricao, tvLabelTermos;
    private Button btnConfirmar;
    /**
     * PIN entry dialog created by dialogSms; the receiver dismisses it after it submits a PIN
     * taken from an SMS.
     */
    Dialog dialogSms;
    /**
     * When true, onBackPressed finishes at once instead of asking for confirmation; it is set true
     * only after a reply containing SUCESSO.
     */
    private Boolean fromDialog = false;
    /**
     * Set true on each registerReceiver call and false on each unregisterReceiver call, so
     * onDestroy unregisters only a receiver that is still registered.
     */
    private boolean isReceiverRegistered = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.assinatura_vivo_fixo);
        // Every later step dereferences this plan, so the activity needs the "assinatura" extra to
        // be present.
        assinatura = (Assinatura) this.getIntent().getSerializableExtra("assinatura");
        // Views must be bound before buildScreen changes their visibility, hints and input types.
        initComponentes();
        buildScreen();
        tvDescricao.setText(assinatura.getDescricao());
        tvLabelTermos.setText(assinatura.getLabel_termos());
        // Opens the terms page with the same plan object so that page can show this plan's terms.
        tvLabelTermos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent visualizarTermos = new Intent(ActivityAssinarEmpresa.this, ActWebViewTermos.class);
                visualizarTermos.putExtra("assinatura", assinatura);
                startActivity(visualizarTermos);
            }
        });

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String nomeUsuario = txtNome.getText().toString().trim();
                String emailUsuario = txtEmail.getText().toString().trim();
                String ddd = txtDdd.getText().toString().trim();
                String telefone = txtTelefone.getText().toString().trim();
                String senha = txtSenha.getText().toString().trim();
                String senhaConfirm = txtSenhaConfirm.getText().toString().trim();

                // Nothing is sent unless validation passes; on failure validarCampos has already
                // shown a toast and focused the field.
                if( validarCampos(nomeUsuario, ddd, telefone, emailUsuario, senha, senhaConfirm) ) {
                    // PIN plans send only the phone number to request a code, because buildScreen
                    // hides the DDD field for this format.
                    if(assinatura.getFormato().equalsIgnoreCase("confirmapin")) {
                        String JsonArray = "";
                        try {
                            JsonArray = Usuario.SolicitaPinJSonArray(telefone);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.hideProgressMessage();
                        }
                        solicitarPin(JsonArray);
                    } else {
                        String JsonArray = "";
                        try {
                            // Non-PIN plans send the name, DDD joined to the number (e.g. "21" +
                            // "912345678" gives "21912345678"), the email and the password in one
                            // payload.
                            JsonArray = Usuario.AssinaturaJSonArray(nomeUsuario, ddd + telefone, emailUsuario, senha);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.hideProgressMessage();
                        }
                        assinarSemPin(JsonArray);
                    }
                }
            }
        });
    }

    /**
     * Posts the payload to the plan's URL, built by formatting URL_ASSINAR_PLANO with the plan's
     * code, and reports the server reply. A reply containing SUCESSO is shown in a dialog, and
     * closing it leaves the screen without the cancel prompt. Any other non-empty reply is shown
     * while the user stays on the form, and an empty reply shows a generic retry message.
     */
    private void assinarSemPin(String JsonArray) {
        br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.showProgressDialog(ActivityAssinarEmpresa.this);
        new AssinarTransaction(getString(R.string.URL_ASSINAR_PLANO, assinatura.getAssinatura()), ActivityAssinarEmpresa.this, JsonArray, new MyAsynkMethods() {
            @Override
            public void onPostExecute(String result) {
                br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.hideProgressMessage();

                // The test uses contains, so a success marker inside a longer server message still
                // counts, and the whole message is shown.
                if (result.contains(SocialUtils.SUCESSO)) {
                    br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.hideMessage();
                    final Dialog dialog = new Dialog(ActivityAssinarEmpresa.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.shapedetalhes);
                    dialog.setContentView(R.layout.message_dialog);
                    TextView tvTitulo = (TextView) dialog.findViewById(R.id.tvTitulo);
                    TextView tvText = (TextView) dialog.findViewById(R.id.tvText);
                    tvTitulo.setText(R.string.atencao);
                    tvText.setText(result);
                    ImageView fechar = (ImageView) dialog.findViewById(R.id.btFechar);
                    fechar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Must be set before onBackPressed so it finishes directly instead of
                            // asking whether to cancel.
                            fromDialog = true;
                            onBackPressed();
                        }
                    });
                    dialog.show();
                } else {
                    // Reset so that after a failed attempt, back still asks for confirmation.
                    fromDialog = false;
                    if (!result.equalsIgnoreCase("")) {
                        br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.hideMessage();
                        final Dialog dialog = new Dialog(ActivityAssinarEmpresa.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shapedetalhes);
                        dialog.setContentView(R.layout.message_dialog);
                        TextView tvTitulo = (TextView) dialog.findViewById(R.id.tvTitulo);
                        TextView tvText = (TextView) dialog.findViewById(R.id.tvText);
                        tvTitulo.setText(R.string.atencao);
                        tvText.setText(result);
                        ImageView fechar = (ImageView) dialog.findViewById(R.id.btFechar);
                        fechar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    } else {
                        br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.showMessageDialog(ActivityAssinarEmpresa.this, getString(R.string.tente_novamente_em_alguns_instantes), getString(R.string.atencao));
                    }
                }
            }
        }).execute((String[]) null);
    }

    /**
     * Registers the SMS receiver before the PIN request goes out, so an SMS that arrives quickly
     * is still caught. A reply that equals SUCESSO, ignoring case, opens the PIN dialog; any other
     * reply is shown and the receiver is unregistered. This is an exact match, unlike the contains
     * test in assinarSemPin.
     */
    private void solicitarPin( final String JsonArray )
    {
        //Registra o Receiver para ler o SMS
        registerReceiver(receiver, new IntentFilter(ACTION));
        isReceiverRegistered = true;
        // Without a network only a toast appears, but the receiver stays registered and the flag
        // stays true, so onDestroy still unregisters it.
        if (MyUtil.isNetworkAvailable(this)) {
            br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.showProgressDialog(ActivityAssinarEmpresa.this);
            new SolicitaPinTransaction( getString(R.string.URL_SEND_PIN), ActivityAssinarEmpresa.this, JsonArray, new MyAsynkMethods() {
                @Override
                public void onPostExecute(String result) {
                    br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.hideProgressMessage();
                    if (!result.equalsIgnoreCase(SocialUtils.SUCESSO)) {
                        br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.showMessageDialog(ActivityAssinarEmpresa.this, result, getString(R.string.atencao));
                        unregisterReceiver(receiver);
                        isReceiverRegistered = false;
                    } else {
                        dialogSms();
                    }
                }
            }).execute(txtDdd.getText().toString() + txtTelefone.getText().toString());
        } else {
            Toast.makeText(this, getString(R.string.seminternet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * "confirmapin" hides the DDD field and uses the placeholder as the phone hint. "telefone"
     * splits the placeholder on '+', so "AA+BBBB" gives the hints "AA" and "BBBB", and the
     * placeholder must therefore contain a '+'. Any other format hides the whole phone row and
     * uses the email field as the identifier, with its input type chosen by format. Plans without
     * a password hide both password fields.
     */
    private void buildScreen()
    {
        if(assinatura.getFormato().equalsIgnoreCase("confirmapin")){
            txtDdd.setVisibility(View.GONE);
            txtTelefone.setHint(assinatura.getPlaceholder());
        } else if(assinatura.getFormato().equalsIgnoreCase("telefone")){
            String[] temp = assinatura.getPlaceholder().split("\\+");
            txtDdd.setHint(temp[0]);
            txtTelefone.setHint(temp[1]);
        } else {
            LinearLayout telefone = (LinearLayout) this.findViewById(R.id.assmovilelaytel);
            telefone.setVisibility(View.GONE);
            if(assinatura.getFormato().equalsIgnoreCase("alfanumerico"))
                txtEmail.setInputType(InputType.TYPE_CLASS_TEXT);
            else if(assinatura.getFormato().equalsIgnoreCase("anumerico"))
                txtEmail.setInputType(InputType.TYPE_CLASS_NUMBER);
            else
                txtEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        if(!assinatura.isSenha()){
            txtSenha.setVisibility(View.GONE);
            txtSenhaConfirm.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the fields in this order: name, email, the phone rules for the format, then the
     * password. It stops at the first failure, shows a toast, focuses a field and returns false.
     * For "telefone" it fails only when DDD and phone are both empty. Passwords are checked only
     * if the plan requires one, and the match ignores case, so "Abc" and "abc" are accepted.
     */
    private boolean validarCampos(String nomeUsuario, String ddd, String telefone, String emailUsuario, String senha, String senha_confirm )
    {
        if (nomeUsuario.equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), R.string.preencha_o_campo_nome_corretamente_, Toast.LENGTH_LONG).show();
            txtNome.requestFocus();
            return false;
        }

        // Every format requires this field, including those where buildScreen turns it into a text
        // or numeric identifier.
        if (emailUsuario.equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), R.string.preencha_email, Toast.LENGTH_LONG).show();
            txtEmail.requestFocus();
            return false;
        }

        if(assinatura.getFormato().equalsIgnoreCase("telefone")) {
            if (ddd.equalsIgnoreCase("") && telefone.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.preencha_ddd_e_telefone, Toast.LENGTH_LONG).show();
                txtDdd.requestFocus();
                return false;
            }
        }

        if(assinatura.getFormato().equalsIgnoreCase("confirmapin")) {
            if (telefone.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.preencha_ddd_e_telefone, Toast.LENGTH_LONG).show();
                txtDdd.requestFocus();
                return false;
            }
        }

        if(assinatura.isSenha()) {
            if (senha.equalsIgnoreCase("") || senha.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.preencha_senha, Toast.LENGTH_LONG).show();
                txtSenha.requestFocus();
                return false;
            }

            if(!senha.equalsIgnoreCase(senha_confirm)) {
                Toast.makeText(getApplicationContext(), R.string.confirmar_senha_erro, Toast.LENGTH_LONG).show();
                txtSenha.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so only its buttons close it.
     * Confirm unregisters the receiver before sending the typed PIN, so a later SMS cannot submit
     * a second time. Cancel only dismisses the dialog and leaves the receiver registered, so an
     * SMS can still complete the flow.
     */
    private void dialogSms()
    {
        //Mostra a dialog para informar o CODIGO enviado por SMS
        dialogSms = new Dialog(this);
        dialogSms.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSms.setContentView(R.layout.dialog_pin_assinatura);
        dialogSms.setCancelable(false);
        EditText txtSms = (EditText) dialogSms.findViewById(R.id.txtsms);
        dialogSms.findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unregisterReceiver(receiver);
                isReceiverRegistered = false;
                String pin = txtSms.getText().toString();
                enviarDadosAssinatura( pin );
                dialogSms.dismiss();
            }
        });
        dialogSms.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSms.dismiss();
            }
        });
        dialogSms.show();
    }

    /**
     * Keeps only the digits of the input by joining every run of digits, so "code: 12-34" becomes
     * "1234". That lets the whole SMS body serve as input. It then builds the payload with the
     * name, DDD plus phone, email, periodicity, password and PIN, and posts it to the plan's URL.
     * A non-empty reply appears in a non-cancelable alert, and its OK button leaves the screen
     * only when the reply contains SUCESSO.
     */
    private void enviarDadosAssinatura( String PIN )
    {
        String pin = "";
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(PIN);
        while(matcher.find()) {
            pin += matcher.group();
        }

        String JsonArray = "";
        try {
            JsonArray = Usuario.MoviletoJSonArrayPin(txtNome.getText().toString(), txtDdd.getText().toString() + txtTelefone.getText().toString().trim(), txtEmail.getText().toString(), assinatura.getPeriodicidade(), txtSenha.getText().toString(), pin);
        } catch (JSONException e) {
        }
        br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.showProgressDialog(ActivityAssinarEmpresa.this);
        new AssinarTransaction( getString(R.string.URL_ASSINAR_PLANO, assinatura.getAssinatura()), ActivityAssinarEmpresa.this, JsonArray, new MyAsynkMethods() {
            @Override
            public void onPostExecute(String result) {

                br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.hideProgressMessage();
                if(!result.equalsIgnoreCase(""))
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder( ActivityAssinarEmpresa.this );
                    alert.setTitle( R.string.atencao );
                    alert.setMessage(result)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    if ( result.contains( SocialUtils.SUCESSO ))
                                    {
                                        fromDialog = true;
                                        onBackPressed();
                                    }
                                    else
                                    {
                                        // Cleared so that on a failure reply, back keeps asking
                                        // for confirmation.
                                        fromDialog = false;
                                    }
                                }
                            });
                    AlertDialog alerta = alert.create();
                    alerta.show();
                }
                else
                {
                    br.com.pelranix.nuvemjornaleiro.utils.MyDialogs.showMessageDialog(ActivityAssinarEmpresa.this, getString(R.string.tente_novamente_em_alguns_instantes), getString(R.string.atencao));
                }
            }
        }).execute();
    }

    /**
     * For each PDU in an incoming SMS, strips non-digits from the sender and compares the result
     * with the stored list field "la". The first match submits the message body as the PIN,
     * unregisters the receiver, dismisses the PIN dialog and stops the loop. Messages from other
     * senders are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs;
            if(bundle != null) {
				/* Retrive the sms message received */
                Object[] pdus = (Object[]) bundle.get(SMS_BUNDLE);
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[])pdus[i]);
                    // Removes every non-digit, e.g. "+12 (34) 5678" becomes "12345678", so the
                    // stored value is compared as digits only.
                    String telefone_completo = sms.getOriginatingAddress().replaceAll("\\D+","");
                    if(telefone_completo.equalsIgnoreCase(MyPreferences.getListField(ActivityAssinarEmpresa.this, "la")))
                    {
                        // This progress dialog comes from the library's MyDialogs class, not the
                        // utils class used elsewhere in this activity.
                        MyDialogs.showProgressDialog(ActivityAssinarEmpresa.this, getString(R.string.atencao), getString(R.string.autenticando));
                        enviarDadosAssinatura( sms.getMessageBody().toString());
                        // Unregistering inside onReceive stops a later SMS from the same sender
                        // from submitting again.
                        unregisterReceiver(receiver);
                        isReceiverRegistered = false;
                        dialogSms.dismiss();
                        break;
                    }
                }
            }
        }
    };

    private void initComponentes() {
        txtNome = (EditText) this.findViewById(R.id.assmoviletxtnome);
        txtEmail = (EditText) this.findViewById(R.id.assmoviletxtemail);
        txtDdd = (EditText) this.findViewById(R.id.assmoviletxtddd);
        txtTelefone = (EditText) this.findViewById(R.id.assmoviletxttelefone);
        txtSenha = (EditText) this.findViewById(R.id.assmoviletxtsenha);
        txtSenhaConfirm = (EditText) this.findViewById(R.id.assmoviletxtsenhaconfirm);
        tvDescricao = (TextView) this.findViewById(R.id.assmoviletvdescricao);
        btnConfirmar = (Button) this.findViewById(R.id.assmovilebtnOk);
        tvLabelTermos = (TextView) this.findViewById(R.id.assmoviletvLabelTermos);
    }

    @Override
    public void onBackPressed() {
        if(!fromDialog) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ActivityAssinarEmpresa.this);
            alert.setMessage(R.string.deseja_mesmo_cancelar_o_cadastro_);
            alert.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alert.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, hence
        // the flag check.
        super.onDestroy();
        if(isReceiverRegistered)
            unregisterReceiver(receiver);
    }
}
