/*
 * Takes the text typed into e2 as a code and pairs it with the phone number from the starting
 * intent's "num" extra. It then posts both to the server's json_code endpoint on a background
 * task. The t7 click handler must fill the num and code fields before it starts number_server,
 * because the task's worker thread reads them to build the form body. The reply chooses the next
 * screen: "success" stores the number under "tel" and opens Register3 with both values, "error"
 * returns to Register1, and an empty or "err1" reply shows a connection dialog.
 */
package com.example.mostafa.tabirzkagaz1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class Register2 extends AppCompatActivity {
    private Typeface font;
    private Toolbar toolbar;
    private TextView txttitle, tt1, t7;
    private EditText e2;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    public static DrawerLayout drawer;
    private View contentview;
    private NavigationDrawerFragment drawerFragment;
    /**
     * num and code are written by the click handler on the main thread and then read by
     * number_server while it runs in the background.
     */
    private String num = "", code = "", url = "http://www.paper-shop.example/";
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);

        font = Typeface.createFromAsset(getAssets(), "fonts/font2.ttf");
        url = "http://www.paper-shop.example/";
        // The same "User" preferences file is written by Register3, so the "tel" key saved here
        // and there refers to one stored value.
        sp = getSharedPreferences("User", MODE_PRIVATE);
        edit = sp.edit();

        menuloader();
        viewloader();

    }

    private void menuloader() {
        //Toolbar, Fonts
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(font);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Forces a right-to-left layout on the whole window so the toolbar and views mirror for
        // right-to-left text.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

    }

    private void viewloader() {
        tt1 = (TextView) findViewById(R.id.tt1);
        t7 = (TextView) findViewById(R.id.t7);

        e2 = (EditText) findViewById(R.id.e2);


        tt1.setTypeface(font);
        t7.setTypeface(font);


        // Keeps the soft keyboard hidden when the screen opens until the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        t7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty field is rejected, with an inline error and no request;
                // text made only of spaces still passes.
                if (e2.getText().toString().equals("")) {
                    e2.setError("شماره همراه نمی تواند خالی باشد");
                } else {
                    code = e2.getText().toString();
                    // Register2 must be started with extras that hold a "num" string; that value
                    // becomes the mobile parameter.
                    num = getIntent().getExtras().getString("num");
                    new number_server().execute();
                }
            }
        });

    }

    /**
     * Runs the POST off the main thread and returns a string: the response body on HTTP 200, ""
     * for any other status, and "err1" for failures.
     */
    public class number_server extends AsyncTask<String, Void, String> {
        private Context c;
        private Activity ac;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Register2.this);
            pd.setMessage("در حال ارسال اطلاعات به سرور ...");
            // Because the dialog can't be cancelled, the user stays blocked until onPostExecute
            // dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays "err1" when the timeout or malformed URL catches run, because those handlers
            // leave it unchanged.
            String results = "err1";
            try {
                // For example, num "0912" and code "12 34" give "mobile=0912&code=12+34", since
                // URLEncoder turns a space into "+".
                String data = URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(num, "UTF-8");
                data += "&" + URLEncoder.encode("code", "UTF-8") + "=" + URLEncoder.encode(code, "UTF-8");


                URL url = new URL("http://www.paper-shop.example/json_code");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                // Limits only the connect phase to 3000 ms; when it is exceeded, the timeout catch
                // runs and the method returns "err1".
                urlc.setConnectTimeout(3000);
                // Enabling output makes the request a POST that carries the form body.
                urlc.setDoOutput(true);
                urlc.connect();
                OutputStreamWriter wr = new OutputStreamWriter(urlc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {//Success interwebs
                    InputStreamReader in = new InputStreamReader(urlc.getInputStream());
                    BufferedReader reader = new BufferedReader(in);
                    StringBuilder builder = new StringBuilder();
                    // Lines are joined with no separator, so a body of "success" plus a newline
                    // comes back as "success" and matches the checks in onPostExecute.
                    do {
                        String newdata = reader.readLine();
                        if (newdata != null) {
                            builder.append(newdata);
                        } else {
                            reader.close();
                            return builder.toString();
                        }
                    } while (true);
                } else {
                    //connecting error
                    results = "";
                }
            } catch (SocketTimeoutException e) {
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                //data error
                Log.e("dddgg2","dddgg2");

                results = "err1";
            }
            return results;
        }

        @Override
        protected void onPostExecute(String resultS) {
            super.onPostExecute(resultS);
            pd.dismiss();
            // An empty reply (non-200 status) and "err1" (exception) are both treated as a
            // connection failure.
            if (resultS.equals("") || resultS.equals("err1")) {
                //connect error
                final AlertDialog OptionDialog = new AlertDialog.Builder(Register2.this).create();
                final View f = LayoutInflater.from(Register2.this).inflate(R.layout.row_connect, null);
                OptionDialog.setView(f);
                TextView txt_1 = (TextView) f.findViewById(R.id.connect_txt1);
                TextView txt_2 = (TextView) f.findViewById(R.id.connect_txt2);
                TextView txt_3 = (TextView) f.findViewById(R.id.connect_txt3);
                // Only txt_2 or txt_3 can close this dialog, and both just dismiss it without
                // retrying, so the user must tap t7 again.
                OptionDialog.setCancelable(false);
                txt_1.setTypeface(font);
                txt_2.setTypeface(font);
                txt_3.setTypeface(font);
                txt_1.setText("عدم دسترسی به اینترنت ");
                txt_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OptionDialog.dismiss();

                    }
                });
                txt_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OptionDialog.dismiss();
                    }
                });
                OptionDialog.show();
            } else {
                // Replies other than "success" and "error" fall through both checks and leave the
                // user on this screen with nothing shown.
                if (resultS.equals("success")) {

                    // Saves the number before leaving so later screens can read it from
                    // preferences; apply writes to disk in the background.
                    edit.putString("tel" , num);
                    edit.apply();
                    Intent nn = new Intent(Register2.this, Register3.class);
                    nn.putExtra("num" , num);
                    nn.putExtra("code" , code);
                    startActivity(nn);
                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

                } else {
                    if (resultS.equals("error")) {
                        Intent nn = new Intent(Register2.this, Register1.class);
                        startActivity(nn);
                        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

                    }
                }

            }
        }
    }
}
