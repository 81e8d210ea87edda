/*
 * Opens a URL with ACTION_VIEW, aimed at the Play Store app when that app can handle it and at the
 * system's default choice otherwise. The constructor shows a progress dialog at once.
 * doInBackground resolves the handlers and sets url, viewIntent and foundPlayStore. onPostExecute
 * then reads those fields, dismisses the dialog and starts the activity.
 */
package ads.promo;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.List;

public class MarketLauncherTask extends AsyncTask<String, Void, String> {

    private Context context;
    String url;
    Intent viewIntent;

    private ProgressDialog progressDialog;

    boolean foundPlayStore = false;

    /**
     * The dialog is shown here, so the task must be built on the UI thread with a Context that can
     * host a dialog.
     */
    public MarketLauncherTask(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... urls) {

        // Only the first argument is read, so execute must be given at least one URL.
        url = urls[0];


        viewIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));


        PackageManager pm = context.getPackageManager();
        // Lists every activity that can view the URL; if none is the Play Store, foundPlayStore
        // stays false.
        List<ResolveInfo> applications = pm.queryIntentActivities(viewIntent, 0);

        // Prefer opening the link in the Play Store app when it is installed
        for (ResolveInfo app : applications) {
            if (app.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activity = app.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // Replaces any existing flags and pins the intent to the Play Store activity that
                // was found.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                viewIntent.setComponent(name);
                foundPlayStore = true;
                break;
            }
        }

        // The result is unused; onPostExecute relies on the fields set above.
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (!foundPlayStore) {
            // This fresh intent carries no component, so the system picks the handler.
            Intent intent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
            context.startActivity(intent);

        } else {
            context.startActivity(viewIntent);
        }

    }
}
