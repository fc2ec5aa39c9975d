/*
 * Shows the help page bundled in the app's assets inside a WebView, with an action bar menu that
 * leads to the app's other screens. onCreate sets the layout, forces the overflow menu and enables
 * the up arrow; onStart then calls fillData, which configures the WebView a moment later and loads
 * the page. HelpScreenWeb catches every link tapped in the page, and only mailto links act, by
 * opening an email chooser through sendEmail. When a child screen returns Browse's home or exit
 * result, this screen passes it on and closes.
 */
package com.zenrevex.encyclopedia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrevex.encyclopedia.actionbar.ActionBarActivity;

import java.lang.reflect.Field;
import java.net.URI;

public class HelpScreen extends ActionBarActivity {

    private Context cntx;
    private ProgressDialog pDiag = null;
    /**
     * Assigned in onCreate and again inside fillData's runnable; HelpScreenWeb resets its settings
     * on every link.
     */
    public WebView wvBrowser;
    private Object diagSynch = new Object();
    private float density;
    /**
     * Only its orientation field is touched here, set to 0.
     */
    General gn = new General();

    /**
     * Posts the WebView setup to this thread's message queue with a 100 ms delay, so it runs after
     * onStart returns; every onStart posts it again and reloads the page.
     */
    public void fillData() {
        // we use the handler from this activity to execute the runnable on its message queue
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                try {

                    wvBrowser = ((WebView) findViewById(R.id.wvOtherProducts));
                    wvBrowser.getSettings().setLoadsImagesAutomatically(true);
                    wvBrowser.getSettings().setJavaScriptEnabled(true);
                    wvBrowser.getSettings().setBuiltInZoomControls(true);
                    wvBrowser.getSettings().setSupportZoom(true);

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int height= metrics.heightPixels;
                    int width = metrics.widthPixels;

                    // Picks the initial zoom percent and default font size by density band; a
                    // density equal to a band's upper constant falls in that band. The chain below
                    // can then override these values.
                    if (metrics.densityDpi  <= FontSizeUtil.DENSITY_HIGH){
                        wvBrowser.setInitialScale(100);
                        wvBrowser.getSettings().setDefaultFontSize(18);
                    }else if (metrics.densityDpi  > FontSizeUtil.DENSITY_HIGH && metrics.densityDpi  <= FontSizeUtil.DENSITY_XHIGH){
                        wvBrowser.setInitialScale(150);
                        wvBrowser.getSettings().setDefaultFontSize(20);
                    }else if (metrics.densityDpi  > FontSizeUtil.DENSITY_XHIGH && metrics.densityDpi  <= FontSizeUtil.DENSITY_XXHIGH){
                        wvBrowser.setInitialScale(200);
                        wvBrowser.getSettings().setDefaultFontSize(25);
                    }

                    // Runs after the first chain: densities above DENSITY_XXHIGH get 250 and 28,
                    // and a device in the HIGH to XHIGH band wider than 2000 pixels, such as one
                    // 2560 wide, keeps scale 150 but gets font size 32.
                    if (metrics.densityDpi  > FontSizeUtil.DENSITY_XXHIGH){
                        wvBrowser.setInitialScale(250);
                        wvBrowser.getSettings().setDefaultFontSize(28);
                    }else if (metrics.densityDpi  > FontSizeUtil.DENSITY_HIGH && metrics.densityDpi  <= FontSizeUtil.DENSITY_XHIGH && width > 2000){
                        wvBrowser.setInitialScale(150);
                        wvBrowser.getSettings().setDefaultFontSize(32);
                    }

                    // The client is attached only after this call, so HelpScreenWeb handles links
                    // tapped later in the page.
                    wvBrowser.loadUrl("file:///android_asset/help.html");

                    wvBrowser.reload();
                    wvBrowser.setVisibility(View.VISIBLE);
                    wvBrowser.setWebViewClient(new HelpScreenWeb());

                } catch (Exception e) {
                    Log.d("Handler().postDelayed", e.toString());
                }
            }
        }, 100);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Records the display density and sets gn to orientation 0, applies the layout, forces the
     * overflow menu on API 11 and later, and shows the up arrow; the page itself loads later, from
     * onStart.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.cntx = this;

        DisplayMetrics metrics = new DisplayMetrics();
        android.view.Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        gn.iOrientation = 0;
        display.getMetrics(metrics);
        this.density = metrics.density;

        setContentView(R.layout.help);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getOverflowMenu();
        }
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        wvBrowser = ((WebView) findViewById(R.id.wvOtherProducts));
        setUpHomeIcon();
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey flag to false, so
     * the action bar shows an overflow button even on devices with a hardware menu key. Where the
     * field does not exist, getDeclaredField throws and the exception is only printed.
     */
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        fillData();

    }

    /**
     * Wraps each item's title in a span that colours the whole text white, then hands the menu to
     * the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.nav_help, menu);

        for(int i = 0; i <  menu.size(); i ++){
            MenuItem mi2 = menu.getItem(i);

            //get title
            SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
            //change color
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);

            //set title
            mi2.setTitle(s);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens Browse, BookmarksScreen or HistoryScreen by explicit class name, and the up arrow
     * finishes this screen and defers to the superclass. Any other item id falls through but still
     * returns true as handled, and a failed start is only logged.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        Intent i = new Intent();

        try {

            switch (item.getItemId())
            {
                case R.id.mnuHome:
                    i.setClassName("com.zenrevex.encyclopedia", "com.zenrevex.encyclopedia.Browse");
                    startActivity(i);
                    break;
                case R.id.mnuBookmarks:
                    i.setClassName("com.zenrevex.encyclopedia", "com.zenrevex.encyclopedia.BookmarksScreen");
                    startActivity(i);
                    break;
                case R.id.mnuRecentLookUp:
                    i.setClassName("com.zenrevex.encyclopedia", "com.zenrevex.encyclopedia.HistoryScreen");
                    startActivity(i);
                    break;
                case android.R.id.home: //up button
                    finish();
                    return super.onMenuItemSelected(featureId, item);
                default:

            }
        }
        catch (Exception ex)
        {
            Log.d("onMenuItemSelected", ex.toString());
        }

        return true;
    }

    /**
     * A child returning RESULT_HOME or RESULT_EXIT makes this screen pass the same code to its
     * caller and finish, so the code moves down the back stack; any other code leaves the screen
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Browse.RESULT_HOME){
            this.setResult(Browse.RESULT_HOME);
            this.finish();
        } else if (resultCode == Browse.RESULT_EXIT) {
            this.setResult(Browse.RESULT_EXIT);
            this.finish();
        }
    }

    /**
     * getActionBar exists only from API 11, hence the version check.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setUpHomeIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ActionBar ab = getActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Takes over every navigation from the help page: it returns true, even after an exception, so
     * the WebView never loads a link itself and only mailto links have any effect.
     */
    public class HelpScreenWeb extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("DefinitionWebViewClient", "shouldOverrideUrlLoading");

            try  {

                // A malformed URL throws here, and a URL with no scheme leaves scheme null so the
                // equals call throws; both are caught and logged.
                URI uri = new URI(url);

                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();

                wvBrowser.getSettings().setLoadsImagesAutomatically(true);
                wvBrowser.getSettings().setJavaScriptEnabled(true);
                wvBrowser.getSettings().setBuiltInZoomControls(true);
                wvBrowser.getSettings().setSupportZoom(true);

                // The address inside the mailto link is not used; sendEmail supplies its own
                // recipient.
                if (scheme.equals("mailto")){
                    sendEmail();
                }

            } catch (Exception ex) {
                Log.d("DefinitionWebViewClient", ex.toString(), ex);
            }

            return true;

        }
    }

    /**
     * Builds a send intent with a fixed recipient and an empty subject and body. The
     * message/rfc822 type limits the choices to apps that handle email, and createChooser shows
     * the picker each time instead of opening a default app.
     */
    private void sendEmail()
    {
        Log.d("Send email", "");
        String[] TO = {"android@termpublisher.example"};
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

        emailIntent.setType("message/rfc822");

        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

}
