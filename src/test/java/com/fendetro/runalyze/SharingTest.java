/*
 * Checks that a training's bytes leave its details screen both over Bluetooth and as an NFC push
 * message. The Bluetooth test builds a sending and a receiving BluetoothActivity from the intents
 * started by the details and trainings screens. It then moves AsyncTask work from the inline
 * executor set in inline() to a single worker thread, because the shadow sockets block. describe
 * flattens a training and its waypoints into a string, so the original and the received copy can
 * be compared without their ids.
 */
package com.fendetro.runalyze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.ListView;

import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.service.StandardTrainingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Jobs 15 and 16: a training's bytes go from its details screen over Bluetooth to a receiver that
 * stores it, and into the NFC push message.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void inline() {
        // Runs AsyncTask work on the calling thread by default, so results exist as soon as a
        // screen is built.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @Test
    public void bluetoothSendsATrainingThatTheReceiverStores() throws Exception {
        Training t = TrainingDetailsTest.save(true);
        // The details screen's Bluetooth action starts an intent whose "data" extra holds the
        // bytes to send.
        assertTrue(shadowOf(TrainingDetailsTest.open(t)).clickMenuItem(R.id.bluetooth));
        Intent send = shadowOf(app).getNextStartedActivity();
        assertTrue(shadowOf(Robolectric.buildActivity(TrainingsActivity.class).setup().get()).clickMenuItem(R.id.bluetooth_receiver));
        Intent receive = shadowOf(app).getNextStartedActivity();
        BluetoothDevice peer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(peer).setName("Peer");
        // One bonded device means the sender's list has exactly one row.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(peer));
        // The sockets are pipes that block, so the Bluetooth tasks run on a worker thread.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // From here on, tasks that block on the pipes run on the worker, so the test thread can
        // read and write the other end.
        ShadowPausedAsyncTask.overrideExecutor(worker);

        BluetoothActivity sender = Robolectric.buildActivity(BluetoothActivity.class, send).setup().get();
        ListView list = sender.getListView();
        // Clicking row 0 picks the peer and starts the send task.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        byte[] data = send.getByteArrayExtra("data");
        byte[] sent = new byte[data.length];
        // readFully blocks until exactly data.length bytes have come through the pipe.
        new DataInputStream(shadowOf(peer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink()).readFully(sent);
        // The single worker runs tasks in submission order, so waiting for an empty task means the
        // send task has finished. Idling then runs its result on the main looper.
        worker.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(data, sent);
        assertEquals(app.getString(R.string.bluetooth_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(sender.isFinishing());

        BluetoothActivity receiver = Robolectric.buildActivity(BluetoothActivity.class, receive).setup().get();
        // The receiver's listening socket is read from its private field so a connection can be
        // simulated on it.
        BluetoothServerSocket server = ReflectionHelpers.getField(receiver, "serverSocket");
        // deviceConnected hands back the socket the receiver accepts. Bytes written to its feeder
        // become that socket's input.
        OutputStream feed = shadowOf(shadowOf(server).deviceConnected(peer)).getInputStreamFeeder();
        feed.write(sent);
        // Closing the feeder ends the input stream so the receiver's read can finish.
        feed.close();
        worker.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.bluetooth_received), ShadowToast.getTextOfLatestToast());
        List<Training> stored = new StandardTrainingService(app).getTrainings();
        // Two trainings are expected: the original and the stored copy.
        assertEquals(2, stored.size());
        // The row whose id differs from the original's is the received copy, and describe leaves
        // ids out of the comparison.
        assertEquals(describe(t), describe(stored.get(stored.get(0).getId() == t.getId() ? 1 : 0)));
        worker.shutdown();
    }

    @Test
    public void sendingWithoutAPairedDeviceToastsAndCloses() {
        // No bonded devices are set, so the test expects a toast and the screen to finish. The
        // one-byte payload is never sent.
        BluetoothActivity a = Robolectric.buildActivity(BluetoothActivity.class,
                new Intent(app, BluetoothActivity.class).putExtra("data", new byte[1])).setup().get();
        assertEquals(app.getString(R.string.bluetooth_no_device), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    static String describe(Training t) {
        // The date is compared in whole minutes: 90 000 ms and 119 999 ms both give 1.
        String s = t.getSport().getId() + " " + t.getDistance() + " " + t.getDuration() + " " + t.getKcal() + " "
                + t.getNotes() + " " + t.getDate().getTimeInMillis() / 60000;
        // Waypoints are appended in stored order, so a reordered copy would not match.
        for (Waypoint w : t.getPoints())
            s += " " + w.getLatitude() + "/" + w.getLongitude() + "/" + w.getAltitude() + "/" + w.getDistancedif() + "/"
                    + w.getTimedif() + "/" + w.getTime();
        return s;
    }

    @Test
    public void nfcPushCarriesTheTrainingOfADetailsScreenWithPoints() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
        TrainingDetailsTest.open(TrainingDetailsTest.save(false));
        // A training saved with save(false) is expected to leave no push callback registered.
        assertNull(shadowOf(nfc).getNdefPushMessageCallback());

        Training t = TrainingDetailsTest.save(true);
        TrainingDetailsTest.open(t);
        // The callback is called directly with a null event, and its first record is checked.
        NdefRecord record = shadowOf(nfc).getNdefPushMessageCallback().createNdefMessage(null).getRecords()[0];
        assertEquals("application/com.fendetro.runalyze", record.toMimeType());
        // The payload must equal the marshalled parcel TrainingConverter builds for the same id.
        assertArrayEquals(new TrainingConverter(app, t.getId()).getParcel().marshall(), record.getPayload());
    }
}
