/*
 * Collects an order for one product, whose id, type, size, weight and unit arrive as intent
 * extras, and posts it with the customer's details to the server. onCreate loads the shared font,
 * then builds the toolbar, the form and the footer link. Tapping the submit label validates the
 * form, copies its values into n1, n2, n4, n5 and n6, and starts content_server. That task posts
 * them on a worker thread and, back on the UI thread, either shows a no-connection dialog or, on a
 * "success" reply, may store the customer's name and phone in the "User" preferences and leaves
 * the screen.
 */
package com.example.mostafa.tabirzkagaz1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class Order extends AppCompatActivity {

    private TextView t1,t2,tt1,t3,t3_2,t4,t4_2,
            t5,t6,t7,copy2, copy1,txttitle;

    private ImageView btnback;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private EditText e1,e2,e4,e5,e6;
    /**
     * Snapshots of the form taken on the UI thread when the order is submitted; doInBackground
     * reads these rather than the EditTexts, and n4, n5 and n6 are sent as f3, f4 and f5.
     */
    private String n1="",n2="",n4="",n5="",n6="";
    ProgressDialog pd;

    public static DrawerLayout drawer;
    private View contentview;

    /**
     * Product details read from the intent extras in loader(); only id is posted with the order,
     * the rest build the product and unit labels.
     */
    private String id="",type="",size="",weight="",unit="";
    private RelativeLayout copy;

    private Typeface font;

    private Toolbar toolbar;
    private NavigationDrawerFragment drawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Loaded before menuloader, loader and footer because each of them applies this typeface;
        // the task's error dialog uses it too.
        font=Typeface.createFromAsset(getAssets(), "fonts/font2.ttf");
        menuloader();
        loader();
        footer();
    }
    private void menuloader() {

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        txttitle=(TextView)findViewById(R.id.txttitle);
        btnback=(ImageView)findViewById(R.id.btnback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        txttitle.setTypeface(font);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Forces right-to-left layout for the whole window, whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

    }

    private void  footer(){
        copy=(RelativeLayout)findViewById(R.id.copy) ;
        copy1=(TextView)findViewById(R.id.copy1) ;
        copy2=(TextView)findViewById(R.id.copy2) ;
        copy1.setTypeface(font);
        copy2.setTypeface(font);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example"));
                startActivity(browserIntent);
            }
        });
    }

    private void loader(){


        // Keeps the soft keyboard hidden when the screen opens until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        t1=(TextView) findViewById(R.id.t1);
        tt1=(TextView) findViewById(R.id.tt1);
        t2=(TextView) findViewById(R.id.t2);
        t3=(TextView) findViewById(R.id.t3);
        t3_2=(TextView) findViewById(R.id.t3_2);
        t4=(TextView) findViewById(R.id.t4);
        t4_2=(TextView) findViewById(R.id.t4_2);
        t5=(TextView) findViewById(R.id.t5);
        t6=(TextView) findViewById(R.id.t6);
        t7=(TextView) findViewById(R.id.t7);

        e1=(EditText)findViewById(R.id.e1);
        e2=(EditText)findViewById(R.id.e2);
        e4=(EditText)findViewById(R.id.e4);
        e5=(EditText)findViewById(R.id.e5);
        e6=(EditText)findViewById(R.id.e6);


        t1.setTypeface(font);
        tt1.setTypeface(font);
        t2.setTypeface(font);
        t3.setTypeface(font);
        t3_2.setTypeface(font);
        t4.setTypeface(font);
        t4_2.setTypeface(font);
        t5.setTypeface(font);
        t6.setTypeface(font);
        t7.setTypeface(font);

        e1.setTypeface(font);
        e2.setTypeface(font);
        e4.setTypeface(font);
        e5.setTypeface(font);
        e6.setTypeface(font);

        // The launching intent must carry a bundle with all five keys; a missing key leaves its
        // field null, and unit.equals below would then throw.
        id=getIntent().getExtras().getString("id");
        type=getIntent().getExtras().getString("type");
        size=getIntent().getExtras().getString("size");
        weight=getIntent().getExtras().getString("weight");
        unit=getIntent().getExtras().getString("unit");

        sp =getSharedPreferences("User",MODE_PRIVATE);
        edit=sp.edit();

        // Prefills name and phone only when a name was saved earlier, either by a first successful
        // order below or by registration.
        if(!sp.getString("name","").equals("")){
            e1.setText(sp.getString("name",""));
            e2.setText(sp.getString("tel",""));
        }

        // Joins type, size in parentheses, weight and a fixed suffix; e.g. type "A", size
        // "70x100", weight "80" gives "A(70x100)80" followed by the suffix.
        t3_2.setText(type+"("+size+")"+weight+" گرمی");

        // Only an exact match on the first unit string shows that label; any other unit value,
        // including an empty one, shows the second label.
        if(unit.equals("بند")){
            t4_2.setText("بند");
        }else {
            t4_2.setText("ورق");
        }


        t7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order and stop at the first empty field, so one error shows per
                // tap; e6 is never checked and may be sent empty. Emptiness is tested before
                // trimming, so a field holding only spaces passes and is sent as an empty string.
                if(e1.getText().toString().equals("")){
                    e1.setError("نام و نام خانوادگی نمی تواند خالی باشد");
                }else if(e2.getText().toString().equals("")) {
                    e2.setError("شماره تماس نمی تواند خالی باشد");
                }else if(e4.getText().toString().equals("")) {
                    e4.setError("تعداد نمی تواند خالی باشد");
                }else if(e5.getText().toString().equals("")) {
                    e5.setError("آدرس نمی تواند خالی باشد");
                }else {
                    // Copied here, before execute(), so the worker thread works on a fixed
                    // snapshot and never touches the views.
                    n1 = e1.getText().toString().trim();
                    n2 = e2.getText().toString().trim();
                    n4 = e4.getText().toString().trim();
                    n5 = e5.getText().toString().trim();
                    n6 = e6.getText().toString().trim();
                    new content_server(getApplicationContext(), Order.this).execute();
                }

            }
        });

    }

    /**
     * Runs one order submission: onPreExecute and onPostExecute on the UI thread, doInBackground
     * on a worker thread. The result is the server's reply, an empty string for a non-200 status,
     * or "err1" for any exception.
     */
    public class content_server extends AsyncTask<String, Void, String> {

        private Context c ;
        private Activity ac;

        public content_server(Context c,Activity ac) {
            this.c=c;
            this.ac=ac;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(Order.this);
            pd.setMessage("در حال ارسال اطلاعات به سرور ...");
            // Not cancelable, so it stays up and blocks the form until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Sentinel returned from every catch branch; onPostExecute treats it the same as an
            // empty reply.
            String error = "err1";
            HttpURLConnection urlc;
            try {
                // Builds a form-encoded body with each key and value encoded separately, so a
                // value "a b" becomes a+b and an '&' or '=' inside a value cannot split a pair.
                String data = URLEncoder.encode("f1", "UTF-8") + "=" + URLEncoder.encode(n1, "UTF-8");
                data += "&" + URLEncoder.encode("f2", "UTF-8") + "=" + URLEncoder.encode(n2, "UTF-8");
                data += "&" + URLEncoder.encode("f3", "UTF-8") + "=" + URLEncoder.encode(n4, "UTF-8");
                data += "&" + URLEncoder.encode("f4", "UTF-8") + "=" + URLEncoder.encode(n5, "UTF-8");
                data += "&" + URLEncoder.encode("f5", "UTF-8") + "=" + URLEncoder.encode(n6, "UTF-8");
                data += "&" + URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");
                URL url = new URL(MainActivity.url + "json_post");
                // the post's own answer tells whether the server took it
                urlc = (HttpURLConnection) url.openConnection();
                // The three-second limit covers connecting only; expiry raises
                // SocketTimeoutException, which ends as "err1".
                urlc.setConnectTimeout(3000);
                // Enabling output makes the connection send the body as a POST.
                urlc.setDoOutput(true);
                urlc.connect();
                OutputStreamWriter wr = new OutputStreamWriter(urlc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                // Asking for the response code sends the request and waits for the reply; any
                // status other than 200 yields an empty result.
                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader in = new InputStreamReader(urlc.getInputStream());
                    BufferedReader reader = new BufferedReader(in);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks and none are added back, so the reply is compared
                    // below as one unbroken string.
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
            // An empty string from a non-200 status and "err1" from an exception show the same
            // dialog; both of its buttons only dismiss it, leaving the form filled for another
            // try.
            if((result.equals(""))||(result.equals("err1"))) {
                final AlertDialog OptionDialog = new AlertDialog.Builder(Order.this).create();
                View f = LayoutInflater.from(Order.this).inflate(R.layout.row_connect, null);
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
                // Only the exact reply "success" counts; any other text just closes the progress
                // dialog and leaves the form as it is.
                if(result.equals("success")){
                    // The "num" flag makes this a one-time save: the first successful order stores
                    // name and phone, and later orders keep them even if the form was edited.
                    if(sp.getString("num","").equals("")) {
                        edit.putString("name", n1);
                        edit.putString("tel", n2);
                        edit.putString("num", "1");
                        edit.apply();
                    }
                    Toast.makeText(getApplicationContext(),"سفارش با موفقیت ثبت شد",Toast.LENGTH_SHORT).show();
                    // Returns to the previous screen once the order is recorded.
                    onBackPressed();
                }
            }
        }
    }

}
