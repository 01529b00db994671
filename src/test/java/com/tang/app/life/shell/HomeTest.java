/*
 * Checks the home tab against the shop server's data: the ad pager that advances on its own, the
 * brand pager showing three brands a page, the discount list under the header, and the screen each
 * tap opens. home waits for server data before any test reads it. Lookups go through withText,
 * which skips views that aren't visible, and rowText binds rows through the adapter, so rows need
 * not be on screen.
 */
package com.tang.app.life.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.tang.app.life.R;
import com.tang.app.life.advertisement.AdvertisementActivity;
import com.tang.app.life.base.LifeApplication;
import com.tang.app.life.category.CategoryMainListActivity;
import com.tang.app.life.category.CategoryNewActivity;
import com.tang.app.life.testing.AppTest;

import org.junit.Test;

import java.net.URL;
import java.time.Duration;

/** The home tab's banners and discount list, and where their taps lead. */
public class HomeTest extends AppTest {

    private Activity home() throws Exception {
        Activity main = startApp();
        // The brand pages and the 甜心烘焙 name both come from server replies; waiting for both avoids
        // reading an empty pager or list.
        idleUntil(() -> brandPager(main).getAdapter().getCount() > 0 && shows(main, "甜心烘焙"));
        return main;
    }

    private static ViewPager adPager(Activity main) {
        return (ViewPager) main.findViewById(R.id.home_pager_v1);
    }

    private static ViewPager brandPager(Activity main) {
        return (ViewPager) main.findViewById(R.id.home_pager_v2);
    }

    /** The discount-brand list below the home header. */
    private static ListView homeList(Activity main) {
        // The list itself is the inner view carrying the framework list id.
        return (ListView) main.findViewById(R.id.home_list_view).findViewById(android.R.id.list);
    }

    private static boolean inBanner(Activity main, String... brands) {
        for (String brand : brands) if (withText(brandPager(main), brand).isEmpty()) return false;
        return true;
    }

    /** The names in the first cells of the goods grid on the shown tab (the tab host hides the others). */
    private static String firstCells(Activity a, int n) {
        ViewGroup tabs = a.findViewById(R.id.realtabcontent);
        StringBuilder names = new StringBuilder();
        for (int t = 0; t < tabs.getChildCount(); t++) {
            GridView grid = (GridView) tabs.getChildAt(t);
            // isShown skips the grids of tabs not shown; a grid with fewer than n cells adds what
            // it has.
            for (int i = 0; grid.isShown() && i < Math.min(n, grid.getChildCount()); i++) {
                names.append(((TextView) grid.getChildAt(i).findViewById(R.id.text_induction)).getText()).append(' ');
            }
        }
        // Names join with single spaces and the trailing one is trimmed, so three cells give "a b
        // c".
        return names.toString().trim();
    }

    /** A text of a discount-brand row, bound as the list binds it. */
    private static String rowText(ListView list, int row, int id) {
        // Headers come first in the adapter, so data row 0 sits at getHeaderViewsCount(); a null
        // convert view makes a fresh row.
        View v = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsBannersAndDiscountBrandsFromTheServer() throws Exception {
        Activity main = home();
        assertEquals(3, adPager(main).getAdapter().getCount());
        assertEquals(0, adPager(main).getCurrentItem());
        // 2000 ms of looper time moves the ad pager on by one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, adPager(main).getCurrentItem());

        assertEquals(3, brandPager(main).getAdapter().getCount());
        assertTrue(inBanner(main, "甜心烘焙", "麦香坊", "花语"));
        brandPager(main).setCurrentItem(2);
        assertTrue(inBanner(main, "居家优品", "净享", "雅衣"));

        ListView list = homeList(main);
        // Counts data rows only, leaving out header and footer views.
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        String[][] rows = {{"甜心烘焙", "全场8.5折"}, {"花语", "全场9折"}, {"果仁铺", "全场7.5折"}, {"雅衣", "全场8折"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], rowText(list, i, R.id.home_list_item_name));
            assertEquals(rows[i][1], rowText(list, i, R.id.home_list_item_discount));
        }

        main.findViewById(R.id.home_more_image).performClick();
        assertEquals("此功能暂未开放", toast());
    }

    @Test
    public void adTapShowsThatAd() throws Exception {
        Activity main = home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        adPager(main).getChildAt(1).performClick(); // the pager added its pages in order
        Activity ad = follow(main);

        assertTrue(ad instanceof AdvertisementActivity);
        String url = server.url() + "/img/ad_home_2.png";
        assertEquals(url, ad.getIntent().getStringExtra(AdvertisementActivity.IMAGE_URL));
        NetworkImageView image = ad.findViewById(R.id.image);
        // The same image is fetched straight from the server, so sameAs compares the loaded bitmap
        // pixel by pixel.
        Bitmap served = BitmapFactory.decodeStream(new URL(url).openStream());
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Volley's image loader hands out replies in 100 ms batches
            return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(served);
        });
    }

    @Test
    public void brandTapShowsThatBrandsGoodsInFourSorts() throws Exception {
        Activity main = home();
        main.findViewById(R.id.home_brand_image2).performClick();
        Activity brand = follow(main);

        assertTrue(brand instanceof CategoryNewActivity);
        // The second brand image opens brand id 2.
        assertEquals("2", brand.getIntent().getStringExtra("brand_id"));
        // Each tab's first three goods; for this data 默认 and 销量 give the same order.
        String[][] tabs = {{"默认", "巧克力慕斯蛋糕 提拉米苏蛋糕 抹茶红豆蛋糕"}, {"销量", "巧克力慕斯蛋糕 提拉米苏蛋糕 抹茶红豆蛋糕"},
                {"最新", "红丝绒蛋糕 抹茶红豆蛋糕 巧克力慕斯蛋糕"}, {"价格", "抹茶红豆蛋糕 红丝绒蛋糕 提拉米苏蛋糕"}};
        for (String[] tab : tabs) {
            click(brand, tab[0]);
            // The grid refills on the server's reply, so wait until the first three names match.
            idleUntil(() -> tab[1].equals(firstCells(brand, 3)));
        }

        // Back right after 销量, before its reply is handed over (brand 2 has no goods now: the reply would toast).
        back();
        // With brand 2 removed, the 销量 reply has no goods.
        server.removeBrand("2");
        boolean[] replied = {false};
        // The listener is added before the tap, so the sales-sort request cannot finish unseen.
        LifeApplication.getRequestQueue().addRequestFinishedListener(r -> replied[0] |= r.getUrl().contains("salesGoodsSort"));
        main.findViewById(R.id.home_brand_image2).performClick();
        FragmentActivity emptied = follow(main);
        ((TabHost) emptied.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        emptied.getSupportFragmentManager().executePendingTransactions();
        // The screen finishes and settle destroys it before the reply is handed over.
        emptied.finish();
        settle();
        // The reply then runs after the screen is gone; the test passes once it finishes without
        // throwing.
        idleUntil(() -> replied[0]);
    }

    @Test
    public void discountRowTapShowsThatBrandsGoods() throws Exception {
        Activity main = home();
        ListView list = homeList(main);
        list.performItemClick(null, list.getHeaderViewsCount() - 1, 0); // the header's empty area
        // The header tap starts no screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Position header count + 1 is the second data row, 花语 in the order checked above.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        Activity goods = follow(main);
        assertTrue(goods instanceof CategoryMainListActivity);
        idleUntil(() -> shows(goods, "红玫瑰花束") && shows(goods, "向日葵花束") && shows(goods, "满天星花束"));
        // 粉百合花束 is not among the goods shown for 花语.
        assertFalse(shows(goods, "粉百合花束"));
    }

    /** Brands beyond a multiple of three get a last page of their own. */
    @Test
    public void brandBannerShowsTheBrandsBeyondAMultipleOfThree() throws Exception {
        // After ids 9 to 12 go, the pager still has three pages, the last showing 居家优品 and 净享.
        for (String id : new String[] {"9", "10", "11", "12"}) server.removeBrand(id);
        Activity main = home();
        assertEquals(3, brandPager(main).getAdapter().getCount());
        brandPager(main).setCurrentItem(2);
        assertTrue(inBanner(main, "居家优品", "净享"));
    }
}
