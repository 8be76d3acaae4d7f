/*
 * Tests the update tile. The server's catalogue advertises 2.91 over the installed 2.90, so the
 * tile shows and its page lists both versions. The store button opens the store page. The download
 * link asks for storage permission, then saves the apk and starts an install through the app's
 * file provider. With equal versions no tile shows. The catalogue is set back to 2.90 in finally
 * so later tests see the usual version.
 */
package israel14.mobile.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import standin.CatalogueEdit;

import static israel14.mobile.activities.MainMenuTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void newerVersionShowsTheTileAndDownloadsTheApk() {
        // Overlay drawing is allowed so no permission screen comes first in the started-activity
        // queue.
        ShadowSettings.setCanDrawOverlays(true);
        // Sets the server's latest version to code "291", name "2.91".
        CatalogueEdit.latest(TestApp.server, "291", "2.91");
        try {
            ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
            TestApp.waitFor(() -> menu.findViewById(R.id.update_info).isShown());
            menu.findViewById(R.id.update_info).performClick();
            TestApp.waitFor(() -> menu.findViewById(R.id.btn_link) != null);
            assertEquals("2.90", text(menu, R.id.current_version));
            assertEquals("2.91", text(menu, R.id.new_version));

            menu.findViewById(R.id.btn_play_store).performClick();
            // The store intent opens the details page for the app's own package id.
            assertEquals("market://details?id=israel14.mobile", shadowOf(menu).getNextStartedActivity().getDataString());

            menu.findViewById(R.id.btn_link).performClick();
            // The storage permission request is answered by hand below.
            ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            // As on a device, the public Download folder lies in the external storage the provider shares.
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            // The Download folder must exist for the apk to be written into it.
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloads.mkdirs();
            // Granting the permission through the activity's result handler starts the download.
            menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // Other activities may be started first, so the wait skips them until an
            // INSTALL_PACKAGE intent appears.
            Intent install = TestApp.waitFor(() -> {
                Intent next = shadowOf(menu).getNextStartedActivity();
                return next != null && Intent.ACTION_INSTALL_PACKAGE.equals(next.getAction()) ? next : null;
            });
            // The apk is offered as a content uri under the app's provider authority, not as a
            // file path.
            assertEquals("content://israel14.mobile.provider/external_files/Download/IsraelTv.apk", install.getDataString());
            // A non-empty file shows the download wrote bytes.
            assertTrue(new File(downloads, "IsraelTv.apk").length() > 0);
        } finally {
            CatalogueEdit.latest(TestApp.server, "290", "2.90");
        }
    }

    @Test
    public void sameVersionShowsNoTile() {
        // Clearing the static version lets the wait below see the value fetched at this login.
        ModifiedMainMenuActivity.appNameCode = null;
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        // The fetched version equals the installed 2.90, so update_info must stay hidden.
        assertEquals("2.90", TestApp.waitFor(() -> ModifiedMainMenuActivity.appNameCode));
        assertFalse(menu.findViewById(R.id.update_info).isShown());
    }
}
