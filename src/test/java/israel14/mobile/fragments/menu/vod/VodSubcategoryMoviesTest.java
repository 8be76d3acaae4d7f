/*
 * Tests paging of a category's movie grid: scrolling to the end appends the next page, and a load
 * that failed offline is asked for again once the network returns. A LongList fixture on the test
 * server serves 35 "Shorts" movies, which the grid shows as a first page of 30 and then 5 more.
 * Both tests reach the grid through shorts(), built from VodMainPageTest's helpers, and one test
 * starts the movie player, so the activity's static player flags are reset after each test.
 */
package israel14.mobile.fragments.menu.vod;

import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.menu.VodMainPageTest;
import standin.LongList;

import static israel14.mobile.fragments.menu.VodMainPageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VodSubcategoryMoviesTest {
    @After
    public void endProcess() {
        // Runs after every test, pass or fail, so a player opened here leaves no static flags set
        // for the next test in the sandbox.
        VodMainPageTest.endProcess();
    }

    /** Opens the Shorts list of the first category and returns its grid of movies. */
    private static AbsListView shorts(ModifiedMainMenuActivity menu) {
        click(rows(openVod(menu), R.id.gridview_categories_vod_main_page), 0);
        AbsListView lists = rows(fragment(menu, "vodsubcategory"), R.id.gridview_vod_subcategory);
        pause(1000);
        // Index 3 of the first category's lists is the Shorts list that LongList serves.
        click(lists, 3);
        return rows(fragment(menu, "vodsubcategorymovies"), R.id.gridview_vod_subcategory_movies);
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageWhoseMoviesPlay() {
        try (LongList shorts = new LongList(TestApp.server, "1", "Shorts", 35)) {
            ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
            AbsListView grid = shorts(menu);
            assertEquals(30, grid.getCount());
            // Bringing row 29, the last of the first page of 30, into view is what makes the grid
            // ask for the next page.
            row(grid, 29);
            TestApp.waitFor(() -> grid.getCount() == 35);
            // Row 34 is the 35th movie and the last one of the appended page.
            assertEquals("Shorts 35", ((TextView) row(grid, 34).findViewById(R.id.name_home_movies_list)).getText().toString());
            // The movie player screen ignores taps that come too soon, so the click waits a second
            // first.
            pause(1000);
            row(grid, 34).findViewById(R.id.totalview_home_movieslist).performClick();
            // The player's source URL is fetched from the test server, and the playlist it returns
            // names the title, which shows that the tapped movie is the one playing.
            assertTrue(stream(player(fragment(menu, "vodmovievideoplay"), R.id.playerView_vod_movie_videoplay).getUri()).contains("Shorts 35"));
        }
    }

    @Test
    public void scrollingLoadsTheNextPageAgainAfterANetworkError() {
        try (LongList shorts = new LongList(TestApp.server, "1", "Shorts", 35)) {
            ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
            AbsListView grid = shorts(menu);
            scrollToTheEndOfflineThenOnline(menu, grid);
            TestApp.waitFor(() -> grid.getCount() == 35);
            // Row 30 must be "Shorts 31", the first item of the second page, so the retried page
            // is appended right after the first one, in order.
            assertEquals("Shorts 31", ((TextView) row(grid, 30).findViewById(R.id.name_home_movies_list)).getText().toString());
        }
    }
}
