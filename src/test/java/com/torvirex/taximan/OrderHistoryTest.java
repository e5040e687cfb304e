/*
 * Robolectric tests of the order history screen, run with native graphics so that real JPEG pixels
 * can be decoded and checked. voucherOrder has the server create and finish a voucher order.
 * openOrder signs in, fills the local orders table and opens one order's details. The tests then
 * edit the price and distance and see them sent back, take a receipt photo and edit and remove it,
 * and try an edit against an order that changed on the server meanwhile. Each test gets a new
 * DispatchStub, and the app is stopped before the server.
 */
package com.torvirex.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.canhub.cropper.CropImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import stubs.DispatchStub;

/** The order history from the drawer, an order's details, and the edit of a voucher order; its receipt image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderHistoryTest {
    DispatchStub server;

    @Before
    public void startServer() {
        server = DispatchStub.start();
    }

    @After
    public void stopServer() {
        Host.stopApp();
        server.stop();
    }

    /** A finished order of ivan's with a voucher, made by the dispatcher. */
    long voucherOrder() {
        // The last argument marks the order as one paid with a voucher, which the edit tests need.
        long id = server.dispatchOrder("ivan", "ул. Раковски 1", 42.69, 23.32, "бул. Витоша 5", 42.68, 23.31, "0888", true);
        server.finishOrder(id);
        return id;
    }

    /**
     * Signs ivan in and opens drawer row 2 twice: the list shows the local orders table, which the first visit's
     * GET /order fills. Then opens the details of the row of the given order (one with a voucher).
     */
    static Activity openOrder(int orders, long id) throws Exception {
        Activity dash = Host.signIn("ivan", "ivan123", "CA1234AB").get(), list = null;
        for (int visit = 0; visit < 2; visit++) {
            // The previous visit's list is finished first, so only one history screen remains
            // open.
            if (list != null) list.finish();
            ((ListView) dash.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
            list = Host.next(dash).get();
            // The test waits until the orders table holds exactly the expected number of rows.
            Host.waitFor(() -> android.database.DatabaseUtils.queryNumEntries(
                    Application.getInstance().getDB().getReadableDatabase(), "orders") == orders, 10000);
        }
        ListView lv = list.findViewById(R.id.lstOrders);
        Host.waitFor(() -> lv.getAdapter() != null && lv.getCount() == orders, 10000);
        int pos = 0;
        // The adapter's items are cursors, and the loop steps forward until a row's remote_id
        // equals id.
        while (((android.database.Cursor) lv.getAdapter().getItem(pos)).getLong(
                ((android.database.Cursor) lv.getAdapter().getItem(pos)).getColumnIndex("remote_id")) != id) pos++;
        // A detached row view is inflated for that position so that its details button can be
        // clicked.
        View row = lv.getAdapter().getView(pos, null, lv);
        row.findViewById(R.id.btnDetails).performClick();
        // The details open inside the list activity. The copy is needed because list is reassigned
        // in the loop and a lambda may capture only effectively final variables.
        Activity shown = list;
        Host.waitFor(() -> shown.findViewById(R.id.btnEdit) != null && shown.findViewById(R.id.btnEdit).getVisibility() == View.VISIBLE, 10000);
        return shown;
    }

    @Test
    public void historyListsOrdersAndEditSendsOrderExtended() throws Exception {
        long a = server.dispatchOrder("ivan", "ул. Шипка 7", 42.69, 23.33, "НДК", 42.68, 23.32, "0899", false);
        server.finishOrder(a);
        long b = voucherOrder();
        Activity list = openOrder(2, b);
        // The order number text starts with the order id followed by "/".
        Host.waitFor(() -> list.findViewById(R.id.txtOrderNum) != null
                && ((TextView) list.findViewById(R.id.txtOrderNum)).getText().toString().startsWith(b + "/"), 10000);
        View edit = list.findViewById(R.id.btnEdit);
        // btnEdit toggles: the first click opens the fields for editing, and the second one below
        // submits them.
        edit.performClick();
        ((EditText) list.findViewById(R.id.txtPrice)).setText("25.5");
        ((EditText) list.findViewById(R.id.txtDistance)).setText("12.3");
        edit.performClick();
        Host.waitFor(() -> server.order(b).optDouble("Price") == 25.5, 10000);
        assertEquals(12.3, server.order(b).optDouble("Distance"), 0.01);
        // No receipt was taken, so the server's ReceiptImage must remain null.
        assertTrue(server.order(b).isNull("ReceiptImage"));
    }

    @Test
    public void receiptIsTakenInGreyEditedSentAndRemoved() throws Exception {
        long b = voucherOrder();
        Activity list = openOrder(1, b);
        list.findViewById(R.id.btnEdit).performClick();
        list.findViewById(R.id.btnScanReceipt).performClick();
        // The camera's part: a red 40x20 photo written where the intent says, then RESULT_OK.
        Intent camera = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File receipt = new File(list.getFilesDir(), "images/" + b + "_receipt.jpg");
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(list.getFilesDir(), "images/" + b + "_receipt_tmp.jpg"))) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
        // (20,10) is the centre of the 40x20 image. Red, green and blue must be equal to within 3,
        // which shows that the red photo was stored in grey.
        int px = BitmapFactory.decodeFile(receipt.getPath()).getPixel(20, 10);
        assertEquals(Color.red(px), Color.green(px), 3);
        assertEquals(Color.red(px), Color.blue(px), 3);
        // View: edit, rotate, crop, done writes the image back.
        Host.waitFor(() -> list.findViewById(R.id.btnViewReceipt).getVisibility() == View.VISIBLE, 5000);
        list.findViewById(R.id.btnViewReceipt).performClick();
        Activity editor = Host.next(list).get();
        // Letting the main looper run for 100 ms gives the editor time to finish setting up before
        // the menu items are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity se = shadowOf(editor);
        se.clickMenuItem(R.id.btn_edit);
        se.clickMenuItem(R.id.btn_rotate);
        se.clickMenuItem(R.id.btn_crop);
        CropImageView iv = editor.findViewById(R.id.imageView);
        // btn_done is clicked only once the crop overlay has gone.
        Host.waitFor(() -> !iv.isShowCropOverlay(), 10000);
        se.clickMenuItem(R.id.btn_done);
        assertTrue(editor.isFinishing());
        Bitmap edited = BitmapFactory.decodeFile(receipt.getPath());
        // The image was rotated, so the 40x20 photo must come back as 20x40.
        assertEquals("turned", "20x40", edited.getWidth() + "x" + edited.getHeight());
        // Submit sends the receipt with OrderExtended; then remove deletes it.
        list.findViewById(R.id.btnEdit).performClick();
        Host.waitFor(() -> !server.order(b).isNull("ReceiptImage"), 10000);
        list.findViewById(R.id.btnEdit).performClick();
        list.findViewById(R.id.btnRemoveReceipt).performClick();
        assertFalse(receipt.exists());
    }

    @Test
    public void staleEditIsRefusedAndTheServersOrderKept() throws Exception {
        long b = voucherOrder();
        Activity list = openOrder(1, b);
        server.finishOrder(b); // the dispatcher changes the order meanwhile: Version 3
        list.findViewById(R.id.btnEdit).performClick();
        ((EditText) list.findViewById(R.id.txtPrice)).setText("30");
        list.findViewById(R.id.btnEdit).performClick();
        // The local row ends up with price 0.0 and version 3: the server's order replaced the edit
        // instead of the edit being applied.
        Host.waitFor(() -> "0.0/3".equals(android.database.DatabaseUtils.stringForQuery(
                Application.getInstance().getDB().getReadableDatabase(),
                "SELECT price || '/' || version FROM orders WHERE remote_id = ?", new String[]{"" + b})), 10000);
        // The refused price never reached the server, whose price stays 0.
        assertEquals(0.0, server.order(b).optDouble("Price"), 0);
    }
}
