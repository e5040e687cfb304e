/*
 * Lists the order strings handed over in the launching intent's "Orders" extra, one row per
 * string, using the order_list_item layout. The activity has no options menu, and the action bar
 * shows an up button.
 */
package com.torvirex.taximan;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ListOfOrdersActivity extends BaseAppCompatActivity {
    @Override
    public void onStart() {
        super.onStart();
        Application.getInstance().setActiveContext(Application.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_orders);

        ListView lv = (ListView) findViewById(R.id.lstOrders);

        Bundle extras = getIntent().getExtras();
        // The extra must be a String ArrayList. When it is absent, onCreate throws an
        // AssertionError and the activity does not open.
        ArrayList<String> orders = extras.getStringArrayList("Orders");

        if (orders != null) {
            ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.order_list_item, orders);
            lv.setAdapter(adapter);
        } else {
            throw new AssertionError();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown. Only action bar items such as home/up
        // can reach onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
