package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.DispatchStub;

/** J17: the order history from the drawer, an order's details, and the edit of a voucher order. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
    DispatchStub server;

    @Before
    public void startServer() {
        server = DispatchStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs ivan in and opens drawer row 2 twice: the list shows the local orders table, which the first visit's
     * GET /order fills. Then opens the details of the history's first row (the newest order).
     */
    static Activity openNewestOrder() throws Exception {
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get(), list = null;
        for (int visit = 0; visit < 2; visit++) {
            if (list != null) list.finish();
            ((ListView) dash.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
            list = Host.next(dash).get();
            Host.waitFor(() -> android.database.DatabaseUtils.queryNumEntries(
                    Application.getInstance().getDB().getReadableDatabase(), "orders") == 2, 10000);
        }
        ListView lv = list.findViewById(R.id.lstOrders);
        Host.waitFor(() -> lv.getAdapter() != null && lv.getCount() > 0, 10000);
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.btnDetails).performClick();
        return list;
    }

    @Test
    public void historyListsOrdersAndEditSendsOrderExtended() throws Exception {
        long a = server.dispatchOrder("ivan", "ул. Шипка 7", 42.69, 23.33, "НДК", 42.68, 23.32, "0899", false);
        long b = server.dispatchOrder("ivan", "ул. Раковски 1", 42.69, 23.32, "бул. Витоша 5", 42.68, 23.31, "0888", true);
        server.finishOrder(a);
        server.finishOrder(b);
        Activity list = openNewestOrder();
        ListView lv = list.findViewById(R.id.lstOrders);
        assertEquals(2, lv.getCount());
        TextView num = list.findViewById(R.id.txtOrderNum);
        Host.waitFor(() -> num != null && num.getText().toString().startsWith(b + "/"), 10000);
        View edit = list.findViewById(R.id.btnEdit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        ((EditText) list.findViewById(R.id.txtPrice)).setText("25.5");
        ((EditText) list.findViewById(R.id.txtDistance)).setText("12.3");
        edit.performClick();
        Host.waitFor(() -> server.order(b).optDouble("Price") == 25.5, 10000);
        assertEquals(12.3, server.order(b).optDouble("Distance"), 0.01);
        assertTrue(server.order(b).isNull("ReceiptImage"));
    }
}
