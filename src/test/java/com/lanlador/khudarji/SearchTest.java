/*
 * Drives the product search screen through the app's UI under Robolectric. Each test signs in,
 * selects the search tab, enters a word and starts a search, then checks the result rows, the
 * search history kept in the SearchProduct table and the cart. The search answers asynchronously,
 * so the answered and results helpers poll with waitUntil until the loading dialog closes or the
 * result list holds an expected number of rows, and each assertion on results has to come after
 * one of those waits.
 */
package com.lanlador.khudarji;

import static com.lanlador.khudarji.HomeTest.ids;
import static com.lanlador.khudarji.HomeTest.row;
import static com.lanlador.khudarji.HomeTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.models.product.SearchProduct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class SearchTest extends AppTest {

    @Test
    public void searchListsResultsSavesItOnceAndAddsToCart() {
        View search = search(signIn());
        EditText field = search.findViewById(R.id.et_search_product);
        field.setText("مياه");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The editor's search action starts the first search; results returns only once exactly
        // four rows are bound.
        RecyclerView results = results(search, 4);
        assertEquals(List.of("مياه الندى 330 مل", "20.0 ر.س", "25.0", "20.0%"), texts(row(results, 0)));
        click(search, R.id.imv_search);
        answered();
        // The same word was searched twice, once from the keyboard action and once from the icon,
        // yet only one row is stored.
        assertEquals(1, saved());
        RecyclerView last = search.findViewById(R.id.rv_last_search);
        assertEquals(List.of("مياه"), texts(row(last, 0)));
        click(row(results, 0), R.id.imv_add_cart);
        shows(results, 0, "1");
        click(row(results, 0), R.id.tv_plus);
        shows(results, 0, "2");
        assertEquals("1x2", ids("users/cart"));
    }

    @Test
    public void emptyErrsNoMatchSaysSoFiveLastShowATapSearchesDeleteClearsBackGoesHome() {
        MainActivity main = signIn();
        View search = search(main);
        EditText field = search.findViewById(R.id.et_search_product);
        click(search, R.id.imv_search);
        assertEquals(main.getString(R.string.required_field), field.getError().toString());
        // Only zzz matches nothing, so the no-results view must be visible for it alone.
        for (String word : List.of("zzz", "أرز", "سكر", "زيت", "مياه", "غسيل")) {
            field.setText(word);
            click(search, R.id.imv_search);
            answered();
            assertEquals(word.equals("zzz"), search.findViewById(R.id.tv_no_results).getVisibility() == View.VISIBLE);
        }
        // The word with no match is stored too, so there are six rows, while the history list
        // below shows five.
        assertEquals(6, saved());
        RecyclerView last = search.findViewById(R.id.rv_last_search);
        assertEquals(5, last.getAdapter().getItemCount());
        // Tapping a history row puts its word in the field and searches again; row 1 must hold
        // أرز, whose single match is checked next.
        row(last, 1).performClick();
        assertEquals("أرز", field.getText().toString());
        assertEquals("أرز بسمتي 5 كجم", text(row(results(search, 1), 0), R.id.tv_product_name));

        click(search, R.id.imv_delete_last_search);
        // Deleting the history replaces the fragment, so the checks that follow read the new view,
        // not search.
        View fresh = currentFragment(main).requireView();
        assertTrue(fresh != search);
        assertEquals(0, saved());
        assertEquals(View.GONE, fresh.findViewById(R.id.linear_last_search).getVisibility());
        fresh.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(currentFragment(main) instanceof HomeFragment);
    }

    @Test
    public void anAnswerThatComesAfterTheScreenIsGoneLeavesTheAppRunning() throws Exception {
        MainActivity main = signIn();
        EditText field = search(main).findViewById(R.id.et_search_product);
        field.setText("مياه");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        main.recreate(); // the device turned, say, before the answer
        // The answer to the search started before recreate arrives only now; the test passes if
        // handling it throws nothing.
        answersCome();
        assertTrue(main.isDestroyed());
    }

    private static View search(MainActivity main) {
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.bottombar_item_search);
        return currentFragment(main).requireView();
    }

    private static int saved() {
        return new Select().from(SearchProduct.class).execute().size();
    }

    /** Waits for the search's loading dialog to close. */
    private static void answered() {
        // Assumes the loading dialog is the latest dialog shown; getLatestDialog gives null if no
        // dialog was ever shown.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static RecyclerView results(View search, int count) {
        RecyclerView rv = search.findViewById(R.id.rv_search_products);
        // The adapter may still be null before the first answer is bound.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }
}
