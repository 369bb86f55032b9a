/*
 * Static helpers: a TextWatcher that rebuilds a digit mask on every change, and a CPF check-digit
 * test. Instance helpers: formatting in the pt-BR locale, picking a density name, three Glide
 * loading variants and a one-button dialog built from R.layout.dialog_simple. cutDate and
 * cutDateTime slice text in the layout that longToDate produces. None of the instance methods
 * reads instance state.
 */
package br.com.tortevio.racco.modules.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import br.com.tortevio.racco.R;

/**
 * Masks, CPF check, Brazilian number and date formats (default time zone), image loading and
 * the icon/title/message dialog.
 */
public class BasicFunctions {

    /**
     * pt-BR gives ',' as the decimal separator and '.' for grouping.
     */
    private static final Locale BRAZIL = new Locale("pt", "BR");

    /**
     * Each '#' of the mask takes one typed digit; other mask characters are written only when a
     * digit follows them. Digits beyond the mask are dropped.
     */
    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {
            // Guards against re-entry: the setText below fires onTextChanged again, which would
            // otherwise reformat without end.
            private boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isUpdating) {
                    return;
                }
                // Keeps only digits, so the literals from the previous pass are rebuilt each time;
                // with mask "###.###.###-##" and typed "1234", the text becomes "123.4".
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder masked = new StringBuilder();
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Stops once every digit is placed, so a trailing literal is never written
                    // without a digit after it.
                    if (i == digits.length()) {
                        break;
                    }
                    masked.append(m == '#' ? digits.charAt(i++) : m);
                }
                isUpdating = true;
                editText.setText(masked);
                // Puts the cursor at the end, since setText resets it.
                editText.setSelection(editText.getText().length());
                isUpdating = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    public static boolean isValidCPF(String digits) {
        // Rejects anything that is not exactly eleven digits, and also eleven repeats of one
        // digit, which would otherwise pass the check-digit test.
        if (!digits.matches("\\d{11}") || digits.matches("(\\d)\\1{10}")) {
            return false;
        }
        // n = 9 checks the tenth digit with weights 10 down to 2 over the first nine digits; n =
        // 10 checks the eleventh digit with weights 11 down to 2 over the first ten.
        for (int n = 9; n < 11; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) {
                sum += (digits.charAt(i) - '0') * (n + 1 - i);
            }
            // sum × 10 mod 11 gives the expected digit, and the final mod 10 turns a result of 10
            // into 0.
            if ((sum * 10 % 11) % 10 != digits.charAt(n) - '0') {
                return false;
            }
        }
        return true;
    }

    /** "1.234,50"; null counts as 0. */
    public String formatValueNumer(Double value) {
        // Negative values keep a leading minus, so -3 gives "-3,00".
        return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(BRAZIL)).format(value == null ? 0 : value);
    }

    /** "dd/MM/yyyy HH:mm": the date is characters 0 to 10, the time from 11 on. */
    public String longToDate(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(millis));
    }

    public String longToDateWithouHour(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(millis));
    }

    /** The "dd/MM/yyyy" part of a longToDate text. */
    public String cutDate(String date) {
        // Throws StringIndexOutOfBoundsException for text shorter than ten characters.
        return date.substring(0, 10);
    }

    /** The "HH:mm" part of a longToDate text. */
    public String cutDateTime(String date) {
        // Index 11 skips the date and the space after it.
        return date.substring(11);
    }

    /** Metres to kilometres with one decimal, e.g. 1250 gives "1,3". */
    public String convertDistanceToString(long metres) {
        // Uses the pt-BR locale, so the decimal separator is a comma whatever the device locale.
        return String.format(BRAZIL, "%.1f", metres / 1000.0);
    }

    /** The density bucket of the screen, as image URLs end with it. */
    public String displayMetrics(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Each threshold is the top of a density bucket; a 420 dpi screen gives "xxhdpi".
        return dpi <= 120 ? "ldpi" : dpi <= 160 ? "mdpi" : dpi <= 240 ? "hdpi"
                : dpi <= 320 ? "xhdpi" : dpi <= 480 ? "xxhdpi" : "xxxhdpi";
    }

    public void loadingImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).dontAnimate().into(imageView);
    }

    public void loadingImageWithProgress(Context context, String url, ImageView imageView, final RelativeLayout progress) {
        Glide.with(context).load(url).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Both callbacks hide the progress view, so it goes away on failure as well as on
                // success; returning false lets Glide carry on with its own handling.
                progress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progress.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);
    }

    public void loadingImageClearCache(Context context, String url, ImageView imageView) {
        // Skips both the disk and memory caches, so a changed image at the same URL is fetched
        // again and not served from cache.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .dontAnimate().into(imageView);
    }

    public void simpleDialog(Context context, String title, String message, int drawableRes) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_simple);
        ((ImageView) dialog.findViewById(R.id.dialog_simple_icon)).setImageResource(drawableRes);
        ((TextView) dialog.findViewById(R.id.dialog_simple_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_simple_message)).setText(message);
        dialog.findViewById(R.id.dialog_simple_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button is the only dismiss path this code adds; back presses and outside
                // touches follow Dialog defaults.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Same dialog as simpleDialog; extra is "" at every call and not shown. */
    public void dialogSuccessOrError(Context context, String title, String message, int drawableRes, String extra) {
        simpleDialog(context, title, message, drawableRes);
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system dimension is not found, since getIdentifier returns 0 for a
        // missing name.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
