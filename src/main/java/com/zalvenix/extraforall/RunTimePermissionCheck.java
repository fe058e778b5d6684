/*
 * Gate activity that asks for READ_PHONE_STATE and opens TopMain once it is granted, finishing
 * itself at the hand-off. onCreate goes straight to TopMain if the permission is already held;
 * otherwise it requests it under code 100. A denial leads to a dialog that either asks again or,
 * when the system will no longer prompt, sends the user to the app's settings page. The return
 * from settings is checked in both onActivityResult and onPostResume. Cancel in any of these
 * dialogs finishes the activity without opening TopMain.
 */
package com.zalvenix.extraforall;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zalvenix.smmantra.TopMain;

public class RunTimePermissionCheck extends AppCompatActivity {
    // Set once the user has been sent to the app's system settings page
    private boolean settingsOpened = false;
    // The settings dialog that onPostResume shows, kept so that a later resume shows no second one
    private AlertDialog settingsDialog;
    /**
     * Only the first entry is ever checked; the trailing comma still gives a one-element array.
     */
    String[] permissions= new String[]{Manifest.permission.READ_PHONE_STATE,};
    String permissionTitle = "Phone Permission Required";
    String grantHint = "Select Permissions to Grant Permission.";
    String rationale="To pause audio when call arrived, We required this permission.";
    String settingsHint = "\n\n Go to Settings -> Permissions -> Allow";

    /**
     * The dialog can't be cancelled, so the user has to press Allow, which runs the given
     * listener, or Cancel, which closes the activity.
     */
    private void showRationaleDialog(String rationale, DialogInterface.OnClickListener listener){
        new AlertDialog.Builder(this)
                .setTitle(permissionTitle)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton("Allow", listener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * True when the first, and only, requested permission is granted.
     */
    private boolean hasPermission(){
        return ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(){
        // Code 100 is also the request code used for the settings screen, so
        // onRequestPermissionsResult and onActivityResult both match on it.
        ActivityCompat.requestPermissions(this, permissions, 100);
    }

    private void openMain(){
        // Back from settings, onActivityResult opens TopMain before onPostResume runs: only once.
        settingsOpened = false;
        Intent intent=new Intent(RunTimePermissionCheck.this, TopMain.class);
        startActivity(intent);
        // Zero animations make the hand-off to TopMain show no transition.
        overridePendingTransition(0, 0);
        // Finishing takes this gate off the back stack, so going back from TopMain does not return
        // here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the settings screen. If the permission is still denied, nothing happens
        // here, and onPostResume then shows the settings dialog again.
        if(requestCode==100){
            if(ActivityCompat.checkSelfPermission(RunTimePermissionCheck.this, permissions[0]) == PackageManager.PERMISSION_GRANTED){
                openMain();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!hasPermission()){
            // The user's answer arrives in onRequestPermissionsResult.
            requestPermission();
        }else{
            openMain();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Acts only after a trip to settings; on first start, the system prompt or the rationale
        // dialog handles a denial instead.
        if(settingsOpened){
            if(ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED){
                openMain();
            }else if(settingsDialog == null || !settingsDialog.isShowing()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(permissionTitle);
                builder.setCancelable(false);
                builder.setMessage(rationale+settingsHint);
                builder.setPositiveButton("Allow",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Stays true so that the next resume checks the permission again
                                // after this further trip.
                                settingsOpened = true;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 100);
                                Toast.makeText(getBaseContext(), grantHint, Toast.LENGTH_LONG).show();
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                settingsDialog = builder.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, is ignored and leaves the
        // activity open.
        if(requestCode==100 && grantResults.length>0){
            boolean permissionGranted = grantResults[0]==PackageManager.PERMISSION_GRANTED;
            if(permissionGranted){
                openMain();
            }else{
                // Below API 23 a denial gets no dialog and the activity stays open.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // True when the system can still prompt, that is, the user denied without
                    // asking not to be asked again.
                    if(shouldShowRequestPermissionRationale(this.permissions[0])){
                        showRationaleDialog(rationale, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Asks again under the same code, so the answer comes back
                                    // into this method.
                                    requestPermissions(RunTimePermissionCheck.this.permissions, 100);
                                }
                            }
                        });
                    }else{
                        // Denied permanently: only the system settings page can grant it now
                        showRationaleDialog(rationale+settingsHint, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Marks the trip so that onPostResume rechecks the permission when
                                // the user returns.
                                settingsOpened = true;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 100);
                                Toast.makeText(getBaseContext(), grantHint, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        }
    }
}
