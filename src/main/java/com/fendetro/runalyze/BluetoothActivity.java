/*
 * Moves one training between two paired devices over an RFCOMM socket that both sides identify by
 * the same service UUID. The sender gets the serialized Parcel bytes as the "data" extra, connects
 * to the device picked from the list in SendTask and writes the bytes. The receiver opens a server
 * socket in onCreate, and ReceiveTask accepts exactly one connection, reads until the stream ends,
 * rebuilds the Bundle and stores it through storeTraining. Every outcome ends in finishWith, which
 * shows a toast and closes the screen.
 */
package com.fendetro.runalyze;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.service.SportService;
import com.fendetro.sportalyze.service.StandardSportService;
import com.fendetro.sportalyze.service.StandardTrainingService;
import com.fendetro.sportalyze.service.TrainingService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * Sends a training to a paired device over Bluetooth, or receives one. Started with the "data"
 * extra (the bytes of TrainingConverter's Parcel) it lists the paired devices and sends the bytes
 * to the one picked; started without it, it waits for one connection and stores the training it
 * reads.
 */
public class BluetoothActivity extends SherlockListActivity {
	
	/**
	 * Both sides must use this same UUID, or the sender's connect finds no service record on the
	 * receiver.
	 */
	private static final UUID SERVICE_UUID = UUID.fromString("5c1f9d3e-7a43-4b8e-9f0a-2d6b8e41c7a5");
	
	private BluetoothAdapter adapter;
	private BluetoothServerSocket serverSocket;
	/**
	 * Holds the paired devices in the same order as the names shown, so a list position indexes
	 * straight into it.
	 */
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private byte[] data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		data = getIntent().getByteArrayExtra("data");
		adapter = BluetoothAdapter.getDefaultAdapter();
		
		// There are three cases: no adapter on the device; data present, which means send mode;
		// and no data, which means receive mode.
		if (adapter == null) {
			finishWith(R.string.bluetooth_not_available);
		} else if (data != null) {
			devices.addAll(adapter.getBondedDevices());
			if (devices.isEmpty()) {
				finishWith(R.string.bluetooth_no_device);
			} else {
				List<String> names = new ArrayList<String>();
				for (BluetoothDevice d : devices)
					names.add(d.getName());
				setListAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item, android.R.id.text1, names));
			}
		} else {
			try {
				// Registering the service record can throw, for example when Bluetooth is off. In
				// that case the screen closes with the receive error and no task starts.
				serverSocket = adapter.listenUsingRfcommWithServiceRecord(getString(R.string.app_name), SERVICE_UUID);
				new ReceiveTask().execute();
			} catch (IOException e) {
				finishWith(R.string.bluetooth_receive_error);
			}
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		new SendTask().execute(devices.get(position));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		// Closing here also ends a pending accept, so ReceiveTask does not keep waiting after the
		// screen is gone.
		closeServerSocket();
		super.onDestroy();
	}
	
	/**
	 * Can run both from onCancel on the UI thread and from ReceiveTask after accept. Close errors
	 * are ignored because the socket is being given up anyway.
	 */
	private void closeServerSocket() {
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
		}
	}
	
	private static void close(BluetoothSocket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}
	
	private void finishWith(int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	/**
	 * Stores the training of a Bundle written by TrainingConverter as a new training with its
	 * points.
	 */
	private Training storeTraining(Bundle b) {
		String[] date = b.getString("date").split("-");
		String[] time = b.getString("time").split(":");
		// The date and time strings are split on "-" and ":", and the parts are parsed as whole
		// numbers. For example, time "07:45" gives hour 7 and minute 45. A missing or malformed
		// value throws, which ReceiveTask treats as a failed receive.
		GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(date[0]), Integer.parseInt(date[1]),
				Integer.parseInt(date[2]), Integer.parseInt(time[0]), Integer.parseInt(time[1]));
		
		List<Waypoint> points = new ArrayList<Waypoint>();
		// Only the latitude length is used for the loop, so every other point array must be at
		// least that long.
		if (b.getBoolean("hasGps")) {
			double[] latitude = b.getDoubleArray("latitude");
			double[] longitude = b.getDoubleArray("longitude");
			double[] altitude = b.getDoubleArray("altitude");
			long[] distancedif = b.getLongArray("distancedif");
			long[] timedif = b.getLongArray("timedif");
			String[] timeg = b.getStringArray("timeg");
			for (int i = 0; i < latitude.length; i++)
				points.add(new Waypoint(latitude[i], longitude[i], altitude[i], -1,
						(int) distancedif[i], (int) timedif[i], timeg[i]));
		}
		
		SportService sportService = new StandardSportService(this);
		TrainingService trainingService = new StandardTrainingService(this);
		// A training id of -1 is passed because the service assigns the stored id. The sport comes
		// from its id in the bundle.
		Training saved = trainingService.saveTraining(new Training(-1, sportService.getSport(b.getInt("sport")),
				b.getDouble("distance"), b.getLong("duration"), b.getInt("kcal"), b.getString("notes"), cal, points));
		sportService.close();
		trainingService.close();
		return saved;
	}
	
	private class SendTask extends AsyncTask<BluetoothDevice, Void, Boolean> {
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(BluetoothActivity.this, "", getString(R.string.bluetooth_sending), true);
		}
		
		@Override
		protected Boolean doInBackground(BluetoothDevice... params) {
			BluetoothSocket socket = null;
			try {
				// Discovery is cancelled before connecting, because an ongoing discovery slows
				// down a Bluetooth connection.
				adapter.cancelDiscovery();
				socket = params[0].createRfcommSocketToServiceRecord(SERVICE_UUID);
				socket.connect();
				OutputStream out = socket.getOutputStream();
				// The write is followed by flush, and the finally block closes the socket. Closing
				// marks the end of the stream that the receiver reads up to.
				out.write(data);
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			} finally {
				close(socket);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean sent) {
			dialog.dismiss();
			// A false result means any IOException from socket creation, connect or write.
			finishWith(sent ? R.string.bluetooth_sent : R.string.bluetooth_send_error);
		}
	}
	
	private class ReceiveTask extends AsyncTask<Void, Void, Training> {
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(BluetoothActivity.this, "", getString(R.string.bluetooth_waiting), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							// Closing the socket ends the waiting accept.
							closeServerSocket();
						}
					});
		}
		
		@Override
		protected Training doInBackground(Void... params) {
			BluetoothSocket socket = null;
			try {
				// accept blocks until a device connects, or until the server socket is closed by
				// cancel or onDestroy. In the second case it throws and the task returns null.
				socket = serverSocket.accept();
				// The server socket is closed right after the first connection, so only one
				// training is received per screen.
				closeServerSocket();
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// Reads in 1024-byte chunks until read returns -1, which happens once the sender
				// closes its socket.
				for (int n = in.read(buffer); n != -1; n = in.read(buffer))
					bytes.write(buffer, 0, n);
				
				Parcel parcel = Parcel.obtain();
				parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
				// The position is reset to 0 after unmarshall, so that readBundle starts at the
				// first byte.
				parcel.setDataPosition(0);
				Bundle bundle = parcel.readBundle();
				parcel.recycle();
				return storeTraining(bundle);
			} catch (Exception e) {
				return null;
			} finally {
				close(socket);
			}
		}
		
		@Override
		protected void onPostExecute(Training training) {
			dialog.dismiss();
			finishWith(training != null ? R.string.bluetooth_received : R.string.bluetooth_receive_error);
		}
	}
}
