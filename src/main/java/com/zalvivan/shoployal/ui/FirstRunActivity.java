/*
 * Runs the first-launch flow and routes the user to one of four outcomes: the location-permission
 * prompt, the tutorial, the register/restore forms, or a wait on the basic data sync before
 * MainActivity opens. onCreate either asks for the permission, resuming in
 * onRequestPermissionsResult, or calls startSyncLogic directly. Register and restore go through
 * UserManager asynchronously; on success onAfterAuthTokenReceived hides the forms and starts
 * BasicDataSyncService. The service's finish broadcast reaches baseSyncFinishedReceiver, which is
 * registered only between onResume and onPause and then opens MainActivity. subScreenCount is
 * shared between the restore button and onBackPressed.
 */
package com.zalvivan.shoployal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalvivan.corelibrary.util.StringHelper;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.ErrorCodeHelper;
import com.zalvivan.shoployal.bl.FirstRunManager;
import com.zalvivan.shoployal.bl.LanguageManager;
import com.zalvivan.shoployal.bl.ProgressDialogHelper;
import com.zalvivan.shoployal.bl.TutorialManager;
import com.zalvivan.shoployal.bl.UserManager;
import com.zalvivan.shoployal.bo.EServerType;
import com.zalvivan.shoployal.bo.Gender;
import com.zalvivan.shoployal.service.BasicDataSyncService;
import com.zalvivan.shoployal.ui.adapters.AgeAdapter;
import com.zalvivan.shoployal.ui.adapters.GenderAdapter;
import com.zalvivan.shoployal.ui.adapters.ServerAdapter;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.tutorial.TutorialActivity;

import jsonrpc.JsonRpcException;

/**
 * First activity seen by the users after the first installation.
 */
public class FirstRunActivity extends ShoployalBaseActivity {

    private Spinner spGender;
    private Spinner spAge;
    private Spinner spServer;
    private Button btnRegister;
    private Button btnRestore;
    private EditText etSlId;

    private LinearLayout llRegisterNewLayout;
    private LinearLayout llRestoreLayout;

    private View progressContainer;


    /**
     * 1 while the restore form or the sync wait is shown and 2 while the registration form is
     * shown; onBackPressed reads it to decide what back does.
     */
    public int subScreenCount = 1;

    /**
     * Stays null until startSyncLogic reaches the tutorial-watched branch, so onResume and onPause
     * skip registration on the tutorial path.
     */
    public BroadcastReceiver baseSyncFinishedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_run);

        // Below API level M, or once the permission screen has been recorded as watched, the flow
        // goes straight to startSyncLogic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TutorialManager.getInstance().isPermissionWatched()) {
            askLocationPermission();
            TutorialManager.getInstance().setPermissionWatched(); // So the permission is asked only once
        } else {
            startSyncLogic();
        }
    }

    public void startSyncLogic() {
        // An unwatched tutorial takes priority: the activity is finished before any view
        // references are taken.
        if (TutorialManager.getInstance().isTutorialWatched()) {
            // Created before the sync can start because onReceive needs progressContainer, which
            // acquireReferences fills in next.
            setupSyncFinishReceiver();

            acquireReferences();

            // A first run wires up the forms and waits for user input; otherwise no form is shown
            // and the sync starts immediately.
            if (FirstRunManager.getInstance().isFirstRun()) {
                setupSpinners();
                setupRestoreButton();
                setupRegisterButton();
            } else {
                hideUnneccessaryUiElements();
                startBasicDataSyncService();
            }
        } else {
            jumpToTutorial();
        }
    }

    private void jumpToTutorial() {
        startActivity(new Intent(this, TutorialActivity.class));
        // Finishing keeps this activity out of the back stack, so back from the tutorial does not
        // return here.
        finish();
    }

    /**
     * Used both for a returning user and after a successful register or restore, leaving only the
     * progress view visible.
     */
    private void hideUnneccessaryUiElements() {
        llRegisterNewLayout.setVisibility(View.GONE);
        llRestoreLayout.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    private void setupSyncFinishReceiver() {
        baseSyncFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progressContainer.setVisibility(View.GONE);
                navigateToMainActivity();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered per resume so the finish broadcast is only handled while this activity is in
        // the foreground.
        if (baseSyncFinishedReceiver != null) {
            registerReceiver(baseSyncFinishedReceiver, new IntentFilter(BasicDataSyncService.FINISH_BROADCAST_INTENT_FILTER));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (baseSyncFinishedReceiver != null) {
            unregisterReceiver(baseSyncFinishedReceiver);
        }
    }


    private void startBasicDataSyncService() {
        startService(new Intent(this, BasicDataSyncService.class));
    }

    private void navigateToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void acquireReferences() {
        spGender = (Spinner) findViewById(R.id.sp_gender);
        spAge = (Spinner) findViewById(R.id.sp_age);
        spServer = (Spinner) findViewById(R.id.sp_server);
        btnRegister = (Button) findViewById(R.id.btn_login);
        btnRestore = (Button) findViewById(R.id.btn_restore);
        etSlId = (EditText) findViewById(R.id.et_sl_id);
        llRegisterNewLayout = (LinearLayout) findViewById(R.id.ll_register);
        llRestoreLayout = (LinearLayout) findViewById(R.id.ll_restore);
        progressContainer = findViewById(R.id.ll_first_run_progress_container);
    }

    private void setupSpinners() {
        spGender.setAdapter(new GenderAdapter(this));
        spAge.setAdapter(new AgeAdapter(this));
        spServer.setAdapter(new ServerAdapter(this));
    }

    private void setupRegisterButton() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The casts rely on GenderAdapter, AgeAdapter and ServerAdapter returning Gender,
                // Integer and EServerType items; age and the gender value are sent as decimal
                // strings.
                Gender gender = (Gender) spGender.getSelectedItem();
                final Integer age = (Integer) spAge.getSelectedItem();
                final EServerType serverType = (EServerType) spServer.getSelectedItem();
                register(Integer.toString(age), Integer.toString(gender.getValue()), serverType);
            }
        });
    }

    private void setupRestoreButton() {
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String slId = etSlId.getText().toString();
                // An empty ID turns the restore button into the way to reach the registration
                // form, and subScreenCount 2 lets back return to the restore form.
                if (StringHelper.isEmpty(slId)) {
                    llRestoreLayout.setVisibility(View.GONE);
                    llRegisterNewLayout.setVisibility(View.VISIBLE);
                    subScreenCount = 2;
                } else {
                    restore(slId);
                }
            }
        });
    }

    private void register(String age, String gender, final EServerType serverType) {
        showProgressDialog();
        UserManager.getInstance().registerNewUser(age, gender, serverType, new DataCallback<String>() {
            @Override
            public void onDataArrived(String authToken) {
                onAfterAuthTokenReceived();
                // The server choice is stored by enum name only after registration succeeds; a
                // failure leaves it unchanged.
                LanguageManager.getInstance().setServer(serverType.name());
            }

            @Override
            public void onError(Exception e) {
                hideProgressDialog();
                Toast.makeText(FirstRunActivity.this, R.string.an_error_occurred, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void restore(String slId) {
        showProgressDialog();
        UserManager.getInstance().restore(slId, new DataCallback<String>() {
            @Override
            public void onDataArrived(String data) {
                onAfterAuthTokenReceived();
            }

            @Override
            public void onError(Exception e) {
                // Only a JsonRpcException that ErrorCodeHelper reports as the no-such-device case
                // gets the specific unknown-ID message; every other failure gets the generic one.
                if (e instanceof JsonRpcException && ErrorCodeHelper.getInstance().isNoSutchDeviceException((JsonRpcException) e)) {
                    Toast.makeText(FirstRunActivity.this, R.string.sl_id_does_not_exists, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FirstRunActivity.this, R.string.an_error_occurred, Toast.LENGTH_SHORT).show();
                }
                hideProgressDialog();
            }
        });
    }

    private void showProgressDialog() {
        ProgressDialogHelper.getInstance().showProgressDialog(R.string.please_wait, this);
    }

    private void hideProgressDialog() {
        ProgressDialogHelper.getInstance().hideProgressDialog(this);
    }

    private void onAfterAuthTokenReceived() {
        // Runs on both success paths, so a later launch takes the returning-user branch of
        // startSyncLogic and only syncs.
        FirstRunManager.getInstance().setFirstRun();
        hideProgressDialog();
        hideUnneccessaryUiElements();
        // The forms are gone: back does what it does for a returning user's wait.
        subScreenCount = 1;
        startBasicDataSyncService();
    }

    @Override
    public void onBackPressed() {
        // Any value other than 1 or 2 makes back do nothing.
        switch (subScreenCount) {
            case 1:
                super.onBackPressed();
                break;
            case 2:
                llRestoreLayout.setVisibility(View.VISIBLE);
                llRegisterNewLayout.setVisibility(View.GONE);
                subScreenCount = 1;
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flow resumes only for REQUEST_LOCATION_PERMISSION, and it runs whether or not the
        // permission was granted.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            startSyncLogic();
        }
    }
}
