/*
 * Opens a confirmation dialog straight from onCreate, with no layout of its own. Confirming
 * deletes databases, then private files, then shared preferences, and closes the activity. Cancel
 * or Back closes it with nothing deleted. The dialog goes through the platform's managed-dialog
 * calls, showDialog and onCreateDialog, keyed by DLG_CLEAR_DATA.
 */
package com.elvodex.livewallpaper.beach;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

/**
 * Asks the user to confirm, then clears all of this application's
 * databases, files and shared preferences.
 */
public class ManageSpaceActivity extends Activity {

    private static final String LOGTAG = "ManageSpaceActivity";

    // Dialog identifiers used in showDialog
    private static final int DLG_CLEAR_DATA = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //no ui needed.
        showDialogInner(DLG_CLEAR_DATA);
    }



    private void showDialogInner(int id) {
        // showDialog calls onCreateDialog the first time this id is shown and reuses the created
        // dialog after that.
        showDialog(id);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than DLG_CLEAR_DATA leaves this null.
        Dialog dialog = null;
        switch (id) {
            case DLG_CLEAR_DATA:
                // Initialize the confirmation dialog
                dialog = new AlertDialog.Builder(this) 
                .setTitle("Delete")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("All of this application's data will be deleted permanently."
                		+"This includes all files, settings, databases and so on.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        initiateClearUserData();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Dismissing the dialog with Back ends the activity, so it never stays open
                    // with no dialog showing.
                    public void onCancel(DialogInterface dialog) {
                       finish();
                    }
                })
                .create();
        }
        return dialog;
    }

    /*
     * Make the call to clear user data
     */
    private void initiateClearUserData() {
             // An exception in any step skips the steps after it; the finally block still closes
             // the activity, even on the return from the catch.
             try {
                 deleteDatabases( );
                 deleteFiles();
                 deletePreferences();
             } catch (Exception e) {
                 return;
            }finally{
                finish();
            }
    }

    private void deletePreferences() {
        File mainApplicationPath=this.getFilesDir();
        File mainApplicationPathParent=mainApplicationPath.getParentFile();
        // Preference files are looked up in a shared_prefs folder next to the files directory,
        // both under the app's data directory.
        File sharedPrefDirectory=new File(mainApplicationPathParent.getPath()+"/shared_prefs");

        File[] list=sharedPrefDirectory.listFiles();
        // listFiles gives null when the folder is missing or unreadable, so in that case nothing
        // runs.
        if( list!=null && list.length>0){
            for(File nextFile:list){
                //the file name on disk contains a xml extension 
                SharedPreferences.Editor tempEditor= this
                         .getSharedPreferences(nextFile.getName().replace(".xml",""),
                         MODE_PRIVATE)
                         .edit();
                 // Clearing through an editor also empties this process's cached copy before the
                 // file itself is deleted; the delete result is ignored.
                 tempEditor.clear();
                 tempEditor.commit();
                 if( nextFile.delete() ){
                 }else{
                 }
            }
        }
     }


    /**
     *  Delete the files associated with this application.
     */
    private void deleteFiles() {
        // fileList names the files in the private files directory; a failed delete is ignored and
        // the loop moves on.
        String[] fileList=this.fileList();
        if(fileList.length>0){
            for(String nextFileName :fileList){
                if( this.deleteFile(nextFileName)==true){
                }else{
                }
            }
        }
    }

    /**
     *  Delete the databases associated with this application.
     */
    private void deleteDatabases() {
        // databaseList names each private database; each is deleted by name and failures are
        // ignored.
        String[] databases=this.databaseList();
        if(databases.length>0){
            for(String nextDatabaseName :databases){
                if( this.deleteDatabase(nextDatabaseName)==true){
                }else{
                }
            }
        }
    }

}
