/*
 * Shows one stored training, loaded by the id in the launching intent, as swipeable action-bar
 * tabs on a phone layout or as fixed fragment panes on a tablet layout. Loading runs as a chain of
 * background tasks. SetTrainingTask reads the training and builds the tab adapter, and its
 * completion starts CreateArraysTask. CreateArraysTask turns the waypoints into parallel arrays
 * for the map, graph and split fragments. For sport ids below 99, MakeDataTask also prepares a
 * marshalled parcel for Bluetooth sending and, where supported, an NFC push message. The options
 * menu offers edit, delete, Bluetooth send and up navigation, and the selected tab index is kept
 * in the saved state.
 */
package com.fendetro.runalyze;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.fragments.DialogMapsFragment;
import com.fendetro.sportalyze.fragments.GraphsFragment;
import com.fendetro.sportalyze.fragments.MapsFragment;
import com.fendetro.sportalyze.fragments.SplitFragment;
import com.fendetro.sportalyze.fragments.TrainingDetailsFragment;
import com.fendetro.sportalyze.gui.SimpleFragmentTabListener;
import com.fendetro.sportalyze.service.BackupTrainingService;
import com.fendetro.sportalyze.service.StandardTrainingService;
import com.fendetro.sportalyze.service.TrainingService;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Implements SplitFragment.SplitCallback so the split fragment can have the activity stop or
 * restore the outer scroll view's touch interception through setParentScroll.
 */
public class TrainingDetailsActivity extends SherlockFragmentActivity
        implements SplitFragment.SplitCallback {

    private Training training;

    // Arrays for maps,graphs and split view
    private double[] latArray, lonArray;
    /**
     * Parallel arrays filled by CreateArraysTask with one entry per waypoint after the first, so
     * each has length points minus one; they stay null when the training has fewer than three
     * points.
     */
    private int[] distDifArray, timeDifArray, altiArray;

    // Menu stuff
    private TrainingService service;
    /**
     * Taken from the intent's "id" extra; used to load the training, build the send parcel and
     * open the edit screen.
     */
    private long trainingId;

    /**
     * True only when the loaded training has more than two waypoints; it decides whether the phone
     * pager has four pages or one, and whether NFC push is registered.
     */
    private boolean gpsView;
    private boolean isPhone;

    private MapsFragment mapsFragment;
    private SplitFragment splitFragment;
    private GraphsFragment graphsFragment;
    private TrainingDetailsFragment detailsFragment;
    private ScrollView scrollView;

    // Stuff for tabs if phone
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Index of the selected pager page; -1 means none chosen yet, so SetTrainingTask picks a
     * default, otherwise the value restored from saved state is reused.
     */
    int current = -1;

    // Variables for beamdata
    private boolean dataReady;
    /**
     * Marshalled parcel bytes of the training, sent over Bluetooth or as the NFC record payload;
     * stays null if the converter yields no parcel.
     */
    private byte[] beamData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        trainingId = extras.getLong("id");
        service = new StandardTrainingService(this);

        training = new Training();
        mapsFragment = new MapsFragment();
        splitFragment = new SplitFragment();
        detailsFragment = new TrainingDetailsFragment();
        graphsFragment = new GraphsFragment();

        // The overview container exists only in the tablet layout, so its absence means phone
        // mode.
        isPhone = (findViewById(R.id.training_details_overview) != null)?
                false : true;

        dataReady = false;

        // Everything that depends on the loaded training is started from this task's completion.
        new SetTrainingTask().execute();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.trainings_detailsmenu, menu);
        return true;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the selected page across recreation so the same tab is shown again.
        outState.putInt("current", current);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // Restores the index saved above; SetTrainingTask only chooses a default page while it is
        // still -1.
        current = inState.getInt("current");
        super.onRestoreInstanceState(inState);
    }

    /**
     * Builds the payload for sending: the converter produces a Parcel for the training id and
     * marshall() flattens it to bytes. Runs on MakeDataTask's background thread.
     */
    private void makeSendData() {
        TrainingConverter cv = new TrainingConverter(this, trainingId);
        Parcel p = cv.getParcel();
        if (p != null)
            beamData = p.marshall();
    }


    /**
     * Registers an NFC push callback that wraps beamData in a single MIME record; does nothing on
     * devices without an NFC adapter. The callback reads beamData at push time, so it sends
     * whatever bytes makeSendData stored.
     */
    private void makeReadyForBeam() {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null) {
            mNfcAdapter.setNdefPushMessageCallback(
                    new NfcAdapter.CreateNdefMessageCallback() {
                        @Override
                        public NdefMessage createNdefMessage(NfcEvent event) {
                            NdefMessage msg = new NdefMessage(
                                    new NdefRecord[] {
                                            createMimeRecord(
                                                    "application/com.fendetro.runalyze",
                                                    beamData)
                                    });
                            return msg;
                        }

                        public NdefRecord createMimeRecord(String mimeType, byte[] payload) {
                            // Encodes the type as US-ASCII bytes and builds a TNF_MIME_MEDIA
                            // record with an empty id and the given payload.
                            byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
                            NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
                                    mimeBytes, new byte[0], payload);
                            return mimeRecord;
                        }
                    }, this);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        // Up navigation returns to the trainings list; CLEAR_TOP drops activities above an
        // existing instance instead of stacking a new one.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, TrainingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            returnValue = true;
        } else if (item.getItemId() == R.id.edit_training) {
            Intent i = new Intent(this, EditTrainingsActivity.class);
            i.putExtra("id", trainingId);
            startActivity(i);
            returnValue = true;
        } else if (item.getItemId() == R.id.bluetooth) {
            // This does nothing until MakeDataTask has finished. That task only runs for sport ids
            // below 99.
            if (dataReady)
                openBluetooth();
            returnValue = true;
        } else if (item.getItemId() == R.id.delete_training) {
            openDeleteTraining();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Asks for confirmation in a dialog that back cannot dismiss; only the positive button
     * deletes.
     */
    private void openDeleteTraining() {
        AlertDialog.Builder cancelDialog = new AlertDialog.Builder(this);
        cancelDialog.setTitle(getString(R.string.deleteTraining));
        cancelDialog.setMessage(R.string.deleteTrainingMessage);
        cancelDialog.setCancelable(false);
        cancelDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {

                deleteTraining();
            }
        });
        cancelDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.cancel();
            }
        });

        cancelDialog.show();
    }

    /**
     * Deletes through the training service, then finishes, so the user goes back to the previous
     * screen.
     */
    private void deleteTraining() {
        service.deleteTraining(training);

        Toast toast = Toast.makeText(this, R.string.trainingDeleted, Toast.LENGTH_SHORT);
        toast.show();
        finish();
    }

    /**
     * Passes the marshalled bytes to BluetoothActivity as the "data" extra; sport ids of 99 or
     * more get a toast instead, the same limit under which MakeDataTask runs.
     */
    private void openBluetooth() {
        if (training.getSport().getId() < 99) {
            Intent intentBt = new Intent(this, BluetoothActivity.class);
            intentBt.putExtra("data", beamData);
            startActivity(intentBt);
        } else {
            Toast.makeText(this, R.string.bluetooth_wrong_sport, Toast.LENGTH_SHORT).show();
        }
    }

    public Training getTraining() {
        return training;
    }

    public TrainingService getService() {
        return service;
    }

    /**
     * Opens the map in a dialog on tablets: the fragment registered under tag "map" receives the
     * coordinate arrays and is handed to DialogMapsFragment together with an inflated layout.
     */
    private void showMapsDialog() {
        DialogMapsFragment dialog = new DialogMapsFragment();
        MapsFragment map = new MapsFragment();
        if (latArray != null)
            map.makeMap(latArray,lonArray);

        View mapView = getLayoutInflater().inflate(R.layout.maps_dialog, null);
        MapsFragment f = ((MapsFragment)getSupportFragmentManager().findFragmentByTag("map"));
        f.makeMap(latArray,lonArray);
        dialog.setMapView(mapView);
        dialog.setMap(f);
        dialog.show(getSupportFragmentManager(),"seas");
    }

    /**
     * Hands the arrays built by CreateArraysTask to the three data fragments; with fewer than
     * three points the arrays are still null and are passed on as null.
     */
    private void initFragments() {
        if (mapsFragment != null)
            mapsFragment.makeMap(latArray, lonArray);

        if (splitFragment != null)
            splitFragment.makeTables(distDifArray,timeDifArray,altiArray);

        if (graphsFragment != null)
            graphsFragment.makeGraphs(distDifArray,timeDifArray,altiArray);
    }

    /**
     * Called by the split fragment; true stops the outer ScrollView from taking touch events.
     * scrollView is only looked up when CreateArraysTask finishes, so earlier calls do nothing.
     */
    @Override
    public void setParentScroll(boolean disallowIntercept) {
        if (scrollView != null)
            scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Supplies the phone pager: with GPS data four pages (charts, overview, map, and split or pro
     * page), otherwise only the overview.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;

            // Page 0 is the overview when there is no GPS data, since getCount is then 1; with GPS
            // data it shows the charts.
            switch (position) {
            case 0:
                if (gpsView)
                    f = graphsFragment;
                else
                    f = detailsFragment;
                break;
            case 1:
                f = detailsFragment;
                break;
            case 2:
                f = mapsFragment;
                break;
            case 3:
                // The fourth page depends on the app name string: "Sportalyze" shows a
                // ProFragment, any other name shows the split tables.
                if (getString(R.string.app_name).equals("Sportalyze"))
                    f = new ProFragment();
                else
                    f = splitFragment;
                break;
            default:
                f = detailsFragment;
            }

            return f;
        }


        @Override
        public int getCount() {
            // Four pages only when gpsView is set; getItem and getPageTitle use the same
            // positions.
            return (gpsView)? 4 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tab = null;
            // Without GPS data the single page is titled overview.
            if (!gpsView) {
                tab = getString(R.string.overview).toUpperCase();
            } else {
                switch (position) {
                case 0:
                    tab = getString(R.string.stats_charts).toUpperCase();
                    break;
                case 1:
                    tab = getString(R.string.overview).toUpperCase();
                    break;
                case 2:
                    tab = getString(R.string.maps).toUpperCase();
                    break;
                case 3:
                    tab = (getString(R.string.app_name).equals("Sportalyze"))?
                            getString(R.string.title_activity_pro).toUpperCase() :
                                getString(R.string.split).toUpperCase();
                    break;
                default:
                    tab = null;
                }
            }

            return tab;
        }
    }


    /**
     * Loads the training behind a non-cancelable progress dialog; the dialog is not dismissed here
     * but handed to CreateArraysTask, which dismisses it after the fragments get their data.
     */
    private class SetTrainingTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(TrainingDetailsActivity.this);
            dialog.setMessage(getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean hasGps) {
            setTitle(training.getSport().getName());
            // The subtitle shows the training date in dd.MM.yyyy form.
            getSupportActionBar().setSubtitle(DateFormat.format("dd.MM.yyyy", training.getDate()));

            // Show / Hide gps views
            if (isPhone) {
                mViewPager = (ViewPager)findViewById(R.id.pager);
                mViewPager.setAdapter(mSectionsPagerAdapter);

                // Default page on first creation is the overview, which is index 1 when GPS pages
                // exist and index 0 otherwise.
                if (current == -1)
                    if (hasGps)
                        current = 1;
                    else
                        current = 0;

                ActionBar actionBar = getSupportActionBar();
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

                // One action bar tab per pager page; SimpleFragmentTabListener gets the pager so
                // that selecting a tab can move it.
                for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                    ActionBar.Tab tab = actionBar.newTab();

                    tab.setText(mSectionsPagerAdapter.getPageTitle(i));
                    tab.setTabListener(new SimpleFragmentTabListener(mViewPager));


                    actionBar.addTab(tab);
                }

                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        current = position;
                        // Keeps the tab bar in step with swiping and records the page for saving;
                        // the mode check skips tab selection when the action bar is not in tab
                        // mode.
                        if (getSupportActionBar().getNavigationMode() ==
                                ActionBar.NAVIGATION_MODE_TABS)
                            getSupportActionBar().setSelectedNavigationItem(position);
                    }
                });

                // Set after the tabs, whose first one selects page 0 when it is added.
                if (hasGps)
                    mViewPager.setCurrentItem(current);

            } else { // Tablet
                // Tablet panes for map, graphs and splits are filled only when there are more than
                // two points, the same test that sets gpsView.
                if (training.getPoints() != null &&
                        training.getPoints().size() > 2) {
                    getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.trainings_details_maps,
                            mapsFragment).commit();

                    getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.trainings_details_graphs,
                            graphsFragment).commit();

                    getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.trainings_details_split,
                            splitFragment).commit();

                    // The small map has its controls off, and a click on either the map or its
                    // container opens the larger map dialog.
                    mapsFragment.enableControls(false);
                    mapsFragment.setOnClickListener(new GoogleMap.OnMapClickListener() {

                        @Override
                        public void onMapClick(LatLng arg0) {
                            showMapsDialog();
                        }
                    });
                    findViewById(R.id.trainings_details_maps).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showMapsDialog();
                        }
                    });
                }

            }

            // Send data is prepared only for sport ids below 99, so for other sports dataReady
            // stays false and the Bluetooth item does nothing.
            if (training.getSport().getId() < 99)
                new MakeDataTask().execute();

            // On tablets the overview pane gets its own details fragment.
            if (!isPhone) {
                getSupportFragmentManager().
                beginTransaction().
                replace(R.id.training_details_overview,
                        new TrainingDetailsFragment()).commit();
            }

            // Array building starts last and receives the still-open progress dialog.
            new CreateArraysTask(dialog).execute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Runs off the main thread and replaces the empty placeholder training from onCreate.
            // The adapter is also built here, so onPostExecute finds it ready; the return value
            // tells whether GPS pages exist.
            training = service.getTraining(trainingId);

            gpsView = false;
            if (training.getPoints() != null &&
                    training.getPoints().size() > 2)
                gpsView = true;

            if (isPhone)
                mSectionsPagerAdapter =
                new SectionsPagerAdapter(getSupportFragmentManager());

            return gpsView;
        }
    }

    /**
     * Fills the waypoint arrays in the background, then passes them to the fragments, looks up the
     * scroll view and closes the loading dialog passed from SetTrainingTask.
     */
    private class CreateArraysTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog dialog;

        public CreateArraysTask(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected void onPostExecute(Boolean params) {
            initFragments();

            scrollView = (ScrollView)findViewById(R.id.scroll);

            dialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Create / Save arrays for maps,graphs and split view
            if (training.getPoints() != null &&
                    training.getPoints().size() > 2) {
                int size = training.getPoints().size();

                latArray = new double[size - 1];
                lonArray = new double[size - 1];
                distDifArray = new int[size - 1];
                timeDifArray = new int[size - 1];
                altiArray = new int[size - 1];

                List<Waypoint> list = training.getPoints();
                // Skips the first waypoint: entry i comes from point i + 1, so for 5 points the
                // arrays hold points 1 to 4. Altitude is cast to int, which drops the fraction.
                for (int i = 0; i < size - 1; i++) {
                    Waypoint w = list.get(i + 1);
                    latArray[i] = w.getLatitude();
                    lonArray[i] = w.getLongitude();
                    distDifArray[i] = w.getDistancedif();
                    timeDifArray[i] = w.getTimedif();
                    altiArray[i] = (int)w.getAltitude();
                }
            }
            return true;
        }
    }

    /**
     * Builds the send bytes in the background and sets dataReady when done; NFC push is registered
     * only on Ice Cream Sandwich or newer and only for trainings with GPS data.
     */
    private class MakeDataTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPostExecute(Boolean param) {
            dataReady = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Make NFC stuff ready for beaming
            makeSendData();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && gpsView) {
                makeReadyForBeam();
            }

            return true;
        }
    }


    /**
     * Writes the current training through a BackupTrainingService created with an empty second
     * argument, behind a non-cancelable progress dialog, then closes that service.
     */
    private class ExportFileTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(TrainingDetailsActivity.this);
            dialog.setMessage(getString(R.string.exporting));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            TrainingService exportService = new BackupTrainingService(TrainingDetailsActivity.this, "");
            if (training != null)
                exportService.saveTraining(training);
            exportService.close();
            return null;
        }
    }
}
