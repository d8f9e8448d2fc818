/*
 * Shows a right-to-left screen with a custom-font toolbar title and a list of products read from
 * the R.array.products resource. Tapping a product starts Order, passing that product's five
 * fields as intent extras. onCreate loads the font first, because menuloader applies it to the
 * title, and then loader builds the list.
 */
package com.example.mostafa.tabirzkagaz1;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    /**
     * Public, static and non-final, so any class can read or reassign it.
     */
    public static String url = "http://www.paper-shop.example/";

    private Toolbar toolbar;
    private TextView txttitle;
    private ListView list;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Loaded before menuloader runs, because menuloader sets this typeface on the title view.
        font = Typeface.createFromAsset(getAssets(), "fonts/font2.ttf");
        menuloader();
        loader();
    }

    private void menuloader() {

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(font);
        setSupportActionBar(toolbar);
        // Hides the action bar's own title so that only txttitle shows. getSupportActionBar is
        // non-null here because setSupportActionBar ran on the line above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Forces a right-to-left layout on the whole window, whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

    }

    private void loader() {
        // each product is "id|type|size|weight|unit"
        String[] items = getResources().getStringArray(R.array.products);
        // Keeps the split fields of every row. It is final so that the click listener can capture
        // it, and the row position indexes it directly.
        final String[][] products = new String[items.length][];
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // split takes a regex, so the bar must be escaped. For example, "7|t|A4|80|u" gives
            // {"7","t","A4","80","u"}. An item with fewer than five fields throws on the next
            // line.
            String[] p = products[i] = items[i].split("\\|");
            // The fields above give the label "t(A4)80", then the fixed word, then " - u".
            labels[i] = p[1] + "(" + p[2] + ")" + p[3] + " گرمی - " + p[4];
        }
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The position equals the array index because the adapter was built from labels in
                // the same order.
                String[] p = products[position];
                Intent nn = new Intent(MainActivity.this, Order.class);
                nn.putExtra("id", p[0]);
                nn.putExtra("type", p[1]);
                nn.putExtra("size", p[2]);
                nn.putExtra("weight", p[3]);
                nn.putExtra("unit", p[4]);
                startActivity(nn);
                // Called right after startActivity so that these animations replace the default
                // transition.
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
            }
        });
    }
}
