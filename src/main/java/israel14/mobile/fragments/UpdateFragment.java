/*
 * Offers two ways to update the app: opening its store page, or downloading the APK directly and
 * handing it to the system installer. The direct route first asks for storage write permission.
 * onRequestPermissionsResult calls downloadApk only when every requested permission is granted.
 * downloadApk fetches ModifiedMainMenuActivity.urlDownloading and saves it as IsraelTv.apk in the
 * public Downloads folder. When the host activity is in floating mode, the fragment closes itself
 * as soon as its view is built.
 */
package israel14.mobile.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.tools.AsyncDownloader;

import java.io.File;

public class UpdateFragment extends Fragment {

    private View backBtn;
    private TextView byLink;
    private View byPlayStore;
    private TextView currentVersion;
    private TextView newVersion;
    SharedPreferences logindetails;
    /**
     * Request code that ties the permission request to its result callback; both sides compare
     * against this constant.
     */
    private static final int REQUEST_STORAGE = 222;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.update_fragment, container, false);

        backBtn = view.findViewById(R.id.back_button_activity_contactus);
        byLink = view.findViewById(R.id.btn_link);
        byPlayStore = view.findViewById(R.id.btn_play_store);
        currentVersion = view.findViewById(R.id.current_version);
        newVersion = view.findViewById(R.id.new_version);
        currentVersion.setText("2.90");
        // The installed version is fixed text, while the newer one comes from the static
        // appNameCode on ModifiedMainMenuActivity.
        newVersion.setText(ModifiedMainMenuActivity.appNameCode + "");

        byPlayStore.setOnClickListener((view1 -> {

            String packageName = getContext().getPackageName();

                try {

                    // The store app is tried first through its market: URI; if no activity can
                    // handle that, the same page opens through the store's web address.
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {

                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }

        }));

        // The download needs storage access; onRequestPermissionsResult starts it once granted.
        byLink.setOnClickListener(view1 -> requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE));

        //set the rootview not clickable
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });


        // In floating mode the fragment sets isCloseFloating and backs out at once, so the update
        // screen does not stay open there.
        if(ModifiedMainMenuActivity.isFloating){
            ModifiedMainMenuActivity.isCloseFloating = true;
            getActivity().onBackPressed();
        }

        return view;
    }

    private void downloadApk() {
        AsyncDownloader downloadTask = new AsyncDownloader(getActivity(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/IsraelTv.apk",
                ModifiedMainMenuActivity.urlDownloading,
                new AsyncDownloader.OnFinishedListener() {
                    @Override
                    public void onFinishedListener(boolean success) {
                        // Nothing happens on failure; the installer is launched only after a
                        // successful download.
                        if (success) {
                            Uri contentUri;
                            Intent intent;


                            File toInstall = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "IsraelTv.apk");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                contentUri = FileProvider.getUriForFile(getActivity(), "israel14.mobile.provider", toInstall);
                                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                intent.setData(contentUri);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            } else {
                                // Older versions accept a plain file URI, given the APK MIME type
                                // so that the package installer handles it.
                                contentUri = Uri.fromFile(toInstall);
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                });

        // execute starts the AsyncDownloader task, and the listener above runs when it finishes.
        downloadTask.execute();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            boolean hasForbidden = false;
            for (int e : grantResults) {
                // A single denied entry is enough to show the toast and skip the download.
                if (e != PackageManager.PERMISSION_GRANTED) {
                    hasForbidden = true;
                }
            }
            if (hasForbidden) {
                Toast.makeText(getActivity(), "Need permissions for updating!", Toast.LENGTH_SHORT).show();
            } else {
                downloadApk();
            }
        }
    }
}
