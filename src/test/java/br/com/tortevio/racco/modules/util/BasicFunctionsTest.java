/*
 * Robolectric tests that pin down the util helpers: CPF check digits, the typing mask, card brand
 * by number prefix, Brazilian number, distance and date text, and when the endless scroll listener
 * asks for a page. Masks are driven through an EditText as if typed. Date checks depend on the JVM
 * default time zone, which the date test sets.
 */
package br.com.tortevio.racco.modules.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BasicFunctionsTest {

    /**
     * Appends one character at a time, so the watcher from BasicFunctions.insert runs on each
     * keystroke, as it would for a user, rather than once on a pasted string.
     */
    private static String type(String mask, String digits) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.addTextChangedListener(BasicFunctions.insert(mask, editText));
        for (char c : digits.toCharArray()) {
            editText.append(String.valueOf(c));
        }
        return editText.getText().toString();
    }

    @Test
    public void cpfNeedsBothCheckDigitsAndNotAllDigitsEqual() {
        // By the standard mod-11 rule, the weights 10..2 over 123456789 sum to 210, and 210 mod 11
        // = 1 < 2 gives 0; the weights 11..2 over 1234567890 sum to 255, and 11 - (255 mod 11 = 2)
        // gives 9.
        assertTrue(BasicFunctions.isValidCPF("12345678909"));
        assertTrue(BasicFunctions.isValidCPF("52998224725"));
        assertFalse(BasicFunctions.isValidCPF("12345678908"));
        assertFalse(BasicFunctions.isValidCPF("12345678919"));
        // Eleven equal digits pass the mod-11 arithmetic (both digits come out 1), so they must be
        // rejected by a separate rule.
        assertFalse(BasicFunctions.isValidCPF("11111111111"));
        assertFalse(BasicFunctions.isValidCPF(""));
    }

    @Test
    public void masksFormatTypedDigits() {
        assertEquals("123.456.789-09", type("###.###.###-##", "12345678909"));
        // A literal is written only once the next digit arrives, so no trailing dot follows the
        // fourth digit.
        assertEquals("123.4", type("###.###.###-##", "1234"));
        // Twelve digits are typed into an eleven-slot mask; the final 9 is dropped rather than
        // overflowing it.
        assertEquals("(11)91234-5678", type("(##)#####-####", "119123456789"));
        assertEquals("4111-1111-1111-1111", type("####-####-####-####", "4111111111111111"));
        assertEquals("12/25", type("##/##", "1225"));
    }

    @Test
    public void cardTypeFollowsNumberPrefix() {
        assertEquals(CardType.VISA, CardType.detect("4111111111111111"));
        assertEquals(CardType.MASTERCARD, CardType.detect("5555555555554444"));
        assertEquals(CardType.AMERICAN_EXPRESS, CardType.detect("378282246310005"));
        // This number starts with 4 yet is expected as ELO, so the Elo range must win over the
        // plain leading-4 Visa match.
        assertEquals(CardType.ELO, CardType.detect("4389350000000000"));
        assertEquals(CardType.ELO2, CardType.detect("6362970000457013"));
        assertEquals(CardType.HIPERCARD, CardType.detect("6062825624254001"));
        assertEquals(CardType.DINERS_CLUB, CardType.detect("36490102462661"));
        assertEquals(CardType.UNKNOWN, CardType.detect("9999999999999999"));
    }

    @Test
    public void moneyDistanceAndDatesUseBrazilianFormats() {
        // The epoch value below is 17:07 UTC, and the three-hour São Paulo offset gives the
        // expected 14:07; the default stays changed for later tests in the same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        BasicFunctions basicFunctions = new BasicFunctions();
        assertEquals("1.234,50", basicFunctions.formatValueNumer(1234.5));
        assertEquals("0,00", basicFunctions.formatValueNumer((Double) null));
        assertEquals("2,5", basicFunctions.convertDistanceToString(2500));
        String date = basicFunctions.longToDate(1583428020000L);
        assertEquals("05/03/2020 14:07", date);
        assertEquals("05/03/2020", basicFunctions.cutDate(date));
        assertEquals("14:07", basicFunctions.cutDateTime(date));
        assertEquals("05/03/2020", basicFunctions.longToDateWithouHour(1583428020000L));
    }

    @Test
    public void endlessListenerAsksForNextPageNearTheEnd() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> pages = new ArrayList<>();
        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Forty rows of 100 px in a 1000 px viewport leave ten rows on screen and a
                // maximum scroll of 3000 px.
                return 40;
            }
        });
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                pages.add(page);
            }
        };
        recyclerView.addOnScrollListener(listener);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 1000);

        recyclerView.scrollBy(0, 1000);
        // At offset 1000 the last visible row is 19 of 40, too far from the end to request a page.
        assertTrue(pages.isEmpty());
        recyclerView.scrollBy(0, 1600);
        recyclerView.scrollBy(0, 100);
        // The last visible row is 35 after the first of these two scrolls and 36 after the second;
        // only one request results, since the listener doesn't ask again while the item count
        // hasn't grown.
        assertEquals("[1]", pages.toString());
        listener.resetState();
        recyclerView.scrollBy(0, -100);
        // After resetState, even an upward scroll that leaves row 35 last in view asks again, and
        // the numbering restarts at page 1.
        assertEquals("[1, 1]", pages.toString());
    }
}
