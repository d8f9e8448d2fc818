/*
 * Entry screen that registers a user by mobile number. onCreate checks the static exit flag and
 * the "User" preferences: a nonzero flag sends the user to the home screen and ends the process, a
 * saved name or phone skips straight to MainActivity, and otherwise the number form is shown.
 * Submitting starts number_server, which posts the number and routes on the server's reply to
 * Register3, Register2 or, when the reply is anything else, saves it as the name and opens
 * MainActivity.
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

public class Register1 extends AppCompatActivity {

    private TextView tt1,t7;
    private  String num="";
    private  EditText e2;

    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * Static, so it lives as long as the process; any nonzero value makes the next onCreate leave
     * the app instead of showing this screen.
     */
    public static int exit=0;

    private Toolbar toolbar;
    private TextView txttitle;
    private NavigationDrawerFragment drawerFragment;
    public static DrawerLayout drawer;
    private String url="http://www.shop.example/";
    private View contentview;
    private ProgressDialog pd;

    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);

        if(exit==0) {
            sp = getSharedPreferences("User", MODE_PRIVATE);
            edit = sp.edit();
            // The form is shown only when both name and tel are empty; either one being saved
            // counts as registered. The font is loaded only on this path, which is also the only
            // one that can start number_server and its dialog.
            if (sp.getString("name", "").equals("") && sp.getString("tel", "").equals("")) {
                font = Typeface.createFromAsset(getAssets(), "fonts/font2.ttf");
                url = "http://www.shop.example/";
                menuloader();
                viewloader();
            } else {
                Intent nn = new Intent(Register1.this, MainActivity.class);
                startActivity(nn);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
            }
        }else{
            // Clears the task and opens the launcher, then System.exit(1) ends the process so no
            // screen of the app remains.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            System.exit(1);
        }
    }

    private void menuloader() {

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        txttitle=(TextView)findViewById(R.id.txttitle);
        txttitle.setTypeface(font);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

    }

    private  void  viewloader(){

        tt1 = (TextView) findViewById(R.id.tt1);
        t7 = (TextView) findViewById(R.id.t7);
        e2 = (EditText) findViewById(R.id.e2);
        tt1 .setTypeface(font);
        t7 .setTypeface(font);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        t7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected; the number is sent untrimmed and with no format
                // check.
                if (e2.getText().toString().equals("")) {
                    e2.setError("شماره همراه نمی تواند خالی باشد");
                } else {
                    num = e2.getText().toString();
                    new number_server().execute();
                }
            }
        });

    }


    /**
     * super.onBackPressed runs first and finishes this activity; the home intent and System.exit
     * follow, so no earlier screen of the app is resumed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.exit(1);
    }

    /**
     * Posts the mobile number and routes on the reply. Results follow the same convention as the
     * order task: empty for a non-200 status, "err1" for any exception, otherwise the reply lines
     * joined.
     */
    public class number_server extends AsyncTask<String, Void, String> {

        private Context c ;
        private Activity ac;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(Register1.this);
            pd.setMessage("در حال ارسال اطلاعات به سرور ...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String error = "err1";
            HttpURLConnection urlc;
            try {
                // The body is a single form-encoded pair; e.g. a number 0912 gives mobile=0912.
                String data = URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(num, "UTF-8");
                URL url = new URL("http://www.shop.example/json_sms");
                // the post's own answer tells whether the server took it
                urlc = (HttpURLConnection) url.openConnection();
                // The three-second limit covers connecting only; a timeout ends as "err1" and
                // shows the no-connection dialog.
                urlc.setConnectTimeout(3000);
                urlc.setDoOutput(true);
                urlc.connect();
                OutputStreamWriter wr = new OutputStreamWriter(urlc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader in = new InputStreamReader(urlc.getInputStream());
                    BufferedReader reader = new BufferedReader(in);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    return sb.toString();
                } else {
                    return "";
                }
            } catch (SocketTimeoutException e) {
                return error;
            } catch (MalformedURLException e) {
                return error;
            } catch (IOException e) {
                Log.e("dddgg2","dddgg2");
                return error;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Errors are compared untrimmed while the routing below trims, so whitespace around a
            // reply does not change which screen opens.
            if((result.equals(""))||(result.equals("err1"))) {
                final AlertDialog OptionDialog = new AlertDialog.Builder(Register1.this).create();
                View f = LayoutInflater.from(Register1.this).inflate(R.layout.row_connect, null);
                OptionDialog.setView(f);
                TextView txt_1 = (TextView) f.findViewById(R.id.connect_txt1);
                TextView txt_2 = (TextView) f.findViewById(R.id.connect_txt2);
                TextView txt_3 = (TextView) f.findViewById(R.id.connect_txt3);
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
            }else {
                // A reply of exactly "insert_name" opens Register3, passing the number as "num".
                if(result.trim().equals("insert_name")){
                    Intent nn = new Intent(Register1.this,Register3.class);
                    nn.putExtra("num",num);
                    startActivity(nn);
                    overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
                }else if((result.trim()).matches("\\d+(?:\\.\\d+)?")){
                    Intent nn = new Intent(Register1.this,Register2.class);
                    nn.putExtra("num",num);
                    startActivity(nn);
                    overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
                }else{
                    // Any other reply is saved as the name together with the submitted number, so
                    // the next launch skips registration; MainActivity also receives the number as
                    // "num".
                    edit.putString("tel",num);
                    edit.putString("name",result.trim());
                    edit.apply();
                    Intent nn = new Intent(Register1.this,MainActivity.class);
                    nn.putExtra("num",num);
                    startActivity(nn);
                    overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
                }
            }
        }
    }

}
